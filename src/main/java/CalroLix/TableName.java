/*
 * Holds a table name with optional catalog and schema qualifiers and joins them into the dotted
 * name that toString also returns.
 */
package CalroLix;

/**
 * A table's name with its catalog and schema, either of which may be empty.
 */
public class TableName {

  private final String catalog;
  private final String schema;
  private final String tableName;

  public TableName(String tableName) {
    // The one-argument form leaves catalog and schema null.
    this(null, null, tableName);
  }

  public TableName(String catalog, String schema, String tableName) {
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTableName() {
    return tableName;
  }

  /** catalog.schema.table, leaving out the empty parts. */
  public String getFullName() {
    // Each kept qualifier is followed by a dot and the table name closes the text, so no dot leads
    // or trails: catalog "c", schema "s" and table "t" give "c.s.t".
    StringBuilder name = new StringBuilder();
    for (String part : new String[] { catalog, schema }) {
      if (!StringUtils.isEmpty(part))
        name.append(part).append('.');
    }
    return name.append(tableName).toString();
  }

  @Override
  public String toString() {
    return getFullName();
  }
}
