/*
 * Gives the generic metadata list its column-specific behavior. The Object overrides for attribute
 * values, names and comparison cast each item to ColumnInfo and delegate to a typed helper. The
 * list always starts empty, and getColumns copies the current items into a new array.
 */
package CalroLix;

public class ColumnMetadataList extends AbstractMetadataList {

  public ColumnMetadataList() {
    super(new ColumnInfo[0]);
  }

  public ColumnInfo[] getColumns() throws Exception {
    return this.items.toArray(new ColumnInfo[this.items.size()]);
  }

  /**
   * Orders columns by catalog, then schema, then table name, then column name, and returns at the
   * first difference; a null column sorts before any non-null one, and two nulls compare equal.
   */
  public int compareColumns(ColumnInfo first, ColumnInfo second) {
    int result;
    if (first != null) {
      if (second != null) {
        if ((result = compareStrings(first.getCatalog(), second.getCatalog())) != 0)
          return result;
        if ((result = compareStrings(first.getSchema(), second.getSchema())) != 0)
          return result;
        if ((result = compareStrings(first.getTableName(), second.getTableName())) != 0)
          return result;
        result = compareStrings(first.getColumnName(), second.getColumnName());
      } else {
        result = 1;
      }
    } else if (second != null) {
      result = -1;
    } else {
      result = 0;
    }
    return result;
  }

  /**
   * Unrecognised attribute names fall back to the table name, not the column name.
   */
  protected String getColumnValue(ColumnInfo column, String attributeName) {
    if (StringUtils.equalsIgnoreCase("CatalogName", attributeName))
      return column.getCatalog();
    if (StringUtils.equalsIgnoreCase("SchemaName", attributeName))
      return column.getSchema();
    if (StringUtils.equalsIgnoreCase("TableName", attributeName))
      return column.getTableName();
    if (StringUtils.equalsIgnoreCase("ColumnName", attributeName))
      return column.getColumnName();
    else
      return column.getTableName();
  }

  /**
   * Always null, so getName yields null for every column.
   */
  protected String getFallbackValue(ColumnInfo column) {
    return null;
  }

  @Override
  protected String getAttributeValue(Object item, String attributeName) {
    return getColumnValue((ColumnInfo) item, attributeName);
  }

  @Override
  protected String getName(Object item) {
    return getFallbackValue((ColumnInfo) item);
  }

  @Override
  public int compare(Object first, Object second) {
    return compareColumns((ColumnInfo) first, (ColumnInfo) second);
  }
}
