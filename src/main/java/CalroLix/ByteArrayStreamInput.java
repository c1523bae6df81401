package CalroLix;

import java.io.IOException;

public class ByteArrayStreamInput extends ByteSource {

    private static byte[] EMPTY = new byte[0];

    private byte[] buffer;

    /**
     * Index of the last byte read; starting at -1 makes the first read return buffer[0].
     */
    private int position = -1;

    private int limit;

    private int markPosition = -1;

    public ByteArrayStreamInput(byte[] buffer) {
        super();
        if (buffer != null) {
            this.buffer = buffer;
            limit = buffer.length;
        } else {
            // A null buffer is treated as empty, so nothing is ever reported remaining.
            this.buffer = EMPTY;
            limit = 0;
        }
    }

    @Override
    public int available() throws IOException {
        // Example: limit 10 after reading three bytes (position 2) leaves 10 - 3 = 7.
        return limit - (position + 1);
    }

    @Override
    public boolean hasRemaining() throws IOException {
        return position + 1 < limit;
    }

    @Override
    public int readByte() throws IOException {
        // The value is sign extended into the higher-order 24 bits of the int,
        // so we need to mask
        // out the higher order bits using 0xFF.
        return buffer[++position] & 0xFF;
    }

    @Override
    public int read(byte[] dst, int offset, int length) throws IOException {
        // Copies exactly length bytes; asking for more than remain throws from arraycopy instead
        // of returning a shorter count.
        System.arraycopy(buffer, position + 1, dst, offset, length);
        position += length;
        return length;
    }

}
