/*
 * Builds an algorithm identifier from a dotted OID: the arcs are written as OID content bytes,
 * then wrapped under tag 6 and then 0x30, with no parameters following.
 */
package CalroLix;

import java.util.Locale;

/**
 * DER AlgorithmIdentifiers, looked up by OID or by a curve's name (the EdDsaAlgorithm table);
 * EdDSA identifiers carry no parameters.
 */
class AlgorithmIdentifiers {

    static byte[] lookup(String name) {
        return forOid(EdDsaAlgorithm.valueOf(name.toUpperCase(Locale.ROOT)).getOid());
    }

    static byte[] forOid(String oid) {
        String[] arcs = oid.split("\\.");
        DerOutput out = new DerOutput();
        // The first two arcs share one byte, 40*first+second, so "1.2.3" starts with 42 and then
        // writes 3 in base 128.
        out.write(40 * Integer.parseInt(arcs[0]) + Integer.parseInt(arcs[1]));
        for (int i = 2; i < arcs.length; i++)
            out.writeBase128(Long.parseLong(arcs[i]));
        out.wrap(6);
        out.wrap(0x30);
        return out.toByteArray();
    }
}
