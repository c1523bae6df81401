package CalroLix;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;

/**
 * Writes an Avro container file whose record has a nullable field per column, leaving out the
 * row keys the reader generates (_id and parent:_id); the column's type name (as
 * DriverUtils.typeName gives it) picks the field's type, and strings serve the rest.
 */
public class AvroFileBuilder {

	private final Schema schema;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/** The column each field is written from. */
	private final List<Integer> columnIndexes = new ArrayList<Integer>();

	public AvroFileBuilder(ColumnInfo[] columns) {
		List<Schema.Field> fields = new ArrayList<Schema.Field>();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getName().equals("_id") || columns[i].getName().endsWith(":_id"))
				continue;
			Schema type = Schema.create(avroType(columns[i].getTypeName()));
			fields.add(new Schema.Field(columns[i].getName(),
					Schema.createUnion(Schema.create(Schema.Type.NULL), type), null, Schema.Field.NULL_DEFAULT_VALUE));
			columnIndexes.add(i);
		}
		// The table may be named by a file (a batch file starts with digits), so the record is not.
		schema = Schema.createRecord("row", null, null, false, fields);
	}

	private static Schema.Type avroType(String typeName) {
		switch (String.valueOf(typeName).toLowerCase()) {
		case "long": return Schema.Type.LONG;
		case "int": return Schema.Type.INT;
		case "double": return Schema.Type.DOUBLE;
		case "float": return Schema.Type.FLOAT;
		case "boolean": return Schema.Type.BOOLEAN;
		default: return Schema.Type.STRING;
		}
	}

	/** The field of column c takes the value at mapping[c] of each record; -1 leaves it null. */
	public void write(Records records, int[] mapping) throws Exception {
		try (DataFileWriter<GenericRecord> writer = new DataFileWriter<GenericRecord>(
				new GenericDatumWriter<GenericRecord>(schema))) {
			writer.create(schema, out);
			for (Object[] row : records.getData()) {
				GenericRecord record = new GenericData.Record(schema);
				for (int i = 0; i < columnIndexes.size(); i++) {
					int from = mapping[columnIndexes.get(i)];
					Object value = (from < 0) ? null : row[from];
					record.put(i, (value == null) ? null : convert(value.toString(), schema.getFields().get(i)));
				}
				writer.append(record);
			}
		}
	}

	private static Object convert(String value, Schema.Field field) {
		switch (field.schema().getTypes().get(1).getType()) {
		case LONG: return Long.valueOf(value);
		case INT: return Integer.valueOf(value);
		case DOUBLE: return Double.valueOf(value);
		case FLOAT: return Float.valueOf(value);
		case BOOLEAN: return Boolean.valueOf(value);
		default: return value;
		}
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
