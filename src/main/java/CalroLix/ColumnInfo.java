/*
 * An immutable description of one column as a table listing reports it, filled once through the
 * constructor and read through getters. Connection.getColumns makes one for each column found in a
 * file, with the ordinal counting from 1 and the JDBC code from DriverUtils.sqlTypeCode.
 * AvroFileBuilder reads getName and getTypeName to shape its schema.
 */
package CalroLix;

/**
 * A column of a table listing: where it is, its name, SQL type (java.sql.Types) and size.
 */
public class ColumnInfo {

  /**
   * Position of the column in its table; Connection.getColumns counts it from 1.
   */
  private final int ordinal;
  private final String catalog;
  private final String schema;
  private final String tableName;
  private final String alias;
  private final String name;
  private final String typeName;
  /**
   * A java.sql.Types code, which the caller derives from typeName.
   */
  private final int dataType;
  private final int columnSize;
  private final int precision;
  private final int scale;
  private final boolean key;
  private final boolean autoIncrement;
  private final boolean readOnly;
  private final boolean nullable;
  private final boolean searchable;
  private final boolean caseSensitive;
  private final boolean hidden;
  private final String defaultValue;
  private final String description;
  private final String other;

  /**
   * The arguments follow the field order; Connection.getColumns passes 0 for size, precision and
   * scale, and true for nullable and searchable.
   */
  public ColumnInfo(int ordinal, String catalog, String schema, String tableName, String alias,
      String name, String typeName, int dataType, int columnSize, int precision, int scale,
      boolean key, boolean autoIncrement, boolean readOnly, boolean nullable, boolean searchable,
      boolean caseSensitive, boolean hidden, String defaultValue, String description, String other) {
    this.ordinal = ordinal;
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = tableName;
    this.alias = alias;
    this.name = name;
    this.typeName = typeName;
    this.dataType = dataType;
    this.columnSize = columnSize;
    this.precision = precision;
    this.scale = scale;
    this.key = key;
    this.autoIncrement = autoIncrement;
    this.readOnly = readOnly;
    this.nullable = nullable;
    this.searchable = searchable;
    this.caseSensitive = caseSensitive;
    this.hidden = hidden;
    this.defaultValue = defaultValue;
    this.description = description;
    this.other = other;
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

  /**
   * Returns the same value as getTableName.
   */
  public String getTable() {
    return tableName;
  }

  /**
   * Returns the same value as getName.
   */
  public String getColumnName() {
    return name;
  }

  public String getName() {
    return name;
  }

  /**
   * The driver's type name, which AvroFileBuilder maps to an Avro type, such as "long" to LONG.
   */
  public String getTypeName() {
    return typeName;
  }

  public int getDataType() {
    return dataType;
  }

  public int getColumnSize() {
    return columnSize;
  }
}
