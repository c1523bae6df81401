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
 * Writes an Avro container file whose record has a nullable field per column; the column's type
 * name (as DriverUtils.typeName gives it) picks the field's type, and strings serve the rest.
 */
public class AvroFileBuilder {

	private final Schema schema;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public AvroFileBuilder(ColumnInfo[] columns) {
		List<Schema.Field> fields = new ArrayList<Schema.Field>();
		for (ColumnInfo column : columns) {
			Schema type = Schema.create(avroType(column.getTypeName()));
			fields.add(new Schema.Field(column.getName(),
					Schema.createUnion(Schema.create(Schema.Type.NULL), type), null, Schema.Field.NULL_DEFAULT_VALUE));
		}
		schema = Schema.createRecord(columns[0].getTable(), null, null, false, fields);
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

	/** Field i takes the value at mapping[i] of each record; -1 leaves it null. */
	public void write(Records records, int[] mapping) throws Exception {
		try (DataFileWriter<GenericRecord> writer = new DataFileWriter<GenericRecord>(
				new GenericDatumWriter<GenericRecord>(schema))) {
			writer.create(schema, out);
			for (Object[] row : records.getData()) {
				GenericRecord record = new GenericData.Record(schema);
				for (int i = 0; i < mapping.length; i++) {
					Object value = (mapping[i] < 0) ? null : row[mapping[i]];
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
