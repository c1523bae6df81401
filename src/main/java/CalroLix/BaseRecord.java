package CalroLix;

/**
 * The supertype of records.
 */
public abstract class BaseRecord {
}
