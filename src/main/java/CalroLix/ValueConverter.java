/*
 * Converts a function argument to a Java type. A null value yields the caller's default and a
 * Number passes through. Any other value is parsed from its trimmed text as a BigDecimal before
 * narrowing.
 */
package CalroLix;

/**
 * Converts SQL function argument values to Java types; a null value gives the default.
 */
public class ValueConverter {

    public String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public int getInt(Object value, int defaultValue) throws SqlException {
        // Narrowing follows Number's rules, so the BigDecimal parsed from "3.9" gives 3.
        return value == null ? defaultValue : toNumber(value).intValue();
    }

    public long getLong(Object value, long defaultValue) throws SqlException {
        return value == null ? defaultValue : toNumber(value).longValue();
    }

    public short getShort(Object value, short defaultValue) throws SqlException {
        // A value too large for a short wraps: 70000 gives 4464.
        return value == null ? defaultValue : toNumber(value).shortValue();
    }

    public float getFloat(Object value, float defaultValue) throws SqlException {
        return value == null ? defaultValue : toNumber(value).floatValue();
    }

    public double getDouble(Object value, double defaultValue) throws SqlException {
        return value == null ? defaultValue : toNumber(value).doubleValue();
    }

    private Number toNumber(Object value) throws SqlException {
        if (value instanceof Number)
            return (Number)value;
        try {
            // For example, " 12.50 " parses as 12.50.
            return new java.math.BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            // Text that BigDecimal cannot parse leaves here as a SqlException built by
            // ErrorFactory.
            throw ErrorFactory.create("Function", ErrorFactory.message("The parameter is not a valid value."), new Object[0]);
        }
    }
}
