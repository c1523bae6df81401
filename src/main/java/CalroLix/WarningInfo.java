/*
 * Holds the parts of one pending SQL warning: reason, SQLState, vendor code and cause. They are
 * fixed at construction and read back through getters until the warning joins a statement's chain.
 */
package CalroLix;

/**
 * A warning waiting to be added to a statement's SQLWarning chain.
 */
public class WarningInfo {
    private final String reason;
    private final String sqlState;
    private final int vendorCode;
    private final Throwable cause;

    public WarningInfo(String reason, String sqlState, int vendorCode, Throwable cause) {
        this.reason = reason;
        this.sqlState = sqlState;
        this.vendorCode = vendorCode;
        this.cause = cause;
    }

    public String getReason() {
        return reason;
    }

    public String getSqlState() {
        return sqlState;
    }

    public int getVendorCode() {
        return vendorCode;
    }

    public Throwable getCause() {
        return cause;
    }
}
