/*
 * Adapts a FileOutputStream to the Sink interface: the constructor opens the file, write passes
 * bytes straight through and close releases it.
 */
package CalroLix;

import java.io.FileOutputStream;

/**
 * A local file written through a Sink: replaced, or appended to when append is set.
 */
public class TempFile implements Sink {

	private final FileOutputStream out;

	public TempFile(String path, boolean append) throws Exception {
		// With append false, an existing file is truncated here, before anything is written.
		out = new FileOutputStream(path, append);
	}

	@Override
	public void write(byte[] data, int offset, int length) throws Exception {
		out.write(data, offset, length);
	}

	@Override
	public void close() throws Exception {
		out.close();
	}
}
