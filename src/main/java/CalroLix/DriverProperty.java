package CalroLix;

/**
 * Settings of the driver itself.
 */
public enum DriverProperty {
    /** The JDBC URL of the database, with ${Name} for the connection string's values. */
    JdbcDbUrlPattern
}
