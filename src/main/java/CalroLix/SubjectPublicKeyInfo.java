/*
 * Encodes a public key in DER: the ready-encoded algorithm identifier, then the key as a BIT
 * STRING, both wrapped in a SEQUENCE.
 */
package CalroLix;

/** SubjectPublicKeyInfo: SEQUENCE { AlgorithmIdentifier, BIT STRING key }. */
class SubjectPublicKeyInfo {
    byte[] algorithm;
    byte[] publicKey;

    byte[] encode() {
        DerOutput out = new DerOutput();
        out.write(algorithm);
        out.writeBitString(publicKey, 3);
        out.wrap(0x30);
        return out.toByteArray();
    }
}
