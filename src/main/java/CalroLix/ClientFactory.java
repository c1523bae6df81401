/*
 * Subclasses build a RemoteClient from the URL, server type and properties, and fail with
 * SqlException.
 */
package CalroLix;

/**
 * Makes the remoting client for a server type and connects it.
 */
abstract class ClientFactory {
	public abstract RemoteClient createConnection(String dbURL,
			String serverType, ConnectionProps connProps) throws SqlException;
}
