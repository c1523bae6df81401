/*
 * The ByteBuffer is big-endian by default, matching ByteWriter.writeInt; reading past the end
 * throws BufferUnderflowException.
 */
package CalroLix;

import java.nio.ByteBuffer;

/** Reads what ByteWriter writes, in order. */
class ByteReader {
    private final ByteBuffer buffer;

    public ByteReader(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public int readInt() {
        return buffer.getInt();
    }

    public byte[] readBytes(int count) {
        byte[] bytes = new byte[count];
        buffer.get(bytes);
        return bytes;
    }
}
