/*
 * Logs in to a MySQL-protocol server through a JDBC URL built from the host part, and closes the
 * session. Calls must come in the order setProperties, initialize, then connect, because
 * initialize reads the properties and connect uses the login that initialize built.
 */
package CalroLix;

import java.sql.SQLException;
import java.util.Properties;

/**
 * A client of a MySQL-protocol server (MySQL, MariaDB), over MariaDB Connector/J.
 */
class MySqlClient extends RemoteClient {
	private ConnectionProps properties;
	private Properties info;
	private java.sql.Connection connection;

	public void setProperties(ConnectionProps properties) {
		this.properties = properties;
	}

	/** Takes the User and Password of the properties for the server's login. */
	public void initialize() {
		info = new Properties();
		// Unset credentials are left out of the driver properties.
		if (properties.getAttribute("User") != null)
			info.setProperty("user", properties.getAttribute("User"));
		if (properties.getAttribute("Password") != null)
			info.setProperty("password", properties.getAttribute("Password"));
	}

	@Override
	public void connect(String url, ProtocolHandler handler) throws SqlException {
		// The jdbc:mariadb: prefix makes DriverManager pick the MariaDB driver; url supplies
		// host[:port][/database].
		connection = handler.open("jdbc:mariadb://" + url, info);
	}

	@Override
	public void close() throws SqlException {
		try {
			// Closing before connect does nothing.
			if (connection != null)
				connection.close();
		} catch (SQLException ex) {
			// A driver error keeps its SQL state as the SqlException code.
			throw new SqlException(ex.getSQLState(), ex.getMessage(), ex);
		}
	}
}
