/*
 * Pairs a catalog-tree table's name with its type; toString returns only the name, so the name is
 * what the tree displays.
 */
package CalroLix;

/**
 * A table of the catalog tree with its type (TABLE, VIEW, ...); the tree shows its name.
 */
class TableNode {
    private String name;

    private String type;

    public TableNode(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
