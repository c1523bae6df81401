/*
 * Names the driver class an entry stands for and creates new entries of the same kind.
 */
package CalroLix;

/**
 * A JDBC driver entry: the class name of the driver it stands for, and new entries of its kind.
 */
abstract class Connector {
    public abstract String getClassName();

    protected abstract Connector createInstance();
}
