/*
 * Stores an ordered map of attributes plus a list of child items. Reads go through getAttribute
 * and writes through setAttribute, and both match names ignoring case. setAttribute also raises
 * the modified flag. The string constructor fills the map by calling setAttribute for each
 * name=value pair it finds.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of named attributes (names compared ignoring case) with child items: connection
 * properties, request inputs and output rows.
 */
public class ConnectionProps {

  private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
  private List<ConnectionProps> children = new ArrayList<ConnectionProps>();
  private boolean modified;

  public ConnectionProps() {
  }

  /** Reads name=value pairs separated by ';'. */
  public ConnectionProps(String connectionString) {
    // A part is taken only when '=' sits after its first character, so "=x" and parts without '='
    // are skipped; the value keeps any later '=', as in "A=b=c" giving A with value b=c.
    for (String part : StringUtils.split(connectionString, true, ';')) {
      int eq = part.indexOf('=');
      if (eq > 0)
        setAttribute(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
    }
  }

  /**
   * Tries the exact spelling first, then scans for a match ignoring case; gives null when neither
   * finds one.
   */
  public String getAttribute(String name) {
    String value = attributes.get(name);
    if (value != null)
      return value;
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(name))
        return entry.getValue();
    }
    return null;
  }

  public void setAttribute(String name, String value) {
    // Reuses the spelling already stored, so setting "user" after "User" replaces that one entry
    // and keeps its place in the order.
    for (String key : attributes.keySet()) {
      if (key.equalsIgnoreCase(name)) {
        name = key;
        break;
      }
    }
    attributes.put(name, value);
    modified = true;
  }

  /**
   * The live map, not a copy: changes made through it skip the case matching and the modified
   * flag.
   */
  public LinkedHashMap<String, String> getAttributes() {
    return attributes;
  }

  /**
   * Copies the values into a new map as given; names that differ only by case stay separate
   * entries, and the modified flag is left as it is.
   */
  public void setAttributes(Map<String, String> values) {
    attributes = new LinkedHashMap<String, String>(values);
  }

  public List<ConnectionProps> getChildren() {
    return children;
  }

  public void setChildren(List<ConnectionProps> items) {
    // Keeps the caller's list itself, so later changes to it show here.
    children = items;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }
}
