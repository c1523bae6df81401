/*
 * The base for database clients: connect opens a session and close ends it. AutoCloseable lets
 * try-with-resources close it, with close narrowed to throw SqlException.
 */
package CalroLix;

/**
 * A client connected to a remote database server.
 */
abstract class RemoteClient implements AutoCloseable {
	/** Connects to host[:port][/database], the protocol spoken through the handler. */
	public abstract void connect(String url, ProtocolHandler handler) throws SqlException;

	@Override
	public abstract void close() throws SqlException;
}
