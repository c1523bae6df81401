/*
 * Starts with the record kind and an empty column list; SchemaParser fills the list in field
 * order, and a column's schema may itself be a record.
 */
package CalroLix;

import java.util.ArrayList;

/**
 * The schema of a record: its columns in order.
 */
public class RowSetMetadata extends Schema {

  public ArrayList<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

  public RowSetMetadata() {
    super(JavaTypes.Record);
  }
}
