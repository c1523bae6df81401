/*
 * Holds a source's statement context, its type found from the URI, its path and its properties,
 * which are read and written through the shared ConnectionProps.
 */
package CalroLix;

/**
 * A file or folder to read, local or over HTTP(S), with the statement it is read for and the
 * properties that tune the reading.
 */
public class FileSource {

	private final StatementContext context;
	private final ConnectionProps properties;
	private final String path;
	private final SourceType type;

	public FileSource(StatementContext context, ConnectionProps properties, String uri) {
		this.context = context;
		this.properties = properties;
		this.type = SourceType.of(uri);
		this.path = (type == SourceType.LOCAL_FILE && uri.startsWith("file:"))
				? uri.replaceFirst("^file:(//)?", "") : uri;
	}

	public StatementContext getContext() {
		return context;
	}

	public SourceType getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getProperty(String name) {
		return properties.getAttribute(name);
	}

	/**
	 * Writes into the ConnectionProps passed in, so every other holder of that object sees the
	 * change.
	 */
	public void setProperty(String name, String value) {
		properties.setAttribute(name, value);
	}
}
