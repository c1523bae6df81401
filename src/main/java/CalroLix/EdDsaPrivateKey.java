/*
 * EdDSA private key holding raw private and public bytes with their parameters; getEncoded packs
 * them into a PrivateKeyInfo whose algorithm identifier is looked up by the parameter set's name.
 */
package CalroLix;

import java.security.PrivateKey;

class EdDsaPrivateKey implements PrivateKey {
	private byte[] keyBytes;
	private byte[] publicBytes;
	private String name;
	private EdDsaParameters spec;

	public EdDsaPrivateKey(byte[] data, byte[] pub, String name, EdDsaParameters spec) {
		this.spec = spec;
		this.keyBytes = data;
		this.publicBytes = pub;
		this.name = name;
	}

	public int getKeySize() {
		// Size in bits from the raw length, e.g. 32 bytes give 256; a null key gives 0.
		return this.keyBytes == null ? 0 : this.keyBytes.length * 8;
	}

	@Override
	public byte[] getEncoded() {
		PrivateKeyInfo pki = new PrivateKeyInfo();
		pki.algorithm = AlgorithmIdentifiers.lookup(spec.getName());
		pki.privateKey = keyBytes;
		pki.publicKey = publicBytes;
		return pki.encode();
	}

	public byte[] getKeyBytes() {
		return keyBytes;
	}

	public EdDsaParameters getSpec() {
		return spec;
	}

	@Override
	public String getAlgorithm() {
		return "EdDSA";
	}

	@Override
	public String getFormat() {
		return "";
	}
}
