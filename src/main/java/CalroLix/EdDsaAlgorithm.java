/*
 * Pairs each EdDSA curve with the object identifier text of its key algorithm, read through
 * getOid.
 */
package CalroLix;

/** The EdDSA curves, each with the OID of its key algorithm. */
enum EdDsaAlgorithm {
    ED25519("1.3.101.112"),
    ED448("1.3.101.113");

    private final String oid;

    EdDsaAlgorithm(String oid) {
        this.oid = oid;
    }

    public String getOid() {
        return oid;
    }
}
