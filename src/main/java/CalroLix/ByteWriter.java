/*
 * A ByteArrayOutputStream that also writes big-endian ints.
 */
package CalroLix;

import java.io.ByteArrayOutputStream;

/** Collects bytes; ints are written as four bytes, big-endian. */
class ByteWriter extends ByteArrayOutputStream {
    public void writeInt(int value) {
        // Shifts of 24, 16, 8 and 0, with write keeping the low 8 bits, turn 258 into 00 00 01 02.
        for (int shift = 24; shift >= 0; shift -= 8)
            write(value >>> shift);
    }
}
