/*
 * A singleton factory for file readers; the listener passed to FileReader is null for a reader
 * that only lists files.
 */
package CalroLix;

/**
 * Makes the FileReader of a source.
 */
public class ReaderFactory {

	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static final ReaderFactory instance = new ReaderFactory();

	public static ReaderFactory getInstance() {
		return instance;
	}

	/** A reader that only lists files. */
	public FileReader createReader(FileSource source) {
		return new FileReader(source, null);
	}

	public FileReader createStreamingReader(FileSource source, ChunkListener listener) {
		return new FileReader(source, listener);
	}
}
