/*
 * Renders catalog tree nodes with an icon chosen by the type of each node's user object, on top of
 * the default label rendering. Icons load lazily from class-path resources and are cached in
 * fields for later cells.
 */
package CalroLix;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Handles formatting for the nodes of the catalog tree.
 */
class CatalogTreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * Each icon stays null until a matching node is first drawn, and stays null after a failed
     * load, so loading is retried next time.
     */
    private ImageIcon catalogIcon;

    private ImageIcon schemaIcon;

    private ImageIcon tableIcon;

    private ImageIcon viewIcon;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // The superclass sets text, colours and default icon first; the branches below only
        // replace the icon.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                row, hasFocus);

        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            if (node.getUserObject() instanceof CatalogNode) {
                if (catalogIcon == null)
                    catalogIcon = loadIcon("/resources/catalog.png");

                setIcon(catalogIcon);
            } else if (node.getUserObject() instanceof SchemaNode) {
                if (schemaIcon == null)
                    schemaIcon = loadIcon("/resources/schema.png");

                setIcon(schemaIcon);
            } else if (node.getUserObject() instanceof TableNode) {
            	// Both icons are loaded because the node's type decides: "TABLE" in any case gets
            	// the table icon, any other type the view icon.
            	if(tableIcon == null)
            		tableIcon = loadIcon("/resources/table.png");
            	
            	if(viewIcon == null)
            		viewIcon = loadIcon("/resources/view.png");
            	
                if(((TableNode)node.getUserObject()).getType().equalsIgnoreCase("TABLE"))
                	setIcon(tableIcon);
                else
                	setIcon(viewIcon);
            } else if (node.getUserObject() instanceof ViewNode) {
                if (viewIcon == null)
                    viewIcon = loadIcon("/resources/view.png");

                setIcon(viewIcon);
            }
        }

        return this;
    }

    /**
     * Any exception or error while loading is swallowed and null returned, leaving the cell
     * without an icon.
     */
    private ImageIcon loadIcon(String url) {
        ImageIcon icon = null;

        try {
            icon = new ImageIcon(StringUtils.getResource(url));
        } catch (Exception ignore) {
        } catch (Throwable ignore) {
        }

        return icon;
    }
}
