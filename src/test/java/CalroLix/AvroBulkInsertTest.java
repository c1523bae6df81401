/*
 * Tests the Avro bulk insert procedure end to end. Each test writes Avro files into a temporary
 * folder and connects to it with an InsertMode setting. It then fills the temp table orders@temp,
 * runs the procedure into a target table and checks the files on disk and what reading them back
 * gives.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.apache.avro.Schema;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AvroBulkInsertTest {

  @TempDir
  File dir;

  /**
   * Each call writes a fresh orders.avro from AvroTablesTest's schema and rows before connecting.
   */
  Connection connect(String more) throws Exception {
    AvroTablesTest.write(new File(dir, "orders.avro"), AvroTablesTest.ORDERS, AvroTablesTest.orders(1, 1));
    return AvroTablesTest.connect(dir.getPath(), more);
  }

  static void insert(Connection c, String target) throws Exception {
    StatementContext context = new StatementContext(new ConnectionProps());
    context.put("connection", c);
    // The procedure takes its rows from orders@temp and writes them to target.
    context.put("query", new QueryInfo(target, "orders@temp"));
    new AvroBulkInsertProcedure().execute(context);
  }

  @Test
  void batchInsertWritesNewFileReadBack() throws Exception {
    Connection c = connect("InsertMode=batch;PathSeparator=-");
    // The temp columns NAME and Id differ in case from the file's name and id, and extra has no
    // column in the file.
    Records temp = c.getDataReader().createTable("orders@temp", "NAME", "Id", "extra");
    temp.add("x", 7, "dropped");
    temp.add("y", 8, null);
    insert(c, "orders");
    insert(c, "orders");
    // The first log entry records a file-write permission check.
    assertTrue(c.getLog().get(0).contains("Permission diskio:FileWrite"));
    String[] files = dir.list();
    Arrays.sort(files);
    // Batch mode leaves orders.avro alone and adds one file per insert. Digits sort before
    // letters, so the two new files come first; each name is a 17-digit prefix, the separator, the
    // table and a count of 0, then 1.
    assertEquals(3, files.length);
    assertTrue(files[0].matches("\\d{17}-orders-0\\.avro"), files[0]);
    assertTrue(files[1].matches("\\d{17}-orders-1\\.avro"), files[1]);
    String table = files[0].replace(".avro", "");
    OperationContext read = AvroTablesTest.page(c, new StateStore(), null, table, null);
    // Columns match regardless of case and extra is dropped, so the read gives only _id, id and
    // name.
    assertEquals(List.of("7", "8"), AvroTablesTest.ids(read));
    assertEquals("x", read.getOutputs().get(0).getAttribute("name"));
    assertNull(read.getOutputs().get(0).getAttribute("extra"));
    assertEquals(List.of("_id", "id", "name"), List.copyOf(read.getOutputs().get(0).getAttributes().keySet()));
    // Inserting into a batch file's own table adds another file rather than writing into that one.
    insert(c, table);
    assertEquals(4, dir.list().length);
  }

  @Test
  void missingColumnIsNullAndOverwriteReplacesFile() throws Exception {
    Connection c = connect("InsertMode=overwrite");
    c.getDataReader().createTable("orders@temp", "id").add(5L);
    insert(c, "orders");
    // Overwrite replaces orders.avro, so only one file remains and it holds just the inserted row.
    assertEquals(1, dir.list().length);
    OperationContext read = AvroTablesTest.page(c, new StateStore(), null, "orders", null);
    assertEquals(List.of("5"), AvroTablesTest.ids(read));
    // The name column, missing from the temp table, is read back as null.
    assertNull(read.getOutputs().get(0).getAttribute("name"));
  }

  @Test
  void nestedColumnsAreWrittenAsNestedRecords() throws Exception {
    File people = new File(dir, "people.avro");
    String json = "{\"type\":\"record\",\"name\":\"people\",\"fields\":[{\"name\":\"id\",\"type\":\"int\"},"
        + "{\"name\":\"name\",\"type\":{\"type\":\"record\",\"name\":\"n\",\"fields\":[{\"name\":\"first\",\"type\":\"string\"},"
        + "{\"name\":\"last\",\"type\":\"string\"}]}},{\"name\":\"score\",\"type\":\"double\"}]}";
    GenericRecord name = new GenericData.Record(new Schema.Parser().parse(json).getField("name").schema());
    name.put(0, "Old");
    name.put(1, "One");
    AvroTablesTest.write(people, json, new Object[] { 1, name, 0.5 });
    Connection c = AvroTablesTest.connect(dir.getPath(), "InsertMode=overwrite");
    // Dotted temp column names fill the fields of the nested name record.
    Records temp = c.getDataReader().createTable("orders@temp", "id", "name.first", "name.last", "score");
    temp.add(5, "Ann", "Lee", 1.5);
    temp.add(6, "Bo", null, 2.25);
    insert(c, "people");
    // Avro's own reader checks the file as written, including the null last name.
    try (DataFileReader<GenericRecord> reader = new DataFileReader<>(people, new GenericDatumReader<GenericRecord>())) {
      assertEquals("{\"id\": 5, \"name\": {\"first\": \"Ann\", \"last\": \"Lee\"}, \"score\": 1.5}", reader.next().toString());
      assertEquals("{\"id\": 6, \"name\": {\"first\": \"Bo\", \"last\": null}, \"score\": 2.25}", reader.next().toString());
    }
    OperationContext read = AvroTablesTest.page(c, new StateStore(), null, "people", null);
    // Reading through the connection flattens the nested record back into dotted columns and
    // numbers the rows from 1 in _id.
    assertEquals("{_id=1, id=5, name.first=Ann, name.last=Lee, score=1.5}", read.getOutputs().get(0).getAttributes().toString());
    assertEquals("{_id=2, id=6, name.first=Bo, name.last=null, score=2.25}", read.getOutputs().get(1).getAttributes().toString());
  }

  @Test
  void errors() throws Exception {
    Connection c = connect("InsertMode=create");
    c.getDataReader().createTable("orders@temp", "id");
    // Create mode refuses an empty temp table, an existing target file and an unknown target
    // table, each with its own message.
    assertEquals("No values to perform the Bulk Insert.",
        assertThrows(SqlException.class, () -> insert(c, "orders")).getMessage());
    c.getDataReader().createTable("orders@temp", "id").add(1L);
    assertTrue(assertThrows(SqlException.class, () -> insert(c, "orders")).getMessage()
        .startsWith("Directory specified in URI already contains an avro file with name: orders. "));
    assertEquals("No table found with name: orders Use CREATE TABLE command to create a table first.",
        assertThrows(SqlException.class, () -> insert(c, "missing")).getMessage());
  }
}
