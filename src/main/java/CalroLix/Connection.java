/*
 * Serves a driver connection's settings and catalog: properties are read through getProperty and
 * its typed helpers, and getTables and getColumns list what the folder or file URI holds.
 * getTables walks the files AvroSchemaLoader finds and, in the RELATIONAL model, parses each
 * file's first block to add child tables. getColumns calls getTables, then parses each table's
 * file with an AvroDataReader to read its column names and types. Both rethrow any failure as
 * SqlException carrying only the message.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A driver connection: its properties (names compared ignoring case), its state store and its
 * log.
 */
public class Connection {

  private final ConnectionProps properties;
  private final StateStore state = new StateStore();
  /**
   * Grows with each log call and is never trimmed here; each entry reads "level message".
   */
  private final List<String> log = new ArrayList<String>();
  private final DateConverter dateConverter = new DateConverter();
  private final DataReader dataReader = new DataReader();

  public Connection(ConnectionProps properties) {
    this.properties = properties;
  }

  public ConnectionProps getProperties() {
    return properties;
  }

  public String getProperty(String name) {
    return properties.getAttribute(name);
  }

  public boolean getBooleanProperty(String name, boolean defaultValue) {
    String value = getProperty(name);
    // A missing or empty value gives the default; otherwise only "true", in any case and trimmed
    // of spaces, is true, so "yes" is false.
    return StringUtils.isEmpty(value) ? defaultValue : value.trim().equalsIgnoreCase("true");
  }

  public int getIntProperty(String name, int defaultValue) {
    return StringUtils.toInt(getProperty(name), defaultValue);
  }

  public String getCatalog() {
    return getProperty("Catalog");
  }

  public String getSchema() {
    return getProperty("Schema");
  }

  public String getDefaultSchema() {
    return getSchema();
  }

  /** The timeout in seconds (Timeout, default 60). */
  public int getTimeout() {
    return getIntProperty("Timeout", 60);
  }

  public StateStore getState() {
    return state;
  }

  public DateConverter getDateConverter() {
    return dateConverter;
  }

  /** Turns the driver's date values into the JDBC values the connection hands out. */
  public static class DateConverter {
    public java.sql.Timestamp convert(DateUtils value) {
      return value.toTimestamp();
    }
  }

  /** Records the use of a resource such as ("diskio", "FileRead"). */
  public void recordUsage(String resource, String action) {
    // Logged at level 3, as "3 Using diskio:FileRead".
    log("Using " + resource + ":" + action, 3);
  }

  /** Asks for the permission to use a resource; this connection grants it and logs the request. */
  public void checkPermission(String resource, String action) throws SqlException {
    log("Permission " + resource + ":" + action, 3);
  }

  public void log(String message, int level) {
    log.add(level + " " + message);
  }

  public void log(String message, int level, String category, String subject) {
    // Prefixes the category and subject: ("x", 2, "io", "read") logs "2 io/read: x".
    log(category + "/" + subject + ": " + message, level);
  }

  public void logMessage(String message, int level) {
    log(message, level);
  }

  public ErrorLogger getErrorLogger() {
    // Makes a new ErrorLogger, tied to this connection, on each call.
    return new ErrorLogger(this);
  }

  /** The connection's temporary tables. */
  public DataReader getDataReader() {
    return dataReader;
  }

  /**
   * The tables of the URI (a folder, a file or a URL): one per file IncludeFiles picks, named by
   * its base name, its path in "other:uri". With AggregateFiles, one table named by the folder,
   * read from its first file. With DataModel=RELATIONAL, each array of records in a file is a
   * child table of its own, read from that file. A null name gives every table.
   */
  public TableInfo[] getTables(String catalog, String schema, String tableName) throws SqlException {
    try {
      StatementContext context = newContext();
      AvroSchemaLoader loader = new AvroSchemaLoader();
      boolean aggregate = getBooleanProperty("AggregateFiles", false);
      ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
      for (FileEntry file : loader.getFiles(context, context.getProperties(), this)) {
        // A URI ending in "/" is a folder, and file paths are relative to it; otherwise the file's
        // path is used as given.
        String uri = loader.uri.endsWith("/") ? loader.uri + file.getPath() : file.getPath();
        // In aggregate mode a trailing slash or backslash is stripped first, so the folder's own
        // name reaches getBaseName.
        String name = StringUtils.getBaseName(aggregate ? loader.uri.replaceFirst("[/\\\\]$", "") : file.getName());
        ConnectionProps attributes = new ConnectionProps();
        attributes.setAttribute("other:uri", uri);
        // Names match ignoring case, and a null name asks for every table.
        if (tableName == null || name.equalsIgnoreCase(tableName))
          tables.add(new TableInfo(catalog, schema, name, "TABLE", null, null, false, attributes));
        if (aggregate)
          break;
        // Asked for a file's own table (as each page is), its children need not be parsed.
        if (tableName == null || !name.equalsIgnoreCase(tableName))
          for (String child : childTables(uri, name))
            if (tableName == null || child.equalsIgnoreCase(tableName))
              tables.add(new TableInfo(catalog, schema, child, "TABLE", null, null, false, attributes));
      }
      return tables.toArray(new TableInfo[0]);
    } catch (Exception ex) {
      // Any failure, a SqlException included, is rewrapped keeping only its message.
      throw new SqlException("", StringUtils.getMessage(ex));
    }
  }

  /**
   * The columns of the named table (of every table for null), found from the header and first
   * block of its file.
   */
  public ColumnInfo[] getColumns(String catalog, String schema, String tableName) throws SqlException {
    TableInfo[] tables = getTables(catalog, schema, tableName);
    // Only a named table that is not found is an error; a null name with no tables gives an empty
    // array.
    if (tableName != null && tables.length == 0)
      throw new SqlException("", "Directory specified in URI has no file for the table: " + tableName + ".");
    ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    try {
      for (TableInfo table : tables) {
        String uri = table.getAttribute("other:uri");
        // A new reader for each table keeps one table's blocks from mixing into the next.
        AvroDataReader parser = new AvroDataReader(newBuilder());
        StatementContext context = newContext();
        // An aggregated table is named by its folder; its rows by their file.
        context.put("TableName", getBooleanProperty("AggregateFiles", false) ? StringUtils.getBaseName(uri) : table.getName());
        new AvroSchemaLoader().downloadAndParse(uri, context, context.getProperties(), parser, true);
        for (int i = 0; i < parser.blocks.size(); i++) {
          // Each block entry is one column as [name, type name], and the ordinal counts from 1.
          Vector column = parser.blocks.get(i);
          String type = (String) column.get(1);
          columns.add(new ColumnInfo(i + 1, catalog, schema, table.getName(), null, (String) column.get(0), type,
              DriverUtils.sqlTypeCode(type), 0, 0, 0, false, false, false, true, true, false, false, null, null, null));
        }
      }
    } catch (Exception ex) {
      throw new SqlException("", StringUtils.getMessage(ex));
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  /** The child tables the RELATIONAL builder finds in a file's first block (none in other models). */
  private List<String> childTables(String uri, String name) throws Exception {
    ResultHandler builder = newBuilder();
    // Only the RELATIONAL model makes a JsonResultBuilder; any other model returns no child tables
    // without parsing the file.
    if (builder.getClass() != JsonResultBuilder.class)
      return List.of();
    StatementContext context = newContext();
    context.put("TableName", name);
    new AvroSchemaLoader().downloadAndParse(uri, context, context.getProperties(), new AvroDataReader(builder), true);
    ArrayList<String> keys = ((JsonResultBuilder) builder).getKeyNames();
    // Key 0 is skipped and the rest are returned, so keys [k0, k1, k2] give [k1, k2]; subList is a
    // view of the builder's list.
    return keys.subList(1, keys.size());
  }

  private StatementContext newContext() {
    // Each call gets fresh, empty properties, with this connection stored under "connection".
    StatementContext context = new StatementContext(new ConnectionProps());
    context.put("connection", this);
    return context;
  }

  /** The builder of the DataModel: DOCUMENT (the default), FLATTENEDDOCUMENTS or RELATIONAL. */
  private ResultHandler newBuilder() {
    // FlattenObjects defaults to true and FlattenArrays to 0; both go to whichever builder is
    // made.
    boolean flattenObjects = getBooleanProperty("FlattenObjects", true);
    int flattenArrays = getIntProperty("FlattenArrays", 0);
    // DataModel is upper-cased, so "relational" also works; an empty value means DOCUMENT, and any
    // unknown value also gets the document builder.
    String dataModel = StringUtils.defaultIfEmpty(getProperty("DataModel"), "DOCUMENT").toUpperCase();
    if (dataModel.equals("RELATIONAL"))
      return new JsonResultBuilder(flattenObjects, flattenArrays);
    return dataModel.equals("FLATTENEDDOCUMENTS") ? new ResultBuilder(flattenObjects, flattenArrays)
        : new DocumentResultBuilder(flattenObjects, flattenArrays);
  }

  /** The lines logged so far, each led by its level. */
  public List<String> getLog() {
    // Returns the live list, so callers see later lines and can change it.
    return log;
  }
}
