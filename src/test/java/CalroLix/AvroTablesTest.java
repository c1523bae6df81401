/*
 * Exercises the Avro connection end to end: it writes Avro files into a temporary folder, opens a
 * Connection whose URI names a folder, a single file or an HTTP address, and checks the tables,
 * columns and rows it reports. Rows are read one page per call through PagedResultProcessor. The
 * token from each page's PageProvider goes into the next call together with the same StateStore,
 * so paging depends on reusing that store and passing tokens in order. Options such as PageSize,
 * AggregateFiles, DataModel and the download-folder settings are passed as a semicolon-separated
 * property string.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AvroTablesTest {

  /**
   * Record schema with a long id and a string name; other tests derive new tables from it by text
   * replacement, such as renaming the record or its second field.
   */
  static final String ORDERS = "{\"type\":\"record\",\"name\":\"orders\",\"fields\":["
      + "{\"name\":\"id\",\"type\":\"long\"},{\"name\":\"name\",\"type\":\"string\"}]}";

  @TempDir
  File dir;

  /**
   * Values are put by field position, so each Object[] must follow the schema's field order and
   * types. Closing the writer through try-with-resources finishes the file before any connection
   * reads it.
   */
  static void write(File file, String schemaJson, Object[]... rows) throws Exception {
    org.apache.avro.Schema schema = new org.apache.avro.Schema.Parser().parse(schemaJson);
    try (DataFileWriter<GenericRecord> writer = new DataFileWriter<>(new GenericDatumWriter<GenericRecord>(schema))) {
      writer.create(schema, file);
      for (Object[] row : rows) {
        GenericRecord record = new GenericData.Record(schema);
        for (int i = 0; i < row.length; i++)
          record.put(i, row[i]);
        writer.append(record);
      }
    }
  }

  /**
   * Builds rows with inclusive bounds; orders(3, 4) gives {3L, "n3"} and {4L, "n4"}. The cast to
   * long is needed because the schema's id field is a long.
   */
  static Object[][] orders(int from, int to) {
    Object[][] rows = new Object[to - from + 1][];
    for (int i = from; i <= to; i++)
      rows[i - from] = new Object[] { (long) i, "n" + i };
    return rows;
  }

  /**
   * The extra settings are parsed first and URI is set afterwards, so a URI given inside more
   * would be overwritten.
   */
  static Connection connect(String uri, String more) {
    ConnectionProps props = new ConnectionProps(more);
    props.setAttribute("URI", uri);
    return new Connection(props);
  }

  /** One call of PagedResultProcessor; the context gives its rows and next page. */
  static OperationContext page(Connection c, StateStore state, QueryInfo query, String table, String token)
      throws Exception {
    // The table name goes in one property set and the continuation token in another under
    // rows@next; a null token reads the first page.
    OperationContext context = new OperationContext(c, state, query, new ConnectionProps("table=" + table),
        new ConnectionProps(token == null ? "" : "rows@next=" + token));
    new PagedResultProcessor().process(context);
    return context;
  }

  /**
   * Returns null once no page follows, which the paging loops use as their stop signal.
   */
  static String next(OperationContext context) {
    return ((PageProvider) context.getAttribute("pageprovider")).getNextPage();
  }

  /**
   * Values come back as strings, so a long id 1 is compared as "1".
   */
  static List<String> ids(OperationContext context) {
    List<String> ids = new ArrayList<>();
    for (ConnectionProps row : context.getOutputs())
      ids.add(row.getAttribute("id"));
    return ids;
  }

  @Test
  void tablesAndColumnsOfFolderAndFile() throws Exception {
    write(new File(dir, "orders.avro"), ORDERS, orders(1, 2));
    write(new File(dir, "items.avro"), ORDERS.replace("orders", "items"), orders(1, 1));
    Files.writeString(new File(dir, "notes.txt").toPath(), "not avro");
    Connection c = connect(dir.getPath(), "");
    // Only the two .avro files become tables, in name order, so items comes before orders and
    // notes.txt is ignored.
    TableInfo[] tables = c.getTables(null, null, null);
    assertEquals(2, tables.length);
    assertEquals("items", tables[0].getName());
    assertEquals("orders", tables[1].getName());
    // Going through File on both sides makes the comparison independent of how the other:uri
    // attribute writes its path.
    assertEquals(new File(dir, "orders.avro").getPath(), new File(tables[1].getAttribute("other:uri")).getPath());
    List<String> columns = new ArrayList<>();
    for (ColumnInfo column : c.getColumns(null, null, "orders")) {
      columns.add(column.getName() + ":" + column.getTypeName() + ":" + column.getTable());
    }
    assertTrue(columns.containsAll(List.of("id:Long:orders", "name:String:orders")), columns.toString());
    // A URI naming one file yields just that file's table.
    assertEquals(1, connect(dir + "/orders.avro", "").getTables(null, null, null).length);
    // With IncludeFiles=csv no Avro file is matched, so the folder yields no tables.
    assertEquals(0, connect(dir.getPath(), "IncludeFiles=csv").getTables(null, null, null).length);
  }

  @Test
  void pagesOfTwoRows() throws Exception {
    write(new File(dir, "orders.avro"), ORDERS, orders(1, 5));
    Connection c = connect(dir.getPath(), "PageSize=2");
    StateStore state = new StateStore();
    // Five rows at two per page give pages 1–2, 3–4 and 5; the same StateStore must be passed to
    // every call.
    OperationContext first = page(c, state, null, "orders", null);
    assertEquals(List.of("1", "2"), ids(first));
    assertEquals("n1", first.getOutputs().get(0).getAttribute("name"));
    OperationContext second = page(c, state, null, "orders", next(first));
    assertEquals(List.of("3", "4"), ids(second));
    OperationContext third = page(c, state, null, "orders", next(second));
    assertEquals(List.of("5"), ids(third));
    assertNull(next(third));
  }

  @Test
  void aggregatedFilesSkipOtherColumnsAndStopAtLimit() throws Exception {
    write(new File(dir, "a.avro"), ORDERS, orders(1, 2));
    write(new File(dir, "b.avro"), ORDERS, orders(3, 4));
    // c.avro renames the name field to other, so its columns differ from those of a.avro and
    // b.avro.
    write(new File(dir, "c.avro"), ORDERS.replace("\"name\",", "\"other\","), orders(5, 5));
    // AggregateFiles merges all files in the folder into one table named after the folder.
    Connection c = connect(dir.getPath(), "AggregateFiles=true");
    TableInfo[] tables = c.getTables(null, null, null);
    assertEquals(1, tables.length);
    assertEquals(dir.getName(), tables[0].getName());
    assertEquals(List.of("1", "2", "3", "4"), ids(page(c, new StateStore(), null, dir.getName(), null)));
    // The file with a different column set is skipped and logged instead of failing the whole
    // read.
    assertTrue(c.getLog().toString().contains("Skipped parsing table: '\"c\"'"));
    // QueryInfo(3) caps the result at three rows, so reading stops partway through b.avro.
    assertEquals(List.of("1", "2", "3"), ids(page(c, new StateStore(), new QueryInfo(3), dir.getName(), null)));
  }

  @Test
  void aggregatedPagesGoOnAcrossFiles() throws Exception {
    write(new File(dir, "a.avro"), ORDERS, orders(1, 3));
    write(new File(dir, "b.avro"), ORDERS, orders(4, 6));
    Connection c = connect(dir.getPath(), "AggregateFiles=true;PageSize=2");
    StateStore state = new StateStore();
    List<String> rows = new ArrayList<>();
    String token = null;
    // Two files of three rows read two rows at a time give pages 1–2, 3–4 and 5–6, so the middle
    // page spans both files. The loop checks that paging carries on across the file boundary with
    // no row lost or repeated.
    do {
      OperationContext context = page(c, state, null, dir.getName(), token);
      rows.addAll(ids(context));
      token = next(context);
    } while (token != null);
    assertEquals(List.of("1", "2", "3", "4", "5", "6"), rows);
  }

  @Test
  void fileOverHttpIsDownloadedAndRemoved() throws Exception {
    File data = new File(dir, "orders.avro");
    write(data, ORDERS, orders(1, 3));
    File temp = new File(dir, "tmp");
    temp.mkdir();
    // Port 0 lets the system pick a free port, and the handler serves the Avro file's bytes at a
    // single path.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/data/orders.avro", exchange -> {
      byte[] body = Files.readAllBytes(data.toPath());
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data/orders.avro";
      // TemporaryLocalFolder names where the downloaded copy is placed.
      Connection c = connect(url, "TemporaryLocalFolder=" + temp);
      assertEquals("orders", c.getTables(null, null, null)[0].getName());
      assertEquals(List.of("1", "2", "3"), ids(page(c, new StateStore(), null, "orders", null)));
      // By default the downloaded copy is deleted once it has been read.
      assertEquals(0, temp.list().length);
      Connection keep = connect(url, "DeleteDownloadedFiles=false;TemporaryLocalFolder=" + temp);
      assertEquals(List.of("1", "2", "3"), ids(page(keep, new StateStore(), null, "orders", null)));
      // With DeleteDownloadedFiles=false, the single file left behind must match the source bytes
      // exactly.
      assertArrayEquals(Files.readAllBytes(data.toPath()), Files.readAllBytes(temp.listFiles()[0].toPath()));
      // A download folder that does not exist is reported when columns are requested, with the
      // exact message checked below.
      SqlException noFolder = assertThrows(SqlException.class,
          () -> connect(url, "TemporaryLocalFolder=" + dir + "/none").getColumns(null, null, "orders"));
      assertEquals("Directory specified in 'TemporaryLocalFolder' connection property does not exist.",
          noFolder.getMessage());
    } finally {
      // Stopping the server in finally keeps its thread from outliving a failed assertion.
      server.stop(0);
    }
  }

  @Test
  void relationalChildTableIsListedDescribedAndRead() throws Exception {
    String json = "{\"type\":\"record\",\"name\":\"baskets\",\"fields\":[{\"name\":\"bid\",\"type\":\"int\"},"
        + "{\"name\":\"lines\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"line\",\"fields\":["
        + "{\"name\":\"sku\",\"type\":\"string\"},{\"name\":\"qty\",\"type\":\"int\"}]}}}]}";
    // The element record schema of the lines array is needed to build the nested line records.
    org.apache.avro.Schema line = new org.apache.avro.Schema.Parser().parse(json).getField("lines").schema().getElementType();
    Object[][] baskets = new Object[3][];
    for (int b = 0; b < 3; b++) {
      List<GenericRecord> lines = new ArrayList<>();
      for (int l = 0; l < new int[] { 2, 1, 3 }[b]; l++) {
        GenericRecord record = new GenericData.Record(line);
        record.put(0, "K" + b + l);
        record.put(1, b * 10 + l);
        lines.add(record);
      }
      baskets[b] = new Object[] { b + 1, lines };
    }
    write(new File(dir, "baskets.avro"), json, baskets);
    // A folder URI and a file URI must both give the same relational view.
    for (String uri : List.of(dir.getPath(), dir + "/baskets.avro")) {
      // DataModel=RELATIONAL exposes the nested array as its own child table, lines, next to
      // baskets.
      Connection c = connect(uri, "DataModel=RELATIONAL");
      TableInfo[] tables = c.getTables(null, null, null);
      assertEquals(List.of("baskets", "lines"), List.of(tables[0].getName(), tables[1].getName()));
      List<String> columns = new ArrayList<>();
      for (ColumnInfo column : c.getColumns(null, null, "lines"))
        columns.add(column.getName());
      // The child table puts its own _id and a baskets:_id link ahead of the array element's own
      // fields.
      assertEquals(List.of("_id", "baskets:_id", "sku", "qty"), columns);
      List<String> rows = new ArrayList<>();
      for (ConnectionProps row : page(c, new StateStore(), null, "lines", null).getOutputs())
        rows.add(row.getAttributes().toString());
      assertEquals(List.of("{_id=1, baskets:_id=1, sku=K00, qty=0}", "{_id=2, baskets:_id=1, sku=K01, qty=1}",
          "{_id=3, baskets:_id=2, sku=K10, qty=10}", "{_id=4, baskets:_id=3, sku=K20, qty=20}",
          "{_id=5, baskets:_id=3, sku=K21, qty=21}", "{_id=6, baskets:_id=3, sku=K22, qty=22}"), rows);
    }
  }

  @Test
  void emptyUriIsAnError() {
    // An empty URI is rejected as soon as tables are requested.
    SqlException ex = assertThrows(SqlException.class, () -> connect("", "").getTables(null, null, null));
    assertEquals("URI connection property cannot be empty.", ex.getMessage());
  }
}
