package CalroLix;

/**
 * A node of a parsed SQL statement.
 */
public abstract class SqlNode {
}
