/*
 * Subclasses take chunks through onData. cancelled is volatile, so a flag set on another thread is
 * seen by the reading thread, and error holds an exception for the reader to throw.
 */
package CalroLix;

/**
 * Receives the chunks a FileReader reads. A cancelled listener gets no more data; an error it
 * keeps is thrown by the reader once reading stops.
 */
public abstract class ChunkListener {

	protected final FileSource source;
	protected volatile boolean cancelled = false;
	protected Exception error = null;

	public ChunkListener(FileSource source) {
		this.source = source;
	}

	/** dataType 1 is file content; count numbers the chunks from 0. */
	public abstract void onData(int dataType, long position, int count, byte[] data, int offset, int dataLength);
}
