/*
 * Reads one DER element's tag, length and contents from a byte array, then lets subclasses decode
 * the contents through decodeFrom, decode and skipRemaining. writeTo writes the tag and the
 * contents back through DerOutput.
 */
package CalroLix;

import java.util.Arrays;

/**
 * One DER element: tag, length and contents octets. As it stands it reads any one element and
 * writes it back as it is; subclasses set a tag and decode the contents.
 */
class DerElement {
    /**
     * Zero before a read accepts any tag; a successful read stores the tag it found, so reading
     * again with the same object expects that tag.
     */
    int tag;
    int length;
    byte[] contents;
    boolean parsed;
    /**
     * The index just past the contents, which decodeFrom and skipRemaining return by default.
     */
    private int end;

    /**
     * Reads the element starting at index and returns the index after it. A different tag (a tag
     * of 0 takes any) or too few bytes leave parsed false and return index.
     */
    public int read(byte[] data, int index) {
        parsed = false;
        // At least the tag byte and one length byte must remain.
        if (index + 2 > data.length || tag != 0 && (data[index] & 0xff) != tag)
            return index;
        int start = index + 2;
        int n = data[index + 1] & 0xff;
        // Long form: the low seven bits count the length bytes that follow, read big-endian. For
        // 82 01 2C the contents start four bytes after index and are 300 bytes long.
        if (n > 0x7f) {
            start += n & 0x7f;
            n = 0;
            for (int i = index + 2; i < start && i < data.length; i++)
                n = (n << 8) | (data[i] & 0xff);
        }
        // A negative length from too many length bytes, or contents running past the array, leaves
        // the element unread.
        if (n < 0 || start + n > data.length)
            return index;
        tag = data[index] & 0xff;
        length = n;
        contents = Arrays.copyOfRange(data, start, start + n);
        end = start + n;
        // Subclasses decode from the first contents byte; parsed turns true only after that
        // returns.
        index = decodeFrom(data, start);
        parsed = true;
        return index;
    }

    /** Decodes the contents starting at index; returns the index after this element. */
    protected int decodeFrom(byte[] data, int index) {
        decode();
        return end;
    }

    protected void decode() {
    }

    /** Skips what is left of this element's contents. */
    protected int skipRemaining(byte[] data, int index) {
        return end;
    }

    public void writeTo(DerOutput out) throws ArchiveException {
        out.writePrimitive(contents, tag);
    }
}
