/*
 * Opens JDBC sessions through DriverManager, which picks the driver from the URL prefix.
 */
package CalroLix;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the JDBC session a client speaks through; a refusal by the server comes back as
 * SqlException with the server's SQL state as its code.
 */
class ProtocolHandler {
	public java.sql.Connection open(String jdbcUrl, Properties info) throws SqlException {
		try {
			return DriverManager.getConnection(jdbcUrl, info);
		} catch (SQLException ex) {
			// The driver's exception is kept as the cause.
			throw new SqlException(ex.getSQLState(), ex.getMessage(), ex);
		}
	}
}
