/*
 * Pairs each EdDSA parameter set with its standard name, returned by getName.
 */
package CalroLix;

/** The named EdDSA parameter sets. */
enum EdDsaParameters {
    ED25519("Ed25519"),
    ED448("Ed448");

    private final String name;

    EdDsaParameters(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
