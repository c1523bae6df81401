/*
 * position and end count bits, not bytes, so loading 2 bytes allows 16 bits of reads.
 */
package CalroLix;

/** Reads bits, most significant first, from the bytes last loaded. */
class BitReader {
    private byte[] data = new byte[0];
    private int position;
    private int end;

    /** Replaces what is left with the first count bytes of bytes. */
    public void load(byte[] bytes, int count) {
        data = bytes;
        position = 0;
        end = count * 8;
    }

    public boolean isEmpty() {
        return position >= end;
    }

    /** Next count bits as an int, or -1 when fewer remain. */
    public int readBits(int count) {
        if (end - position < count)
            return -1;
        int value = 0;
        for (int i = 0; i < count; i++, position++)
            value = value << 1 | (data[position >> 3] >> (7 - (position & 7))) & 1;
        return value;
    }
}
