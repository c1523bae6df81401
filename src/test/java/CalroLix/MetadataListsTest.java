/*
 * Tests lookup, filtering and sorting in TableMetadataList and ColumnMetadataList. The table
 * fixture holds c2.s.orders, a hidden c1.s.users with internal name t_usr, and c1.a.items, in that
 * order. Filter and sort change a list in place, so each check builds a fresh list.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MetadataListsTest {

  private static TableInfo table(String catalog, String schema, String name, boolean hidden,
      String internalName) {
    ConnectionProps attributes = new ConnectionProps();
    // The attribute is set only when a value is given, so only users carries an internal name.
    if (internalName != null)
      attributes.setAttribute("InternalTableName", internalName);
    return new TableInfo(catalog, schema, name, "TABLE", null, null, hidden, attributes);
  }

  private static TableMetadataList tables() {
    return new TableMetadataList(new TableInfo[] { table("c2", "s", "orders", false, null),
        table("c1", "s", "users", true, "t_usr"), table("c1", "a", "items", false, null) });
  }

  @Test
  void findsTablesAndAttributes() throws Exception {
    TableMetadataList list = tables();
    // The index is the table's position in the constructor array.
    assertEquals(1, list.findTableIndex("c1", "s", "users"));
    assertEquals(-1, list.findTableIndex("c1", "s", "nope"));
    assertEquals("items", list.getTable(2).getName());
    assertEquals("t_usr", list.getAttribute(1, "InternalTableName"));
    // Lookup by name ignores case, so USERS finds users.
    assertEquals("t_usr", list.getAttribute("USERS", "InternalTableName"));
    SqlException ex = assertThrows(SqlException.class, () -> list.getTable(3));
    assertEquals("Invalid table index [3].", ex.getMessage());
    ex = assertThrows(SqlException.class, () -> list.getAttribute("x", "TableType"));
    assertEquals("Invalid table name 'x'", ex.getMessage());
  }

  @Test
  void filtersTables() {
    TableMetadataList visible = tables();
    // FILTER_VISIBLE drops the hidden users table, leaving two.
    visible.filter(AbstractMetadataList.FILTER_VISIBLE, null, null);
    assertEquals(2, visible.size());
    assertEquals(-1, visible.findTableIndex("c1", "s", "users"));

    TableMetadataList byInternal = tables();
    // A TableName filter also matches the internal name, ignoring case, so T_USR keeps users even
    // though its shown name differs.
    byInternal.filter(AbstractMetadataList.FILTER_EQUALS, "T_USR", "TableName");
    assertEquals(1, byInternal.size());
    assertEquals("users", byInternal.getTables()[0].getName());

    TableMetadataList bySchema = tables();
    bySchema.filter(AbstractMetadataList.FILTER_EQUALS, "s", "SchemaName");
    assertEquals(2, bySchema.size());
  }

  @Test
  void sortsTablesByCatalogSchemaAndName() {
    TableMetadataList list = tables();
    // Sorting uses catalog, then schema, then name: c1.a.items, c1.s.users, c2.s.orders, so
    // catalog outweighs name.
    list.sort();
    TableInfo[] sorted = list.getTables();
    assertEquals("items", sorted[0].getName());
    assertEquals("users", sorted[1].getName());
    assertEquals("orders", sorted[2].getName());
  }

  private static ColumnInfo column(String table, String name) {
    return new ColumnInfo(0, "c", "s", table, null, name, "VARCHAR", 12, 10, 10, 0, false, false,
        false, true, true, false, false, null, null, null);
  }

  @Test
  void columnAttributesAndSortOrder() throws Exception {
    ColumnMetadataList list = new ColumnMetadataList();
    list.add(column("t2", "a"));
    list.add(column("t1", "b"));
    list.add(column("t1", "a"));
    // Columns sort by table and then by column name.
    list.sort();
    ColumnInfo[] columns = list.getColumns();
    assertEquals("t1.a t1.b t2.a", columns[0].getTableName() + "." + columns[0].getColumnName()
        + " " + columns[1].getTableName() + "." + columns[1].getColumnName() + " "
        + columns[2].getTableName() + "." + columns[2].getColumnName());
    assertEquals("b", list.getAttribute(1, "ColumnName"));
    // Attribute names ignore case, and Other yields the column's table name.
    assertEquals("s", list.getAttribute(1, "schemaname"));
    assertEquals("t1", list.getAttribute(1, "Other"));
    // Index 5 is past the three columns and throws.
    assertThrows(SqlException.class, () -> list.getAttribute(5, "ColumnName"));
  }
}
