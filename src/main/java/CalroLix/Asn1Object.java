/*
 * The base of ASN.1 elements: a tag and held bytes, written by encode.
 */
package CalroLix;

/** An element that encodes the bytes it holds under its tag. */
abstract class Asn1Object {
    int tag;
    byte[] bytes;

    public abstract void encode(DerOutput writer) throws ArchiveException;
}
