/*
 * Works out which URI a statement reads, taking the request's setting first and the connection's
 * otherwise. It also shapes the URI for file access: a URL is cut to its path, and a local folder
 * gains a trailing slash so that file names can follow.
 */
package CalroLix;

import java.io.File;
import java.net.URI;

/**
 * The URI a statement reads: the request's own URI, else the connection's.
 */
public class UriUtils {

	public static String getUri(Connection connection, ConnectionProps properties) {
		// A null properties object counts as no request URI, so the connection's value is used.
		String uri = (properties == null) ? null : properties.getAttribute("URI");
		return StringUtils.defaultIfEmpty(uri, connection.getProperty("URI"));
	}

	public static String getUri(StatementContext context) {
		// The context must hold a Connection under "connection" for the cast and lookup to
		// succeed.
		return getUri((Connection) context.getAttribute("connection"), context.getProperties());
	}

	/** The path part of a URL; a local path as it is. */
	public static String getPath(String uri) throws Exception {
		return (SourceType.of(uri) == SourceType.LOCAL_FILE) ? uri : new URI(uri).getPath();
	}

	/** A local folder ends with '/', so a listed file's name can be appended. */
	public static String normalizeUri(String uri) {
		if (SourceType.of(uri) == SourceType.LOCAL_FILE && !uri.endsWith("/") && !uri.endsWith("\\")
				&& new File(uri.replaceFirst("^file:(//)?", "")).isDirectory())
			return uri + "/";
		return uri;
	}

	/** Adds the connection's settings the request does not set itself. */
	public static void applyConnectionSettings(StatementContext context, ConnectionProps properties,
			Connection connection) {
		StringUtils.copyProperties(connection.getProperties(), properties, false);
	}
}
