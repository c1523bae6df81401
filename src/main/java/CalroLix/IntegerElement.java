/*
 * DER INTEGER element (tag 2) whose value must fit an int.
 */
package CalroLix;

class IntegerElement extends DerElement {
    int value;

    public IntegerElement() {
        tag = 2;
    }

    @Override
    public void writeTo(DerOutput out) throws ArchiveException {
        out.writeInteger(value, tag);
    }

    @Override
    protected void decode() {
        if (length > 4)
            throw new ArchiveException(446, "Error decoding.");

        // Starts at -1 when the first byte's top bit is set to sign-extend, e.g. bytes FF 7F
        // decode to -129.
        value = (contents[0] & 0x80) != 0 ? -1 : 0;
        for (int i = 0; i < length; i++)
            value = (value << 8) | (contents[i] & 0xff);
    }
}
