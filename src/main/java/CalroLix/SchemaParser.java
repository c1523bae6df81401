/*
 * Converts a parsed Avro schema recursively into the driver's Schema objects. Records become
 * RowSetMetadata with one column for each field, and maps and arrays wrap the schema of their
 * values or elements. Unions keep every branch, enums become strings with their symbols, and
 * primitives and fixed map to a JavaTypes kind that may carry a logical type.
 */
package CalroLix;

import org.apache.avro.LogicalTypes;

/**
 * Reads an Avro JSON schema into the driver's Schema.
 */
public class SchemaParser {

  public Schema parse(String json) {
    return convert(new org.apache.avro.Schema.Parser().parse(json));
  }

  private Schema convert(org.apache.avro.Schema avro) {
    Schema schema;
    switch (avro.getType()) {
      case RECORD:
        RowSetMetadata record = new RowSetMetadata();
        for (org.apache.avro.Schema.Field field : avro.getFields())
          record.columns.add(new ColumnDescriptor(field.name(), convert(field.schema())));
        return record;
      case MAP:
        // Only the value schema is kept, because Avro map keys are always strings.
        return new MapsSchemaWrapper(convert(avro.getValueType()));
      case ARRAY:
        return new MapsSchemaWrapper(JavaTypes.Array, convert(avro.getElementType()));
      case UNION:
        schema = new Schema(JavaTypes.Union);
        // Branch order follows the Avro union, so a union [null, string] gives a Null branch and
        // then a CString branch.
        schema.branches = avro.getTypes().stream().map(this::convert).toArray(Schema[]::new);
        return schema;
      case ENUM:
        // Enums are read as strings, with their allowed symbols kept alongside.
        schema = new Schema(JavaTypes.CString);
        schema.symbols = avro.getEnumSymbols().toArray(new String[0]);
        return schema;
      case FIXED:
        schema = new Schema(JavaTypes.Bytes);
        schema.size = avro.getFixedSize();
        // Breaks instead of returning so that the logical type code below applies to fixed as
        // well.
        break;
      case BOOLEAN:
        schema = new Schema(JavaTypes.Boolean);
        break;
      case INT:
        schema = new Schema(JavaTypes.Int);
        break;
      case LONG:
        schema = new Schema(JavaTypes.CLong);
        break;
      case FLOAT:
        schema = new Schema(JavaTypes.CFloat);
        break;
      case DOUBLE:
        schema = new Schema(JavaTypes.Double);
        break;
      case BYTES:
        schema = new Schema(JavaTypes.Bytes);
        break;
      case STRING:
        schema = new Schema(JavaTypes.CString);
        break;
      default:
        // Avro null becomes a Null schema and gets no logical type.
        return new Schema(JavaTypes.Null);
    }
    // Only primitives and fixed reach this point; records, maps, arrays, unions and enums return
    // above without a logical type. The logicalType property is passed as read, and it is null
    // when the schema has none.
    schema.logicalType = LogicalType.forName(avro.getProp("logicalType"));
    // Example: bytes with logical type decimal, precision 10 and scale 2 end with precision 10 and
    // scale 2. Other logical types leave both at 0.
    if (avro.getLogicalType() instanceof LogicalTypes.Decimal decimal) {
      schema.precision = decimal.getPrecision();
      schema.scale = decimal.getScale();
    }
    return schema;
  }
}
