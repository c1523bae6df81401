/*
 * Wraps a name so that a tree component shows it through toString.
 */
package CalroLix;

/**
 * A schema of the catalog tree; the tree shows its name.
 */
class SchemaNode {
    private String name;

    public SchemaNode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
