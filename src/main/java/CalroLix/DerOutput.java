/*
 * Builds DER output in memory: elements are written one after another, and wrap encloses
 * everything written so far under one tag, which builds nested structures from the inside out.
 */
package CalroLix;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/** Collects DER-encoded bytes. */
class DerOutput extends ByteArrayOutputStream {

    /** Writes one element: tag, length, contents. */
    public void writePrimitive(byte[] contents, int tag) {
        write(tag);
        writeLength(contents.length);
        writeBytes(contents);
    }

    /** Writes value in the fewest two's-complement bytes. */
    public void writeInteger(int value, int tag) {
        // toByteArray keeps a sign byte where one is needed, so 128 is written as 00 80 and -1 as
        // FF.
        writePrimitive(BigInteger.valueOf(value).toByteArray(), tag);
    }

    /** Writes a BIT STRING's contents: no unused bits, then the bytes. */
    public void writeBitString(byte[] bits, int tag) {
        write(tag);
        // The count includes the leading unused-bits byte.
        writeLength(bits.length + 1);
        write(0);
        writeBytes(bits);
    }

    /** Encloses everything written so far in one element under tag. */
    public void wrap(int tag) {
        // The bytes written so far become the contents of one element, which replaces them.
        byte[] body = toByteArray();
        reset();
        writePrimitive(body, tag);
    }

    /** Writes bytes as they are. */
    @Override
    public void write(byte[] bytes) {
        // Declared without IOException, so callers need no handler for it.
        writeBytes(bytes);
    }

    /** Short form below 128, else 0x80 plus the count of big-endian length bytes. */
    void writeLength(int n) {
        if (n < 0x80) {
            write(n);
            return;
        }
        // count is the number of bytes n needs: 200 gives 1 and is written 81 C8; 300 gives 2 and
        // is written 82 01 2C.
        int count = (39 - Integer.numberOfLeadingZeros(n)) / 8;
        write(0x80 | count);
        for (int i = count - 1; i >= 0; i--)
            write(n >>> (8 * i));
    }

    /** Writes value in base 128, high groups first, each but the last with bit 0x80 set. */
    void writeBase128(long value) {
        // s starts at the highest multiple of seven below the value's bit length: 300 writes 82
        // then 2C, and 0 writes just 00.
        for (int s = (63 - Long.numberOfLeadingZeros(value | 1)) / 7 * 7; s > 0; s -= 7)
            write((int) (value >>> s) & 0x7f | 0x80);
        write((int) value & 0x7f);
    }
}
