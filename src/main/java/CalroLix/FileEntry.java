/*
 * Holds a source type, a path, a name and whether the entry is a file; all four are fixed at
 * construction.
 */
package CalroLix;

/**
 * A file or folder a FileReader lists or reads. Listed entries carry their name as path,
 * relative to the listed folder.
 */
public class FileEntry {

	private final SourceType type;
	private final String path;
	private final String name;
	private final boolean file;

	public FileEntry(SourceType type, String path) {
		// Derives the name from the path and always marks the entry as a file.
		this(type, path, StringUtils.extractName(path), true);
	}

	public FileEntry(SourceType type, String path, String name, boolean file) {
		this.type = type;
		this.path = path;
		this.name = name;
		this.file = file;
	}

	public SourceType getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public boolean isFile() {
		return file;
	}
}
