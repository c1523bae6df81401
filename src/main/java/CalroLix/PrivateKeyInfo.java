/*
 * Assembles a PKCS#8 private key in DER from raw parts; algorithm must already be a complete DER
 * AlgorithmIdentifier, because it is copied in as is.
 */
package CalroLix;

/**
 * PKCS#8 private key: SEQUENCE { version, AlgorithmIdentifier, OCTET STRING { OCTET STRING key },
 * [1] public key }; version 1 when the public key is there, else 0 without it.
 */
class PrivateKeyInfo {
    byte[] algorithm;
    byte[] privateKey;
    byte[] publicKey;

    byte[] encode() {
        DerOutput key = new DerOutput();
        key.writePrimitive(privateKey, 4);
        DerOutput out = new DerOutput();
        out.writeInteger(publicKey == null ? 0 : 1, 2);
        out.write(algorithm);
        out.writePrimitive(key.toByteArray(), 4);
        // 0x81 is the context tag [1] for the public key bit string.
        if (publicKey != null)
            out.writeBitString(publicKey, 0x81);
        out.wrap(0x30);
        return out.toByteArray();
    }
}
