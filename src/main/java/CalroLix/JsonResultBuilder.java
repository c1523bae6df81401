/*
 * Turns a stream of JSON parse events into table rows. onValue and onEnd bracket objects, onStart
 * and onArrayEnd bracket arrays, onColumn delivers scalars, and onMetadata supplies decimal
 * scales. Objects build a tree of ResultRow nodes, each numbered per key and linked to its
 * parent's number; arrays, and in non-flat mode nested objects, are also serialized into JSON
 * string columns through the shared builder. In collect mode, set by startCollect, new column
 * paths are reported with their type names and the first completed row ends the run. After start,
 * each completed top-level object is checked against the stored metadata and its rows are sent to
 * the statement's sink.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class JsonResultBuilder implements ResultListener, ResultHandler {
  private StatementContext statementContext;
  private StateStore stateStore = null;
  private Metadata metadata = null;
  /**
   * Once true, every event handler returns at once; flush sets it at the row limit, on a metadata
   * mismatch, or in collect mode.
   */
  private boolean finished = false;
  private boolean collectMode = false;
  /**
   * Set by the first metadata match in flush; after that addPath records nothing, so the column
   * set stays as it was when matched.
   */
  private boolean skipping = false;
  private Vector pendingRows;
  private String rootName = null;
  private String filterName = null;
  private ArrayList<Vector> collected;
  private ArrayList<String> keyNames = new ArrayList<>();
  private Hashtable<String, String> aliasMap = new Hashtable<>();
  private Hashtable<String, String> valueMap = new Hashtable<>();
  /**
   * Column path to its position in order of first registration; it is handed to the sink and to
   * collectRows when rows are emitted.
   */
  private HashMap<String, Integer> seenKeys = null;
  /**
   * -1 means no limit; otherwise flush stops once rowCount reaches it.
   */
  private int rowLimit = -1;
  private int rowCount = 0;
  private HashMap<String, Integer> decimalScales = null;
  private RowSetMetadata rowMetadata;
  private boolean rowOpen;
  /**
   * Nesting level inside content being serialized by builder; 0 means row level.
   */
  private int depth;
  /**
   * Nesting of objects walked through without serialization, reached only in flat mode below the
   * row object.
   */
  private int skipDepth;
  /**
   * Position of the current element in a top-level array while flat-mode indexed columns are made;
   * -1 outside such an array.
   */
  private int arrayIndex = -1;
  private Vector<Vector> bufferedRows;
  private String arrayName;
  private String pathKey;
  private boolean flatMode;
  /**
   * How many leading array elements get their own indexed columns; always 0 outside flat mode.
   */
  private int arrayLimit;
  private Stack<String> nameStack = new Stack<>();
  private String currentPath = "";
  /**
   * Exceptions from start and onEnd are kept here for getError instead of being thrown.
   */
  private Exception error = null;
  /**
   * Per-key counter that gives each row node its 1-based index.
   */
  private HashMap<String, Integer> keyCounts = new HashMap<>();
  private JsonBuilder builder = new JsonBuilder();
  /**
   * One entry per level opened while skipping: the name when onValue called resolveNamePrefix,
   * else null, so onEnd pops nameStack only for non-null entries.
   */
  private ArrayList<String> pathPushes = new ArrayList<>();
  ResultRow currentRow;
  /** False in DOCUMENT: an array's elements stay in their record's row. */
  boolean elementRows = true;
  /** True in FLATTENEDDOCUMENTS: each element's row is a row of the table and carries its parent's columns. */
  boolean carryParent = false;

  public JsonResultBuilder(boolean flat, int limit) {
    this.flatMode = flat;
    this.arrayLimit = (this.flatMode ? limit : 0);
    this.currentRow = null;
  }

  /**
   * Makes the node current before recording its columns, because recordColumn reads the current
   * row's key. A child's key comes from registerUniqueName on the top of nameStack, not from the
   * name argument. keyCounts numbers nodes per key from 1, so the second node keyed 'items' gets
   * index 2, stored as its '_id'. A child also stores its parent's index, for example 'root:_id' =
   * 1.
   */
  private ResultRow createNode(ResultRow parent, String name, String pendingArrayName) {
    ResultRow node = new ResultRow();
    if (parent != null) {
      node.key = DriverUtils.registerUniqueName(this.aliasMap, this.valueMap,
          this.nameStack.peek());
      parent.children.add(node);
      if (!this.keyNames.contains(node.key))
        this.keyNames.add(node.key);
      if (!parent.childKeys.contains(node.key))
        parent.childKeys.add(node.key);
    } else {
      node.key = this.rootName;
      node.label = "__root__";
    }
    if (this.valueMap.size() == 0) {
      this.valueMap.put(node.key, "");
      this.aliasMap.put(node.key, node.key);
    }
    if (!this.keyCounts.containsKey(node.key))
      this.keyCounts.put(node.key, 1);
    else {
      this.keyCounts.put(node.key, this.keyCounts.get(node.key) + 1);
    }
    node.index = this.keyCounts.get(node.key);
    node.parent = parent;
    this.currentRow = node;
    addPath("_id", JavaTypes.CString, false);
    node.values.put("_id", node.index);
    if (node.parent != null) {
      addPath(node.parent.key + ":_id", JavaTypes.CString, false);
      node.values.put(node.parent.key + ":_id", node.parent.index);
    }
    return node;
  }

  /**
   * Handles an object start. A row node is made when there is no current row, and for each object
   * inside an array when elementRows is on. Below row level the object is serialized when already
   * serializing or in non-flat mode; in flat mode it only raises skipDepth; otherwise it opens the
   * row.
   */
  @Override
  public void onValue(String name, Object value) {
    if (this.finished) {
      return;
    }
    if ((this.currentRow == null) || (this.arrayName != null && this.elementRows))
      this.currentRow = createNode(this.currentRow, name, this.arrayName);
    if ((this.depth > 0) || ((!this.flatMode) && (this.rowOpen))) {
      if (this.depth == 0) {
        // The outermost serialized object starts a fresh JSON text, and its path becomes both a
        // column and the pathKey that onEnd stores the text under.
        this.builder.reset();
        addPath(name, JavaTypes.CString, true);
        this.pathKey = buildPath(name);
      }
      this.currentPath = (this.nameStack.size() == 0 ? "" : this.nameStack.peek());
      this.builder.setName((this.pathPushes.size() == 0)
          || (this.pathPushes.get(this.pathPushes.size() - 1) == null) ? null : name);
      this.depth += 1;
    } else if (this.rowOpen) {
      this.skipDepth += 1;
    } else {
      this.skipDepth = 0;
      this.rowOpen = true;
    }
    if (this.skipDepth > 0) {
      this.currentPath = (this.nameStack.size() == 0 ? "" : this.nameStack.peek());
      if ((value instanceof RowSetMetadata)) {
        this.pathPushes.add(null);
      } else {
        // No prefix is added when the name begins or ends with the second-to-last segment of the
        // current path, or with the only segment; otherwise the name goes through
        // resolveNamePrefix.
        String[] pathParts = StringUtils.split(this.currentPath, '.');
        String lastName = pathParts.length > 1 ? pathParts[(pathParts.length - 2)].toLowerCase()
            : pathParts[(pathParts.length - 1)].toLowerCase();
        if ((!StringUtils.isEmpty(lastName))
            && ((name.toLowerCase().endsWith(lastName)) || (name.toLowerCase().startsWith(lastName))))
          this.pathPushes.add(null);
        else {
          this.currentPath = DriverUtils.resolveNamePrefix(name, this.nameStack);
          this.pathPushes.add(name);
        }
      }
    }
  }

  /**
   * Handles an object end: the current row steps back to its parent unless it is the root, then a
   * serialized object is closed, a skipped level is unwound, or the row itself ends and is
   * flushed.
   */
  @Override
  public void onEnd() {
    if (this.finished) {
      return;
    }
    try {
      if ((this.currentRow != null) && (!this.currentRow.label.equals("__root__")))
        this.currentRow = this.currentRow.parent;
      if (this.depth > 0) {
        if ((this.arrayLimit > 0) && (this.arrayIndex > -1))
          this.arrayIndex += 1;
        this.depth -= 1;
        this.builder.closeObject();
        if (this.depth == 0) {
          String str = this.builder.toJson();
          // An empty object is stored as null rather than '{}', and only non-flat mode stores the
          // text.
          if (str.equals("{}"))
            str = null;
          if (!this.flatMode)
            this.currentRow.values.put(this.pathKey, str);
        }
      } else if (this.skipDepth > 0) {
        this.skipDepth -= 1;
        if (this.pathPushes.get(this.pathPushes.size() - 1) != null)
          this.currentPath = (this.nameStack.size() == 0 ? "" : this.nameStack.pop());
        this.pathPushes.remove(this.pathPushes.size() - 1);
      } else {
        this.rowOpen = false;
        flush();
      }
    } catch (Exception e) {
      this.error = e;
    }
  }

  /**
   * Handles an array start; arrays are always serialized, with the top-level array unnamed in a
   * fresh text and nested arrays named inside the current one.
   */
  @Override
  public void onStart(String name) {
    if (this.finished) {
      return;
    }
    if (this.depth == 0) {
      this.arrayName = name;
      this.builder.reset();
      this.builder.pushName(null);
    } else {
      this.builder.pushName(name);
    }
    this.currentPath = DriverUtils.resolveNamePrefix(name, this.nameStack);
    this.depth += 1;
  }

  /**
   * At row level the array's JSON text, or null for '[]', becomes a column unless the current row
   * already lists the array name among its child keys.
   */
  @Override
  public void onArrayEnd() {
    if (this.finished) {
      return;
    }
    this.depth -= 1;
    this.builder.closeArray();
    if (this.depth == 0) {
      String str = this.builder.toJson();
      if (str.equals("[]"))
        str = null;
      this.arrayIndex = -1;
      if (!this.currentRow.childKeys.contains(this.arrayName)) {
        addPath(null, JavaTypes.CString, true);
        this.currentRow.values.put(buildPath(null), str);
      }
      this.arrayName = null;
    }
    this.currentPath = (this.nameStack.size() == 0 ? "" : this.nameStack.pop());
  }

  @Override
  public void onPropertyName(String name) {
  }

  @Override
  public void onFlush() {
  }

  /**
   * Formats a scalar with its column's decimal scale, or -1 when the name is empty or not a
   * decimal column; raw bytes with no logical type become a hex string.
   */
  @Override
  public void onColumn(String name, JavaTypes javaType, LogicalType logicalType,
      ColumnDescriptor column, Object value) {
    if (this.finished)
      return;
    Object formatted = DriverUtils.formatValue(logicalType, value,
        (StringUtils.isEmpty(name)) || (!this.decimalScales.containsKey(name)) ? -1
            : this.decimalScales.get(name));
    String str = (javaType == JavaTypes.Bytes)
        && (logicalType == LogicalType.None)
            ? StringUtils.toHexString((byte[]) formatted)
            : StringUtils.asString(formatted);
    if (this.depth > 0) {
      this.builder.addField(name, javaType, str);
      if ((name != null) && (this.arrayName != null) && this.elementRows) {
        addPath(name, javaType, false);
        this.currentRow.values.put(name, str);
      }
      // Flat mode also gives leading elements indexed columns: with arrayLimit 2 and 'tags.' on
      // top of nameStack, three scalars get indexes 0, 1 and 2, so 'tags.0' and 'tags.1' are
      // recorded and the third stays only in the JSON text.
      if (this.arrayLimit > 0) {
        if ((this.arrayName != null) && (this.arrayIndex == -1))
          this.arrayIndex = 0;
        else if ((this.depth == 1) || (name == null))
          this.arrayIndex += 1;
        if ((name == null || !this.elementRows) && (this.arrayIndex < this.arrayLimit)) {
          addPath(name, javaType, true);
          this.currentRow.values.put(buildPath(name), str);
        }
      }
    } else {
      // A top-level field is a column of the current row; a repeated name appends to the earlier
      // value, so 'a' then 'b' gives 'a, b'.
      addPath(name, javaType, true);
      if (name != null) {
        String path = buildPath(name);
        if (this.currentRow.values.containsKey(path))
          this.currentRow.values.put(path,
              this.currentRow.values.get(path)
                  + ", " + str);
        else {
          this.currentRow.values.put(buildPath(name), str);
        }
      }
    }
  }

  @Override
  public void onMetadata(MetadataBase metadataBase) {
    if ((metadataBase instanceof RowSetMetadata)) {
      this.rowMetadata = ((RowSetMetadata) metadataBase);
      // Each decimal column maps to its scale, so precision 10 with scale 2 stores 2.
      this.decimalScales = new HashMap<>();
      for (int i = 0; i < this.rowMetadata.columns.size(); i++) {
        ColumnDescriptor column = this.rowMetadata.columns.get(i);
        if (column.logicalType == LogicalType.Decimal)
          this.decimalScales.put(column.name, column.scale);
      }
    }
  }

  /**
   * With resolve true the name becomes a full path; a trailing dot is dropped either way.
   */
  private void addPath(String path, JavaTypes javaType, boolean resolve) {
    if (this.skipping)
      return;
    if (resolve)
      path = buildPath(path);
    if (path.endsWith("."))
      path = path.substring(0, path.length() - 1);
    recordColumn(path, javaType);
  }

  /**
   * Sets currentPath from the top of nameStack and inserts arrayIndex when it is set: top
   * 'items.', index 0 and name 'sku' give 'items.0.sku', and a null name gives 'items.0'.
   */
  private String buildPath(String name) {
    this.currentPath = (this.nameStack.size() > 0 ? this.nameStack.peek() : "");
    String str;
    if (this.arrayIndex > -1)
      str = this.currentPath + this.arrayIndex + (name == null ? "" : "." + name);
    else {
      str = this.currentPath + (name == null ? "" : name);
    }
    if (str.endsWith("."))
      str = str.substring(0, str.length() - 1);
    return str;
  }

  /**
   * Registers a path only once, numbering paths 0, 1, 2 in order of first sight, and only when
   * carryParent is on or the row key equals filterName ignoring case; collect mode also adds path,
   * type name and row key to collected.
   */
  private void recordColumn(String path, JavaTypes javaType) {
    String rowKey = this.currentRow == null ? this.rootName : this.currentRow.key;
    if ((!this.seenKeys.containsKey(path))
        && (this.carryParent || StringUtils.equalsIgnoreCase(this.filterName, rowKey))) {
      this.seenKeys.put(path, this.seenKeys.size());
      if (this.collectMode) {
        this.pendingRows = new Vector<>(3);
        this.pendingRows.add(path);
        this.pendingRows.add(DriverUtils.typeName(javaType));
        this.pendingRows.add(rowKey);
        this.collected.add(this.pendingRows);
      }
    }
  }

  /**
   * In normal mode the first row that matches the metadata sets skipping, and later rows are
   * emitted without the check. Rows come from the node tree, filtered by filterName unless
   * carryParent is on, then go to the sink and are committed one by one. A mismatch is logged and
   * ends the run; any exception becomes a SqlException.
   */
  public void flush() throws SqlException {
    if (this.collectMode)
      this.finished = true;
    else if (!this.finished) {
      try {
        if ((this.skipping) || (this.metadata.matches(this.seenKeys, this.rootName))) {
          this.skipping = true;
          if (this.bufferedRows != null)
            this.bufferedRows = new Vector<>(this.bufferedRows.size());
          else
            this.bufferedRows = new Vector<>(1);
          DriverUtils.collectRows(this.seenKeys, this.currentRow, this.bufferedRows, null,
              this.carryParent ? null : this.filterName);
          this.currentRow = null;
          for (int i = 0; i < this.bufferedRows.size(); i++) {
            this.statementContext.getSink().setRowStart(true);
            this.statementContext.getSink().setRecord(this.seenKeys);
            this.statementContext.getSink().addRow(this.bufferedRows.get(i));
            this.statementContext.commitRow();
            this.rowCount += 1;
            // rowCount spans all flushes, so reaching rowLimit can stop partway through a batch.
            if ((this.rowLimit >= 0) && (this.rowCount >= this.rowLimit)) {
              this.finished = true;
              break;
            }
          }
          this.currentRow = null;
        } else {
          DriverUtils.logSkippedTable(this.statementContext, this.rootName, this.metadata.name);
          this.finished = true;
        }
      } catch (Exception e) {
        throw new SqlException("", StringUtils.getMessage(e));
      }
    }
  }

  /**
   * Collect mode needs no statement context or metadata, since flush then only marks the run
   * finished.
   */
  @Override
  public void startCollect(ArrayList<Vector> collected, String rootName,
      String filterName) {
    this.collected = collected;
    this.collectMode = true;
    this.rootName = rootName;
    this.keyNames.add(rootName);
    this.filterName = filterName;
    if (this.seenKeys == null)
      this.seenKeys = new HashMap<>();
  }

  @Override
  public void setRowLimit(int limit) {
    this.rowLimit = limit;
  }

  /**
   * Reads the metadata that flush compares against from the statement's state store; a failure is
   * kept in error instead of thrown.
   */
  @Override
  public void start(StatementContext statementContext, String rootName,
      String filterName) {
    try {
      this.statementContext = statementContext;
      this.rootName = rootName;
      this.stateStore = ((StateStore) this.statementContext.getAttribute("statestore"));
      this.metadata = ((Metadata) this.stateStore.get("metadata"));
      this.keyNames.add(rootName);
      this.filterName = filterName;
      if (this.seenKeys == null)
        this.seenKeys = new HashMap<>();
    } catch (Exception e) {
      this.error = e;
    }
  }

  @Override
  public boolean isFinished() {
    return this.finished;
  }

  @Override
  public Exception getError() {
    return this.error;
  }

  public ArrayList<String> getKeyNames() {
    return this.keyNames;
  }

}
