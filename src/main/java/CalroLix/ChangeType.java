/*
 * A single-constant enum naming the change of adding a foreign key.
 */
package CalroLix;

/**
 * The kind of a schema change to a table.
 */
public enum ChangeType {
    ADD_FOREIGN_KEY
}
