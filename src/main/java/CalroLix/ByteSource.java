/*
 * Callers check hasRemaining or available before readByte, or read blocks into an array and use
 * the returned count.
 */
package CalroLix;

import java.io.IOException;

/** A source of bytes read one at a time or in blocks. */
public abstract class ByteSource {

    /** Number of bytes left to read. */
    public abstract int available() throws IOException;

    public abstract boolean hasRemaining() throws IOException;

    /** Next byte as 0 to 255. */
    public abstract int readByte() throws IOException;

    /** Reads length bytes into dst from offset; returns the count read. */
    public abstract int read(byte[] dst, int offset, int length) throws IOException;
}
