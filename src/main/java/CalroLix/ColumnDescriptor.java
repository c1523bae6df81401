/*
 * Keeps the name and schema, and copies the logical type, precision and scale from the chosen
 * schema once, at construction.
 */
package CalroLix;

/**
 * A column of a record. Its logical type, precision and scale are those of its schema, or of the
 * first branch of a union that is not null.
 */
public class ColumnDescriptor {

  public final String name;
  public final Schema schema;
  public final LogicalType logicalType;
  public final int precision;
  public final int scale;

  public ColumnDescriptor(String name, Schema schema) {
    this.name = name;
    this.schema = schema;
    Schema value = schema;
    // value starts as the schema and moves to the next branch while it is still a union or null;
    // for a union [null, decimal] it stops on decimal, and a schema without branches keeps itself.
    for (int i = 0; schema.branches != null && i < schema.branches.length; i++)
      if (value.type == JavaTypes.Union || value.type == JavaTypes.Null)
        value = schema.branches[i];
    this.logicalType = value.logicalType;
    this.precision = value.precision;
    this.scale = value.scale;
  }
}
