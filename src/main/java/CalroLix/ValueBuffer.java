/*
 * toBytes gives back whatever array load last stored, and null before any load.
 */
package CalroLix;

/** Option bytes kept as they are; load takes another value's bytes (none for null). */
class ValueBuffer implements BinaryValue {
    private byte[] bytes;

    public void load(BinaryValue value) {
        bytes = value == null ? null : value.toBytes();
    }

    @Override
    public byte[] toBytes() {
        return bytes;
    }
}
