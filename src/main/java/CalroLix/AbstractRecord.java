/*
 * Abstract record type that adds no members to what BaseRecord provides.
 */
package CalroLix;

public abstract class AbstractRecord extends BaseRecord {
}
