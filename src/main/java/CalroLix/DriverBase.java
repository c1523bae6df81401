/*
 * Stores the driver class name that a subclass sets and returns it from getClassName; the name is
 * null until set.
 */
package CalroLix;

/**
 * A driver entry that keeps the driver's class name.
 */
abstract class DriverBase extends Connector {
    private String className;

    protected void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String getClassName() {
        return className;
    }
}
