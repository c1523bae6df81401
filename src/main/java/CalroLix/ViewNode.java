/*
 * Holds a catalog view's name, which toString returns for display in the tree.
 */
package CalroLix;

/**
 * A view of the catalog tree; the tree shows its name.
 */
class ViewNode {
    private String name;

    public ViewNode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
