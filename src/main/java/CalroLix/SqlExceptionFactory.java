/*
 * Converts driver errors into java.sql exceptions and warning chains. toSqlException unwraps cause
 * chains, newSqlException builds SQLExceptions with SQL state HY000, chainWarnings appends
 * WarningInfo entries to an SQLWarning chain, and buildJdbcUrl fills the configured URL pattern.
 */
package CalroLix;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

/**
 * Helpers for building SQL exceptions and warning chains.
 */
public class SqlExceptionFactory
{
    /**
     * Appends the given warnings to the end of the warning chain.
     * @return the head of the chain
     */
    public static SQLWarning chainWarnings(SQLWarning sw, List<WarningInfo> warnings)
    {
        SQLWarning  next, head;
        // Walks to the last warning so new ones go after it; head stays null when sw is null.
        for (head = sw; head != null; )
        {
            next = head.getNextWarning();
            if (next == null) break;

            head = next;
        }
        WarningInfo winfo;
        SQLWarning  newwarn;
        if (warnings != null)
        {
            for (int i = 0; i < warnings.size(); i++)
            {
                winfo   = warnings.get(i);
                newwarn = new SQLWarning(winfo.getReason(), winfo.getSqlState(), winfo.getVendorCode(), winfo.getCause());
                // With no existing chain, the first new warning becomes the returned head.
                if (head != null)   head.setNextWarning(newwarn);
                else                sw   = newwarn;
                head = newwarn;
            }
        }
        return sw;
    }

    public static String  buildJdbcUrl(String serverURLPart) throws SQLException
    {
        // The configured JdbcDbUrlPattern, or the default, is lower-cased before serverURLPart is
        // applied to it.
        return StringUtils.applyPattern(serverURLPart, DriverSettings.defaults.getValue(DriverProperty.JdbcDbUrlPattern, "${Server}:${Port}/${Database}").toLowerCase());
    }

    /**
     * Converts regular exception to SQLException
     * @return SQLException
     */
    public static SQLException toSqlException(Exception ex)
    {
        SQLException    sqlex     = null;
        Throwable       error     = ex;
        int             errorCode = 0;

        // A null exception gives null rather than an SQLException.
        if (ex == null) return null;

        // Walks the cause chain: the first SqlWrapperException supplies its wrapped SQLException
        // as it is, and each SqlException met before it overwrites the error code taken from an
        // outer one.
        while (error != null)
        {
            if (error instanceof SqlWrapperException)
            {
                sqlex = ((SqlWrapperException)error).getSqlException();
                break;
            }
            else if (error instanceof SqlException)
            {
                try
                {
                    errorCode = StringUtils.parseInt(((SqlException)error).getErrorCode(), 0);
                }
                catch(SqlException sqle)
                {
                    // keep the previous error code
                }
            }
            error = error.getCause();
        }
        // Otherwise a new SQLException carries the outermost exception's message and the code
        // found, or 0 if there was none.
        if (sqlex == null) sqlex = newSqlException(StringUtils.getMessage(ex), errorCode);
        return sqlex;
    }

    public static SQLException  createSqlException(String message)
    {
        return newSqlException(message, 0);
    }

    public static SQLException  newSqlException(String message, int code)
    {
        return new SQLException(message, "HY000", code);
    }
}
