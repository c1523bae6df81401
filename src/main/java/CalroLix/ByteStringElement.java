package CalroLix;

class ByteStringElement extends Asn1Object
{
    public ByteStringElement() {
        this.tag = 3;
    }

    public ByteStringElement(byte[] data) {
        this.tag = 3;
        this.bytes = data;
    }

    /**
     * Writes the held bytes as a single primitive element under this tag.
     */
    @Override
    public void encode(DerEncoder writer) throws Asn1Exception {
        writer.writePrimitive(this.bytes, this.tag);
    }
}
