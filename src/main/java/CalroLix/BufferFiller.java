/*
 * Each fill reads up to blockSize bytes into one reused buffer and loads it into the reader; a -1
 * at end of stream is clamped to 0. The reader holds that same buffer, so the next fill replaces
 * any bits still unread.
 */
package CalroLix;

import java.io.IOException;
import java.io.InputStream;

/** Refills a BitReader with the next block of a stream; at its end the reader stays empty. */
class BufferFiller {
    private final InputStream in;
    private final BitReader reader;
    private final byte[] buffer;

    public BufferFiller(InputStream in, BitReader reader, int blockSize) {
        this.in = in;
        this.reader = reader;
        this.buffer = new byte[blockSize];
    }

    public void fill() throws IOException {
        reader.load(buffer, Math.max(in.read(buffer), 0));
    }
}
