/*
 * Wraps raw EdDSA public key bytes with their algorithm id as a java.security.PublicKey, building
 * a SubjectPublicKeyInfo encoding on request.
 */
package CalroLix;

import java.security.PublicKey;
import java.util.Arrays;

class EdDsaPublicKey implements PublicKey
{
    private byte[] keyBytes;
    private EdDsaAlgorithm algorithmId;

    public EdDsaPublicKey(byte[] keyBytes, EdDsaAlgorithm algorithmId) {
        this.algorithmId = algorithmId;
        this.keyBytes = keyBytes;
    }

    public int getKeySize() {
        // Size in bits from the byte count, e.g. 32 bytes give 256; a null key gives 0.
        return this.keyBytes == null ? 0 : this.keyBytes.length * 8;
    }

    @Override
    public byte[] getEncoded() {
        // The algorithm identifier is looked up from the EdDsaAlgorithm OID and paired with the
        // raw key bytes; a new encoding is built on each call.
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        spki.algorithm = AlgorithmIdentifiers.forOid(algorithmId.getOid());
        spki.publicKey = this.keyBytes;
        return spki.encode();
    }

    public EdDsaAlgorithm getAlgorithmId() {
        return this.algorithmId;
    }

    public byte[] getKeyBytes() {
        // Returns the stored array itself, so changes made by a caller show up in this key.
        return this.keyBytes;
    }

    @Override
    public String getAlgorithm() {
        return "EdDSA";
    }

    @Override
    public String getFormat() {
        return "";
    }

	/**
	 * Equality looks only at the key bytes, so keys with equal bytes but different algorithm ids
	 * are equal; hashCode uses the same bytes to stay consistent with it.
	 */
	@Override
	public boolean equals(Object other) {
        if (!(other instanceof EdDsaPublicKey)){
            return false;
        }
        EdDsaPublicKey otherKey = (EdDsaPublicKey) other;
        return Arrays.equals(this.getKeyBytes(), otherKey.getKeyBytes());
	}

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.keyBytes);
    }
}
