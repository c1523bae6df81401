/*
 * Forms one node of a tree of rows linked through parent and children. clear empties the child
 * lists and the values but keeps key, label, index, parent and the repeated flag, so a node can be
 * refilled in place.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row being built: its values by column path and the rows of its arrays' elements.
 */
public class ResultRow {

  public String key;
  public String label = "";
  public int index;
  public ResultRow parent;
  /** Its children's rows combine with each other instead of adding up. */
  public boolean repeated;
  public ArrayList<ResultRow> children = new ArrayList<ResultRow>();
  public ArrayList<String> childKeys = new ArrayList<String>();
  public HashMap<String, Object> values = new HashMap<String, Object>();

  public void clear() {
    children.clear();
    childKeys.clear();
    values.clear();
  }
}
