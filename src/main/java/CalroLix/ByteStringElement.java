/*
 * ASN.1 element holding raw bytes under tag 3 and encoding them as one primitive element; the
 * no-argument constructor leaves the bytes unset.
 */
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

    @Override
    public void encode(DerOutput writer) throws ArchiveException {
        writer.writePrimitive(this.bytes, this.tag);
    }
}
