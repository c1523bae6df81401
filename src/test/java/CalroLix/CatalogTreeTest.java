/*
 * Checks that CatalogTreeCellRenderer shows each node's toString as its text and picks an icon by
 * node kind. A TableNode's icon depends on its type string, ViewNode and system tables share the
 * view icon, and any other object keeps the renderer's default leaf icon.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.jupiter.api.Test;

class CatalogTreeTest {
    @Test
    void nodesGetTheirIcons() {
        // Headless mode must be set before AWT starts so that JTree and the icons can be created
        // with no display.
        System.setProperty("java.awt.headless", "true");
        Object[][] cases = { { new CatalogNode("sales"), "catalog.png" }, { new SchemaNode("dbo"), "schema.png" },
                { new TableNode("Orders", "table"), "table.png" }, { new TableNode("Open", "VIEW"), "view.png" },
                { new TableNode("Tmp", "SYSTEM TABLE"), "view.png" }, { new ViewNode("Totals"), "view.png" },
                { "other", null } };
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(cases[0][0]);
        JTree tree = new JTree(root);
        CatalogTreeCellRenderer renderer = new CatalogTreeCellRenderer();
        for (Object[] c : cases) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(c[0]);
            root.add(node);
            // The leaf argument is true, which is why an unknown object falls back to the leaf
            // icon.
            renderer.getTreeCellRendererComponent(tree, node, false, false, true, 1, false);
            assertEquals(c[0].toString(), renderer.getText());
            if (c[1] == null)
                assertSame(renderer.getLeafIcon(), renderer.getIcon());
            else
                assertTrue(((ImageIcon) renderer.getIcon()).getDescription().endsWith("/resources/" + c[1]), c[1] + "");
        }
    }
}
