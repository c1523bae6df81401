/*
 * Builds one item per row from a name-to-index map and a value vector, then passes it to the
 * consumer. setRecord supplies the map, addRow the values in index order, and commit pairs them
 * up.
 */
package CalroLix;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * Where a statement's rows go. A builder gives each row's column indexes and values; commit hands
 * the row on as an item whose attributes are its columns.
 */
public class RowSink {

  private final Consumer<ConnectionProps> target;
  /**
   * commit puts each name at its index, so the indexes must run from 0 to size - 1.
   */
  private HashMap<String, Integer> record;
  private Vector row;

  public RowSink(Consumer<ConnectionProps> target) {
    this.target = target;
  }

  /** A new row starts; values given before it are dropped. */
  public void setRowStart(boolean start) {
    // false does nothing; commit needs a fresh addRow after a true.
    if (start)
      row = null;
  }

  public void setRecord(HashMap<String, Integer> record) {
    this.record = record;
  }

  public void addRow(Vector row) {
    this.row = row;
  }

  public void commit() {
    // Example: record {a=1, b=0} and row [x] give b=x and a=null. A row shorter than the record
    // leaves the remaining columns null, and each value must be a String or null because of the
    // cast.
    String[] names = new String[record.size()];
    for (Map.Entry<String, Integer> column : record.entrySet())
      names[column.getValue()] = column.getKey();
    ConnectionProps item = new ConnectionProps();
    for (int i = 0; i < names.length; i++)
      item.setAttribute(names[i], i < row.size() ? (String) row.get(i) : null);
    target.accept(item);
  }
}
