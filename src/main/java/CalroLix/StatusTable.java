/*
 * Maps one layout of the status table onto SQL. A concrete layout passes its columns to the
 * constructor, and create returns a handler that bind ties to a connection, statement, table name
 * and settings. From those columns the methods build CREATE, DROP, SELECT, INSERT and UPDATE text
 * with @-named parameters, and rows are located by the Query, Source and Destination columns.
 * Creating, dropping and closing make the statement forget the table's cached column list.
 */
package CalroLix;

import java.sql.Types;

/**
 * A layout of the status table bound to a table. The base does the SQL every layout shares; a
 * layout given its columns also gets matching, querying and reading by name from here.
 */
abstract class StatusTable implements AutoCloseable {
    protected Connection connection;
    protected SqlStatement statement;
    protected TableName table;
    protected StatusSettings settings;
    private ColumnInfo[] columns;

    /**
     * A layout built this way has no columns, so it must not use the column-driven methods, which
     * all read them.
     */
    protected StatusTable() {
    }

    protected StatusTable(ColumnInfo[] columns) {
        this.columns = columns;
    }

    /** True when this is the layout StatusTableSync keeps tables on. */
    public abstract boolean isApplicable();

    /** A handler of this layout for the table. */
    public abstract StatusTable create(Connection con, SqlStatement stmt, TableName tbl, StatusSettings sett);

    public boolean matchesColumns(ColumnInfo[] cols) {
        return columnsMatch(columns, cols);
    }

    @Override
    public void close() throws Exception {
        // Closing only drops the cached column list; the connection and statement stay open.
        StatusTableStore.update(statement, table, false);
    }

    /** The row of the query (its select items ignored), source, and that destination or none. */
    public StatusRecord queryStatus(SelectQuery query, String source, String dest) throws Exception {
        // The columns are listed by name, so values[i] matches columns[i] whatever the table's own
        // column order.
        String sql = "SELECT " + columnList(columns) + " FROM " + table.getFullName() + " WHERE Query = @p1";
        ParameterList parameters = new ParameterList();
        // The key is the query text without its select list, so queries that differ only in their
        // items share one status row.
        parameters.add(new Parameter("p1", Types.VARCHAR, queryKey(query)));
        parameters.add(new Parameter("p2", Types.VARCHAR, source));
        parameters.add(new Parameter("p3", Types.VARCHAR, dest));
        // Example: source s with destination d adds Source = @p2 AND (Destination = @p3 OR
        // Destination IS NULL). A null source adds Source IS NULL AND Destination IS NULL whatever
        // dest is, and prepare ignores the parameters left unused.
        sql += source == null ? " AND Source IS NULL" : " AND Source = @p2";
        sql += dest == null || source == null ? " AND Destination IS NULL" : " AND (Destination = @p3 OR Destination IS NULL)";
        // Only the first row returned is used.
        Object[] results = queryRow(statement, sql, parameters);
        if (results == null)
            return null;
        StatusRecord status = new StatusRecord(columns, results);
        // The table and query are kept so that getValue can compute ReplicateId later.
        status.setTable(this);
        status.setQuery(query);
        return status;
    }

    public Object getValue(String name, StatusRecord status) throws Exception {
        // Names are compared ignoring case.
        int i = indexOf(status.columns, name);
        if (i >= 0)
            return status.values[i];
        // ReplicateId is derived from the stored query when the layout has no such column.
        if (name.equals("ReplicateId"))
            return ReplicationUtils.getReplicateId(status.getQuery());
        throw new Exception("Unknown status table field.");
    }

    public void createTable() throws Exception {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table.getFullName() + " (");
        for (int i = 0; i < columns.length; i++) {
            int size = columns[i].getColumnSize();
            // Example: TIMESTAMP gives DATETIME and INTEGER gives INT; any other type of size 100
            // gives VARCHAR(100), and of size 300 gives TEXT.
            String type = columns[i].getDataType() == Types.TIMESTAMP ? "DATETIME"
                    : columns[i].getDataType() == Types.INTEGER ? "INT"
                    : size > 255 ? "TEXT" : "VARCHAR(" + size + ")";
            sql.append(i > 0 ? ", " : "").append(columns[i].getName()).append(' ').append(type);
        }
        statement.execute(sql.append(')').toString(), new ParameterList());
        // Forgets any cached columns of this name, so later lookups read the new structure.
        StatusTableStore.update(statement, table, false);
    }

    public void dropTable() throws Exception {
        statement.execute("DROP TABLE " + table.getFullName(), new ParameterList());
        StatusTableStore.update(statement, table, false);
    }

    /** Writes the row into this table: shared columns as read, others by the row's handler or null. */
    public void insertStatus(StatusRecord status) throws Exception {
        // The values are built first, as v0 to vN-1 in column order, matching the column list in
        // the SQL.
        ParameterList parameters = values(status);
        StringBuilder marks = new StringBuilder();
        // Example for three columns: VALUES (@v0, @v1, @v2).
        for (int i = 0; i < columns.length; i++)
            marks.append(i > 0 ? ", " : "").append("@v").append(i);
        statement.execute("INSERT INTO " + table.getFullName() + " (" + columnList(columns) + ") VALUES (" + marks + ")",
                parameters);
    }

    /** Overwrites this table's row of the same query, source and destination with the row. */
    public void updateStatus(StatusRecord status) throws Exception {
        ParameterList parameters = values(status);
        StringBuilder sql = new StringBuilder("UPDATE " + table.getFullName() + " SET ");
        for (int i = 0; i < columns.length; i++)
            sql.append(i > 0 ? ", " : "").append(columns[i].getName()).append(" = @v").append(i);
        String sep = " WHERE ";
        // The layout must have columns named Query, Source and Destination, matched ignoring case.
        // Each key is tested with IS NULL when its value is null, because = never matches NULL in
        // SQL; otherwise its @v parameter appears in both SET and WHERE and is bound twice.
        for (String key : new String[] { "Query", "Source", "Destination" }) {
            int i = indexOf(columns, key);
            // Example: with Query, Source and Destination at 0, 4 and 5 and a null source, the
            // condition is WHERE Query = @v0 AND Source IS NULL AND Destination = @v5.
            sql.append(sep).append(key).append(parameters.get(i).getValue() == null ? " IS NULL" : " = @v" + i);
            sep = " AND ";
        }
        statement.execute(sql.toString(), parameters);
    }

    private ParameterList values(StatusRecord status) throws Exception {
        ParameterList parameters = new ParameterList();
        for (int i = 0; i < columns.length; i++) {
            String name = columns[i].getName();
            int from = indexOf(status.columns, name);
            // Columns are copied by name from the record, which may come from another layout. A
            // missing ReplicateId is computed by the record's own handler, which must therefore be
            // set, and any other missing column becomes null.
            Object value = from >= 0 ? status.values[from]
                    : name.equals("ReplicateId") ? status.getTable().getValue(name, status) : null;
            // The SQL type comes from this layout, so a null value is bound with the type this
            // table expects.
            parameters.add(new Parameter("v" + i, columns[i].getDataType(), value));
        }
        return parameters;
    }

    protected static ColumnInfo column(int ordinal, String name, int type, int size) {
        // Fills only the ordinal, name, SQL type and size, leaving the rest blank, for defining a
        // layout's columns.
        return new ColumnInfo(ordinal, "", "", "", "", name, null, type, size, -1, -1, false, false, false, true, true,
                false, false, null, null, null);
    }

    protected static StatusTable bind(StatusTable instance, Connection con, SqlStatement stmt, TableName tbl, StatusSettings sett) {
        // Sets the shared fields on a handler made by create and returns it, so create can return
        // the call directly.
        instance.connection = con;
        instance.statement = stmt;
        instance.table = tbl;
        instance.settings = sett;
        return instance;
    }

    /** The same column names, ignoring case and order. */
    protected static boolean columnsMatch(ColumnInfo[] expected, ColumnInfo[] cols) {
        // Example: expected Query, Source matches query, SOURCE, while an extra or a missing
        // column fails on the length check.
        if (cols == null || cols.length != expected.length)
            return false;
        for (ColumnInfo col : expected) {
            if (indexOf(cols, col.getName()) < 0)
                return false;
        }
        return true;
    }

    protected static String columnList(ColumnInfo[] cols) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < cols.length; i++)
            list.append(i > 0 ? ", " : "").append(cols[i].getName());
        return list.toString();
    }

    protected static Object[] queryRow(SqlStatement stmt, String sql, ParameterList parameters) throws Exception {
        return stmt.queryRow(sql, parameters);
    }

    private static int indexOf(ColumnInfo[] cols, String name) {
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].getName().equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    private static String queryKey(SelectQuery query) throws Exception {
        // The copy is shallow, so giving it empty items leaves the caller's query unchanged.
        SelectQuery clone = (SelectQuery) query.clone();
        clone.setItems(new ItemList<QueryItem>());
        return ReplicationUtils.normalize(ReplicationUtils.serialize(clone));
    }
}
