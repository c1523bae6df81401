/*
 * Mutable counters and a column check that the iterators of one paged read share through the state
 * store.
 */
package CalroLix;

import java.util.HashMap;

/**
 * What the reads of one result share: the table's columns when files are aggregated, the row
 * limit and the rows read, and the files to read and read so far.
 */
public class Metadata {

  public String name;
  /**
   * Starts at the largest int, so reads are effectively unlimited until a limit is set.
   */
  public int limit = Integer.MAX_VALUE;
  public int rowsRead;
  public int total;
  /**
   * total is raised in OperationContext.openIterator for each aggregated file.
   */
  public int processed;
  private HashMap<String, Integer> columns;

  public void setColumns(HashMap<String, Integer> columns, String name) {
    this.columns = columns;
    this.name = name;
  }

  /** Whether data with these columns fits the table; any data fits when no columns are set. */
  public boolean matches(HashMap<String, Integer> columns, String name) {
    // Only the key sets are compared, so {a:1,b:2} matches {b:5,a:0}.
    return this.columns == null || this.columns.keySet().equals(columns.keySet());
  }
}
