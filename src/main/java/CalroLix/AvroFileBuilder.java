/*
 * Builds the Avro schema once in the constructor from the column names; write then streams every
 * row of a Records source into an in-memory container file, which toByteArray returns. The
 * fieldTree map links the schema to column indexes: recordSchema walks it to make the fields, and
 * record walks the schema and the same tree together to fill each GenericRecord. Each write call
 * creates a new container header in the same buffer, so one call per builder gives one file.
 */
package CalroLix;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;

/**
 * Writes an Avro container file whose record has a nullable field per column (a dotted column
 * a.b is field b of a nested record a), leaving out the row keys the reader generates (_id and
 * parent:_id); the column's type name (as DriverUtils.typeName gives it) picks the field's type,
 * and strings serve the rest.
 */
public class AvroFileBuilder {

	private final Schema schema;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/** Each field's column index, or the fields of its nested record (a column a.b is field b of record a). */
	private final Map<String, Object> fieldTree = new LinkedHashMap<String, Object>();
	/**
	 * Kept so recordSchema can read each column's type name by the index stored in fieldTree.
	 */
	private final ColumnInfo[] columns;

	@SuppressWarnings("unchecked")
	public AvroFileBuilder(ColumnInfo[] columns) {
		this.columns = columns;
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getName().equals("_id") || columns[i].getName().endsWith(":_id"))
				continue;
			// The name is split on dots, so "addr.city" makes a nested map "addr" that maps city
			// to column index i; LinkedHashMap keeps fields in first-seen column order.
			String[] path = columns[i].getName().split("\\.");
			Map<String, Object> node = fieldTree;
			for (int p = 0; p < path.length - 1; p++)
				node = (Map<String, Object>) node.computeIfAbsent(path[p], k -> new LinkedHashMap<String, Object>());
			node.put(path[path.length - 1], i);
		}
		// The table may be named by a file (a batch file starts with digits), so the record is not.
		schema = recordSchema(null, fieldTree);
	}

	/** A nested record is named by its path (a dotted name sets the namespace), so each name is unique. */
	@SuppressWarnings("unchecked")
	private Schema recordSchema(String path, Map<String, Object> tree) {
		List<Schema.Field> fields = new ArrayList<Schema.Field>();
		for (Map.Entry<String, Object> entry : tree.entrySet()) {
			if (entry.getValue() instanceof Map) {
				// Child paths join with dots, so the record for a.b is named "a.b" (namespace a),
				// which keeps nested record names distinct.
				String child = (path == null) ? entry.getKey() : path + "." + entry.getKey();
				fields.add(new Schema.Field(entry.getKey(), recordSchema(child, (Map<String, Object>) entry.getValue())));
				continue;
			}
			// Only the type name decides the Avro type; size, precision and scale are not
			// consulted.
			Schema type = Schema.create(avroType(columns[(Integer) entry.getValue()].getTypeName()));
			fields.add(new Schema.Field(entry.getKey(),
					Schema.createUnion(Schema.create(Schema.Type.NULL), type), null, Schema.Field.NULL_DEFAULT_VALUE));
		}
		return Schema.createRecord(path == null ? "row" : path, null, null, false, fields);
	}

	private static Schema.Type avroType(String typeName) {
		// String.valueOf turns a null type name into "null", which falls through to STRING, as
		// does any unknown name such as "date".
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
		// Closing the writer flushes the last block into out, so toByteArray is complete only
		// after write returns; closing a ByteArrayOutputStream leaves its bytes readable.
		try (DataFileWriter<GenericRecord> writer = new DataFileWriter<GenericRecord>(
				new GenericDatumWriter<GenericRecord>(schema))) {
			writer.create(schema, out);
			for (Object[] row : records.getData())
				writer.append(record(schema, fieldTree, row, mapping));
		}
	}

	@SuppressWarnings("unchecked")
	private GenericRecord record(Schema schema, Map<String, Object> tree, Object[] row, int[] mapping) {
		GenericRecord record = new GenericData.Record(schema);
		for (Schema.Field field : schema.getFields()) {
			Object node = tree.get(field.name());
			if (node instanceof Map) {
				record.put(field.pos(), record(field.schema(), (Map<String, Object>) node, row, mapping));
				continue;
			}
			// mapping is indexed by the column index stored in the tree, not by the field
			// position; any negative entry gives null.
			int from = mapping[(Integer) node];
			Object value = (from < 0) ? null : row[from];
			// Values are parsed from their toString, so "12" in a long column becomes 12L; text
			// that does not parse throws NumberFormatException and ends write.
			record.put(field.pos(), (value == null) ? null : convert(value.toString(), field));
		}
		return record;
	}

	private static Object convert(String value, Schema.Field field) {
		// Index 1 is the non-null branch of the union made in recordSchema.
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
