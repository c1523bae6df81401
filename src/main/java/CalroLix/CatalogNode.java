/*
 * toString returns the stored name as given, null included.
 */
package CalroLix;

/**
 * A catalog of the catalog tree; the tree shows its name.
 */
class CatalogNode {
    private String name;

    public CatalogNode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
