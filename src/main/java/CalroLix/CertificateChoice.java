/*
 * encode writes the held bytes unchanged, with no tag of its own; the no-argument constructor
 * leaves bytes null until they are set.
 */
package CalroLix;

/** One certificate, held as its DER bytes and written as they are. */
class CertificateChoice extends Asn1Object {
    public CertificateChoice() {
    }

    public CertificateChoice(byte[] der) {
        this.bytes = der;
    }

    @Override
    public void encode(DerOutput writer) {
        writer.write(bytes);
    }
}
