/*
 * Describes one value's type. Only the fields that match its kind are filled; the rest keep their
 * defaults: logicalType None, precision and scale 0, size -1, and symbols and branches null.
 */
package CalroLix;

/**
 * The schema of a value: its kind and logical type. A record is a RowSetMetadata, a map or an
 * array a MapsSchemaWrapper; a union keeps its branches, an enum its symbols, a fixed its size.
 */
public class Schema extends MetadataBase {

  public final JavaTypes type;
  public LogicalType logicalType = LogicalType.None;
  public int precision;
  public int scale;
  public int size = -1;
  public String[] symbols;
  public Schema[] branches;

  public Schema(JavaTypes type) {
    this.type = type;
  }
}
