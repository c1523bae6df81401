/*
 * Gives the generic metadata list its table-specific behavior. The Object overrides cast to
 * TableInfo and delegate to typed versions, and the throw hooks supply table-specific messages.
 * Tables are identified by catalog, schema and name, which drive both ordering and lookup.
 */
package CalroLix;

public class TableMetadataList extends AbstractMetadataList {

  public TableMetadataList(TableInfo[] tables) {
    super(tables);
  }

  public TableMetadataList() {
    super(new TableInfo[0]);
  }

  public TableInfo getTable(int index) throws SqlException {
    return (TableInfo) getItem(index);
  }

  public TableInfo[] getTables() {
    return this.items.toArray(new TableInfo[this.items.size()]);
  }

  /**
   * Linear search that builds a probe table holding only catalog, schema and name and compares it
   * with each entry through compareTables; entries whose lookup throws are skipped, and -1 means
   * no match.
   */
  public int findTableIndex(String catalog, String schema, String tableName) {
    int count = size();
    TableInfo key = new TableInfo(catalog, schema, tableName, null, null,
        null, false, null);
    for (int j = 0; j < count; j++) {
      try {
        if (compareTables(key, getTable(j)) == 0)
          return j;
      } catch (Exception ignored) {
      }
    }
    return -1;
  }

  /**
   * Reads the attribute from the table itself rather than through getAttributeValue, so the name
   * fallback there does not apply.
   */
  @Override
  public String getAttribute(int index, String attributeName) throws SqlException {
    TableInfo table = (TableInfo) getItem(index);
    return table.getAttribute(attributeName);
  }

  @Override
  public String getAttribute(String tableName, String attributeName) throws SqlException {
    TableInfo table = (TableInfo) findItem(tableName);
    return table.getAttribute(attributeName);
  }

  /**
   * Orders by catalog, then schema, then name, and returns at the first difference; a null table
   * sorts before any non-null one, and two nulls compare equal.
   */
  public int compareTables(TableInfo first, TableInfo second) {
    int result;
    if (first != null) {
      if (second != null) {
        if ((result = compareStrings(first.getCatalog(), second.getCatalog())) != 0)
          return result;
        if ((result = compareStrings(first.getSchema(), second.getSchema())) != 0)
          return result;
        result = compareStrings(first.getName(), second.getName());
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

  protected String getTableName(TableInfo table) {
    return table.getName();
  }

  /**
   * Unknown attribute names fall back to the table name; InternalTableName comes from the table's
   * own attributes.
   */
  protected String getAttributeValue(TableInfo table, String attributeName) {
    if (StringUtils.equalsIgnoreCase("CatalogName", attributeName))
      return table.getCatalog();
    if (StringUtils.equalsIgnoreCase("SchemaName", attributeName))
      return table.getSchema();
    if (StringUtils.equalsIgnoreCase("TableName", attributeName))
      return table.getName();
    if (StringUtils.equalsIgnoreCase("InternalTableName", attributeName))
      return table.getAttribute("InternalTableName");
    if (StringUtils.equalsIgnoreCase("TableType", attributeName))
      return table.getType();
    else
      return table.getName();
  }

  /**
   * Filter type 1001 ignores the value and keeps only tables that are not hidden. A TableName
   * filter also accepts a table whose non-empty InternalTableName matches, before falling back to
   * the base check.
   */
  protected boolean matchesFilter(TableInfo table, int filterType, String filterValue,
      String attributeName) {
    if (filterType == 1001)
      return !table.isHidden();
    if ((attributeName != null) && (attributeName.equals("TableName"))) {
      // a table also matches by its internal name when it has one
      String internalName = table.getAttribute("InternalTableName");
      if ((internalName != null) && (internalName.length() > 0)
          && (super.matchesFilter(table, filterType, filterValue, "InternalTableName")))
        return true;
    }
    return super.matchesFilter(table, filterType, filterValue, attributeName);
  }

  @Override
  protected void throwIndexError(int index) throws SqlException {
    throw new SqlException("SqlException",
        StringUtils.format("Invalid table index [{0}].", Integer.valueOf(index)));
  }

  @Override
  protected void throwNameError(String tableName) throws SqlException {
    throw new SqlException("SqlException",
        StringUtils.format("Invalid table name '{0}'", new Object[] { tableName }));
  }

  @Override
  protected boolean matchesFilter(Object item, int filterType, String filterValue,
      String attributeName) {
    return matchesFilter((TableInfo) item, filterType, filterValue, attributeName);
  }

  @Override
  protected String getAttributeValue(Object item, String attributeName) {
    return getAttributeValue((TableInfo) item, attributeName);
  }

  @Override
  protected String getName(Object item) {
    return getTableName((TableInfo) item);
  }

  @Override
  public int compare(Object first, Object second) {
    return compareTables((TableInfo) first, (TableInfo) second);
  }
}
