/*
 * Names the jTDS JDBC driver class, sets it on the base class when constructed, returns it
 * directly, and creates new instances of itself.
 */
package CalroLix;

class JtdsDriver extends DriverBase {
     /**
     * Create a JTDS driver class.
     */
    public JtdsDriver() {
        super.setClassName( "net.sourceforge.jtds.jdbc.Driver" );
    }

    @Override
    public String getClassName() {
        return "net.sourceforge.jtds.jdbc.Driver";
    }

    @Override
    protected Connector createInstance() {
        return new JtdsDriver();
    }
}
