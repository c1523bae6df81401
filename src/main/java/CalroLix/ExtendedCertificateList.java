/*
 * Collection of certificate choices that encodes its items in order into one buffer, then wraps
 * that buffer under its own tag before writing it out.
 */
package CalroLix;

class ExtendedCertificateList extends Asn1Collection
{
    public ExtendedCertificateList() {
        this.tag = 49;
    }

    @Override
    public void encode(DerOutput writer) throws ArchiveException {
        // Items go to a separate buffer first because the wrap with the tag is applied only after
        // every item's bytes are in it.
        DerOutput out = new DerOutput();
        for (int i = 0; i < this.items.size(); i++)
        {
            if (!(this.items.get(i) instanceof Asn1Object))
            {
                throw new ArchiveException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
            }
            ((CertificateChoice) this.items.get(i)).encode(out);
        }

        out.wrap(this.tag);
        writer.write(out.toByteArray());
    }

    /**
     * Element factory for the base collection: each new item is a CertificateChoice.
     */
    @Override
    protected Asn1Object createElement() {
        return new CertificateChoice();
    }
}
