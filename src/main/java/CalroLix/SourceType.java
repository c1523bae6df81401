/*
 * Compares the scheme ignoring case and checks https first. Anything without an http or https
 * prefix, other schemes included, counts as a local file.
 */
package CalroLix;

/**
 * Where a file source reads from, told by the scheme of its URI.
 */
public enum SourceType {
	LOCAL_FILE, HTTP, HTTPS;

	public static SourceType of(String uri) {
		String lower = uri.toLowerCase();
		if (lower.startsWith("https://"))
			return HTTPS;
		return lower.startsWith("http://") ? HTTP : LOCAL_FILE;
	}
}
