/*
 * Tests AvroDataReader on Avro files built in memory with the Avro library, comparing each output
 * row's attributes as text. The tests cover the tables that different result builders produce and
 * show that every chunk size yields the same rows. They also check how logical types print, how
 * one block is collected, and that an unknown codec fails.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.apache.avro.file.CodecFactory;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.junit.jupiter.api.Test;

class AvroDecodingTest {

  /**
   * The schema is written with single quotes, and every use swaps them for double quotes before
   * parsing.
   */
  static final String ORDERS = "{'type':'record','name':'orders','fields':["
      + "{'name':'id','type':'int'},"
      + "{'name':'customer','type':{'type':'record','name':'c','fields':[{'name':'name','type':'string'}]}},"
      + "{'name':'total','type':{'type':'bytes','logicalType':'decimal','precision':10,'scale':2}},"
      + "{'name':'tags','type':{'type':'array','items':'string'}},"
      + "{'name':'items','type':{'type':'array','items':{'type':'record','name':'i','fields':["
      + "{'name':'sku','type':'string'},{'name':'qty','type':'int'}]}}}]}";

  /** An Avro file of the schema; records are given as field values in order, a sync after each. */
  static byte[] file(String schemaJson, String codec, Object[]... records) throws Exception {
    org.apache.avro.Schema schema = new org.apache.avro.Schema.Parser().parse(schemaJson.replace('\'', '"'));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataFileWriter<GenericRecord> writer = new DataFileWriter<>(new GenericDatumWriter<>(schema));
    // In these tests the codec string is "null", "deflate" or "snappy".
    writer.setCodec(CodecFactory.fromString(codec));
    writer.create(schema, out);
    for (Object[] values : records) {
      writer.append(record(schema, values));
      // Each sync closes the current block, so every record sits in a block of its own, ending in
      // the sync marker.
      writer.sync();
    }
    writer.close();
    return out.toByteArray();
  }

  static GenericRecord record(org.apache.avro.Schema schema, Object... values) {
    GenericRecord record = new GenericData.Record(schema);
    for (int i = 0; i < values.length; i++)
      record.put(i, values[i]);
    return record;
  }

  static byte[] orders(String codec) throws Exception {
    org.apache.avro.Schema s = new org.apache.avro.Schema.Parser().parse(ORDERS.replace('\'', '"'));
    org.apache.avro.Schema c = s.getField("customer").schema();
    org.apache.avro.Schema i = s.getField("items").schema().getElementType();
    Object[][] rows = new Object[2][];
    // Order n has id n, customer Cn, tags an, bn and cn, and two items: Sn0 with qty 1 and Sn1
    // with qty 2. Total's bytes hold the unscaled value 1234 times n, which scale 2 turns into
    // 12.34 and 24.68.
    for (int n = 1; n <= 2; n++)
      rows[n - 1] = new Object[] {n, record(c, "C" + n),
          ByteBuffer.wrap(BigInteger.valueOf(1234 * n).toByteArray()), Arrays.asList("a" + n, "b" + n, "c" + n),
          Arrays.asList(record(i, "S" + n + "0", 1), record(i, "S" + n + "1", 2))};
    return file(ORDERS, codec, rows);
  }

  static StatementContext context(List<ConnectionProps> rows) {
    StatementContext context = new StatementContext(new ConnectionProps());
    StateStore state = new StateStore();
    // The reader's state store carries a Metadata under "metadata", and the sink adds each output
    // row to the caller's list.
    state.put("metadata", new Metadata());
    context.put("statestore", state);
    context.setSink(new RowSink(rows::add));
    return context;
  }

  /** Feeds the file in chunks as AvroSchemaLoader does and gives the rows of the table. */
  static String read(ResultHandler builder, byte[] data, int chunk, String table) throws Exception {
    List<ConnectionProps> rows = new ArrayList<>();
    StatementContext context = context(rows);
    AvroDataReader reader = new AvroDataReader(builder);
    reader.setSourceName("orders");
    reader.setSourceKey(table);
    // While schemaRead is false, each chunk goes to readHeader, and a true result marks that chunk
    // as not downloaded. Once schemaRead is set, chunks go to processChunk, and the later ones
    // arrive with downloaded true.
    for (int offset = 0; offset < data.length; offset += chunk) {
      int length = Math.min(chunk, data.length - offset);
      boolean downloaded = true;
      if (!reader.schemaRead && reader.readHeader(data, offset, length))
        downloaded = false;
      if (reader.schemaRead)
        reader.processChunk(context, data, offset, length, downloaded);
    }
    StringBuilder text = new StringBuilder();
    for (ConnectionProps row : rows)
      text.append(row.getAttributes()).append('\n');
    return text.toString();
  }

  @Test
  void relationalGivesTopTableAndChildTable() throws Exception {
    byte[] data = orders("deflate");
    // The JSON builder flattens customer to customer.name, prints the decimal total and tags as a
    // JSON array, and leaves items out of the orders rows.
    assertEquals("{_id=1, id=1, customer.name=C1, total=12.34, tags=[\"a1\",\"b1\",\"c1\"]}\n"
        + "{_id=2, id=2, customer.name=C2, total=24.68, tags=[\"a2\",\"b2\",\"c2\"]}\n",
        read(new JsonResultBuilder(true, 0), data, data.length, "orders"));
    // Items form a child table whose rows get their own _id and point to their order through
    // orders:_id.
    assertEquals("{_id=1, orders:_id=1, sku=S10, qty=1}\n{_id=2, orders:_id=1, sku=S11, qty=2}\n"
        + "{_id=3, orders:_id=2, sku=S20, qty=1}\n{_id=4, orders:_id=2, sku=S21, qty=2}\n",
        read(new JsonResultBuilder(true, 0), data, data.length, "items"));
  }

  @Test
  void documentKeepsArraysInTheRow() throws Exception {
    byte[] data = orders("snappy");
    // With false, the document builder keeps customer and items as JSON in the first row.
    assertEquals("{_id=1, id=1, customer={\"name\":\"C1\"}, total=12.34, tags=[\"a1\",\"b1\",\"c1\"], "
        + "items=[{\"sku\":\"S10\",\"qty\":1},{\"sku\":\"S11\",\"qty\":2}]}\n",
        read(new DocumentResultBuilder(false, 0), data, data.length, "orders").split("(?<=\n)")[0]);
    // With true and 2, the second row adds dotted and indexed columns beside the JSON arrays, and
    // only tags.0 and tags.1 appear for the three tags.
    assertEquals("{_id=2, id=2, customer.name=C2, total=24.68, tags.0=a2, tags.1=b2, tags=[\"a2\",\"b2\",\"c2\"], "
        + "items.0.sku=S20, items.0.qty=1, items.1.sku=S21, items.1.qty=2, "
        + "items=[{\"sku\":\"S20\",\"qty\":1},{\"sku\":\"S21\",\"qty\":2}]}\n",
        read(new DocumentResultBuilder(true, 2), data, data.length, "orders").split("(?<=\n)")[1]);
  }

  @Test
  void flattenedDocumentsGiveARowPerElement() throws Exception {
    // A 100000-byte chunk covers the whole file; the base builder repeats the order's columns on
    // one row per item, giving four rows for two orders of two items.
    String rows = read(new ResultBuilder(true, 0), orders("null"), 100000, "orders");
    assertEquals(4, rows.split("\n").length);
    assertTrue(rows.startsWith("{_id=1, id=1, customer.name=C1, total=12.34, tags=[\"a1\",\"b1\",\"c1\"], "
        + "orders:_id=1, sku=S10, qty=1}\n{_id=1, id=1, customer.name=C1, total=12.34, "
        + "tags=[\"a1\",\"b1\",\"c1\"], orders:_id=1, sku=S11, qty=2}\n{_id=2, id=2,"), rows);
  }

  @Test
  void smallChunksGiveTheSameRows() throws Exception {
    // Every codec is read in chunks of 1 to 69 bytes and must match a one-chunk read, so the
    // header, blocks and sync markers get split at every point.
    for (String codec : new String[] {"null", "deflate", "snappy"}) {
      byte[] data = orders(codec);
      String whole = read(new JsonResultBuilder(true, 0), data, data.length, "items");
      for (int chunk = 1; chunk < 70; chunk++)
        assertEquals(whole, read(new JsonResultBuilder(true, 0), data, chunk, "items"), codec + " " + chunk);
    }
  }

  @Test
  void logicalTypesAndBytesAreFormatted() throws Exception {
    String schema = "{'type':'record','name':'t','fields':["
        + "{'name':'d','type':{'type':'int','logicalType':'date'}},"
        + "{'name':'tm','type':{'type':'int','logicalType':'time-millis'}},"
        + "{'name':'tu','type':{'type':'long','logicalType':'time-micros'}},"
        + "{'name':'ts','type':{'type':'long','logicalType':'timestamp-millis'}},"
        + "{'name':'tsu','type':{'type':'long','logicalType':'timestamp-micros'}},"
        + "{'name':'lts','type':{'type':'long','logicalType':'local-timestamp-micros'}},"
        + "{'name':'u','type':{'type':'string','logicalType':'uuid'}},"
        + "{'name':'dur','type':{'type':'fixed','name':'f','size':12,'logicalType':'duration'}},"
        + "{'name':'b','type':'bytes'},{'name':'n','type':['null','bytes']}]}";
    org.apache.avro.Schema fixed = new org.apache.avro.Schema.Parser()
        .parse(schema.replace('\'', '"')).getField("dur").schema();
    // The 12 little-endian bytes hold 14 months, 10 days and 3661000 milliseconds, which print as
    // P1Y2M1W3DT1H1M1S.
    byte[] duration = ByteBuffer.allocate(12).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .putInt(14).putInt(10).putInt(3661000).array();
    // Traced: d is 1 day; tm is 3723004 ms, which is 1 h 2 min 3 s 4 ms and prints as 1:2:3:4; tu
    // is the same in microseconds. ts is 86400000 ms, one day; tsu and lts are 1500 and 2000
    // microseconds, shown as .001 and .002; b prints as hex 01AB.
    Object[] values = {1, 3723004, 3723004000L, 86400000L, 1500L, 2000L,
        "0e8c6a4e-1f2d-4b7a-9c3e-5d6f7a8b9c0d", new GenericData.Fixed(fixed, duration),
        ByteBuffer.wrap(new byte[] {1, (byte) 0xAB}), null};
    JsonResultBuilder builder = new JsonResultBuilder(true, 0);
    // Three records are written, but the row limit of 2 stops output after two rows.
    builder.setRowLimit(2);
    String rows = read(builder, file(schema, "null", values, values, values), 100000, "orders");
    assertEquals("{_id=1, d=1970-01-02 00:00:00.0, tm=1:2:3:4, tu=1:2:3:4, ts=1970-01-02 00:00:00.0, "
        + "tsu=1970-01-01 00:00:00.001, lts=1970-01-01 00:00:00.002, u=0e8c6a4e-1f2d-4b7a-9c3e-5d6f7a8b9c0d, "
        + "dur=P1Y2M1W3DT1H1M1S, b=01AB, n=null}", rows.split("\n")[0]);
    assertEquals(2, rows.split("\n").length);
  }

  @Test
  void collectModeGivesTheColumnsOfTheFirstRow() throws Exception {
    byte[] data = orders("deflate");
    AvroDataReader reader = new AvroDataReader(new JsonResultBuilder(true, 0));
    reader.setSourceName("orders");
    reader.setSourceKey("items");
    assertTrue(reader.readHeader(data, 0, data.length));
    // For the items source, the collected block lists the columns with their types.
    assertTrue(reader.readNextBlock());
    assertEquals("[[_id, String, items], [orders:_id, String, items], [sku, String, items], [qty, Int, items]]",
        reader.blocks.toString());
    // The block and its sync marker are passed over, and a block waits for its sync marker.
    int next = reader.position;
    // Each block ends with the file's sync marker, so the 16 bytes before position equal the
    // file's last 16 bytes.
    assertArrayEquals(Arrays.copyOfRange(data, data.length - 16, data.length), Arrays.copyOfRange(data, next - 16, next));
    AvroDataReader waiting = new AvroDataReader(new JsonResultBuilder(true, 0));
    waiting.setSourceName("orders");
    waiting.setSourceKey("items");
    // One byte short of the marker, readNextBlock reports false; once the rest arrives, it gives
    // the same columns.
    assertTrue(waiting.readHeader(data, 0, next - 1));
    assertFalse(waiting.readNextBlock());
    assertTrue(waiting.readHeader(data, next - 1, data.length - next + 1));
    assertTrue(waiting.readNextBlock());
    assertEquals(reader.blocks.toString(), waiting.blocks.toString());
    // A block that compresses well is read whole.
    byte[] big = file("{'type':'record','name':'orders','fields':[{'name':'sku','type':'string'}]}", "snappy",
        new Object[] {"x".repeat(5000)});
    // The one 5000-character record is much larger than the snappy block that holds it.
    AvroDataReader whole = new AvroDataReader(new JsonResultBuilder(true, 0));
    whole.setSourceName("orders");
    whole.setSourceKey("orders");
    assertTrue(whole.readHeader(big, 0, big.length));
    assertTrue(whole.readNextBlock());
    assertEquals("[[_id, String, orders], [sku, String, orders]]", whole.blocks.toString());
  }

  @Test
  void unknownCodecIsRefused() throws Exception {
    byte[] data = orders("null");
    // ISO-8859-1 maps each byte to one char and back, and both codec names have four letters, so
    // the header keeps its length while only the codec value changes.
    String text = new String(data, StandardCharsets.ISO_8859_1).replace("avro.codec\bnull", "avro.codec\blzma");
    byte[] patched = text.getBytes(StandardCharsets.ISO_8859_1);
    AvroDataReader reader = new AvroDataReader(new JsonResultBuilder(true, 0));
    Exception error = assertThrows(Exception.class, () -> reader.readHeader(patched, 0, patched.length));
    // The reader refuses the codec with this message while it reads the header.
    assertEquals("The deflated codec 'lzma' is not supported.", error.getMessage());
  }
}
