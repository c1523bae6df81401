/*
 * Checks DER encoding and decoding of several ASN.1 element types and of the EdDSA key classes.
 * Elements write themselves into a DerOutput and read from a byte array at an offset, returning
 * the offset just past what they consumed. The key tests round-trip encodings through the JDK
 * KeyFactory to prove they match what the JDK accepts.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.security.*;
import java.security.interfaces.EdECPrivateKey;
import java.security.spec.*;
import java.util.Arrays;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DerEncodingTest {
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    static byte[] write(DerElement e) {
        DerOutput out = new DerOutput();
        e.writeTo(out);
        return out.toByteArray();
    }

    @Test
    void integerElementEncodesAndDecodes() {
        IntegerElement e = new IntegerElement();
        e.value = 300;
        // 300 is 0x012C, so the encoding is the INTEGER tag 02, length 2, then 01 2C; -1 needs
        // just the single two's-complement byte FF.
        assertArrayEquals(hex("0202012c"), write(e));
        e.value = -1;
        assertArrayEquals(hex("0201ff"), write(e));
        IntegerElement d = new IntegerElement();
        // The returned offset is just past the element: two header bytes plus two content bytes
        // give 4.
        assertEquals(4, d.read(hex("0202012c"), 0));
        assertEquals(300, d.value);
        d.read(hex("0201ff"), 0);
        assertEquals(-1, d.value);
        // An integer with five content bytes is rejected with code 446.
        ArchiveException x = assertThrows(ArchiveException.class, () -> new IntegerElement().read(hex("02050102030405"), 0));
        assertEquals(446, x.getCode());
        assertEquals("Error decoding.", x.getMessage());
    }

    @Test
    void chainedBlockIsASequenceOfItsParts() {
        // A SEQUENCE of length 8 holding an INTEGER, an OCTET STRING and a NULL, followed by one
        // extra byte. Reading stops at offset 10, and writing reproduces exactly those ten bytes.
        byte[] der = hex("3008020105040141050000");
        ChainedBlock b = new ChainedBlock();
        assertEquals(10, b.read(der, 0));
        assertTrue(b.thirdPart.parsed);
        assertArrayEquals(Arrays.copyOf(der, 10), write(b));

        ChainedBlock cut = new ChainedBlock();
        // A sequence holding only the integer still decodes; the later parts stay unparsed instead
        // of causing an error.
        assertEquals(5, cut.read(hex("3003020105"), 0));
        assertTrue(cut.firstPart.parsed);
        assertFalse(cut.secondPart.parsed);
    }

    @Test
    void byteStringsAndCertificateLists() {
        DerOutput out = new DerOutput();
        // The raw bytes are written under tag 03 with a length prefix.
        new ByteStringElement(hex("0102")).encode(out);
        assertArrayEquals(hex("03020102"), out.toByteArray());

        ExtendedCertificateList list = new ExtendedCertificateList();
        list.items.add(new CertificateChoice(hex("3000")));
        list.items.add(new CertificateChoice(hex("3001ff")));
        out = new DerOutput();
        list.encode(out);
        // The SET tag 31 wraps the items' own encodings written one after another, 2 + 3 = 5 bytes
        // in total.
        assertArrayEquals(hex("310530003001ff"), out.toByteArray());

        // An item that is not an element makes encode fail with code 222.
        list.items.add("not an element");
        ArchiveException x = assertThrows(ArchiveException.class, () -> list.encode(new DerOutput()));
        assertEquals(222, x.getCode());
    }

    @Test
    void edDsaKeysEncodeForTheJdk() throws Exception {
        for (EdDsaParameters p : EdDsaParameters.values()) {
            KeyPair kp = KeyPairGenerator.getInstance(p.getName()).generateKeyPair();
            byte[] x509 = kp.getPublic().getEncoded(), pkcs8 = kp.getPrivate().getEncoded();
            // The raw key is the last n bytes of the JDK's X.509 and PKCS#8 encodings: 32 for
            // Ed25519 and 57 for Ed448.
            int n = p == EdDsaParameters.ED25519 ? 32 : 57;
            byte[] pub = Arrays.copyOfRange(x509, x509.length - n, x509.length);
            byte[] priv = Arrays.copyOfRange(pkcs8, pkcs8.length - n, pkcs8.length);
            KeyFactory kf = KeyFactory.getInstance(p.getName());

            EdDsaPublicKey key = new EdDsaPublicKey(pub, EdDsaAlgorithm.valueOf(p.name()));
            // The class's encoding must decode through the JDK back to the very same public key.
            assertEquals(kp.getPublic(), kf.generatePublic(new X509EncodedKeySpec(key.getEncoded())));
            // Equality and hashCode depend on the key bytes alone: a null algorithm still compares
            // equal, and different bytes do not.
            assertEquals(key, new EdDsaPublicKey(pub.clone(), null));
            assertEquals(key.hashCode(), new EdDsaPublicKey(pub.clone(), null).hashCode());
            assertNotEquals(key, new EdDsaPublicKey(priv, null));

            byte[] enc = new EdDsaPrivateKey(priv, pub, p.getName(), p).getEncoded();
            EdECPrivateKey back = (EdECPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(enc));
            assertArrayEquals(priv, back.getBytes().get());
            // The PKCS#8 encoding built here also carries the public key bytes at its end.
            assertArrayEquals(pub, Arrays.copyOfRange(enc, enc.length - n, enc.length));
        }
    }
}
