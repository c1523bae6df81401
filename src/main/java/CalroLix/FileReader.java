/*
 * Lists the matching files of a local folder, and streams one file or URL through a ChunkListener
 * in 64 KiB chunks. read opens the stream into a field so that close, or a try-with-resources
 * block, closes it. cancel sets the listener's flag, which read checks before each chunk. An error
 * the listener kept during the chunks is thrown after reading stops.
 */
package CalroLix;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the files of a source's folder and reads a local file or a URL in chunks into a
 * ChunkListener.
 */
public class FileReader implements AutoCloseable {

	private static final int CHUNK_SIZE = 65536;
	private final FileSource source;
	private final ChunkListener listener;
	private InputStream in = null;

	public FileReader(FileSource source, ChunkListener listener) {
		this.source = source;
		this.listener = listener;
	}

	/**
	 * The files of a local folder that match the source's IncludeFiles, sorted, each named
	 * relative to the folder. A file, a missing folder or a URL lists nothing.
	 */
	public ArrayList<FileEntry> listFiles(FileEntry folder) {
		ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
		// A URL folder cannot be listed, so it yields an empty list.
		if (folder.getType() != SourceType.LOCAL_FILE)
			return entries;
		for (String path : StringUtils.listFiles(folder.getPath(), "*")) {
			String name = new File(path).getName();
			// Only the file name is matched against IncludeFiles, and the entry's path is that
			// same name, so callers resolve it against the folder.
			if (AvroSchemaLoader.matchesIncludeFiles(name, source.getProperty("IncludeFiles")))
				entries.add(new FileEntry(SourceType.LOCAL_FILE, name, name, true));
		}
		return entries;
	}

	/** Reads until the end or until cancelled; then throws the error the listener kept. */
	public void read(FileEntry entry) throws Exception {
		in = (entry.getType() == SourceType.LOCAL_FILE) ? new FileInputStream(entry.getPath())
				: new URL(entry.getPath()).openStream();
		byte[] buffer = new byte[CHUNK_SIZE];
		long position = 0;
		int count = 0;
		int n;
		// The same buffer is refilled each time, so the listener must use or copy the bytes before
		// onData returns. A 150000-byte file gives chunks 0, 1 and 2 at positions 0, 65536 and
		// 131072, and the last one is 18928 bytes long.
		while (!listener.cancelled && (n = in.read(buffer)) > 0) {
			listener.onData(1, position, count++, buffer, 0, n);
			position += n;
		}
		// Also reached after a cancel, so an error kept before cancelling still surfaces.
		if (listener.error != null)
			throw listener.error;
	}

	public void cancel() {
		// Takes effect before the next chunk; a read already in progress finishes first.
		listener.cancelled = true;
	}

	@Override
	public void close() throws Exception {
		// Clearing the field afterwards makes a second close do nothing.
		if (in != null)
			in.close();
		in = null;
	}
}
