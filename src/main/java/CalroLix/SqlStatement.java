/*
 * Wraps one JDBC connection for the status table code. prepare rewrites @name markers into
 * positional parameters, and execute and queryRow run the prepared statement. getColumns reads
 * DatabaseMetaData and caches the answer per table and column pattern, and forgetColumns drops a
 * table's entries after its structure changes. Every SQLException leaves as a SqlException
 * carrying the SQLState.
 */
package CalroLix;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs SQL and reads table columns over a JDBC connection. Parameters are written @name in the
 * SQL and bound as JDBC parameters; a table's columns are kept once read, until forgotten.
 */
class SqlStatement {
    private static final Pattern PARAMETER = Pattern.compile("@(\\w+)");
    private java.sql.Connection connection;
    /**
     * Each key is the table's full name, a dot and the column pattern; only non-empty answers are
     * stored.
     */
    private HashMap<String, ColumnInfo[]> columns = new HashMap<String, ColumnInfo[]>();

    public SqlStatement(java.sql.Connection connection) {
        this.connection = connection;
    }

    /** The columns of a table in their order; none when the table does not exist. */
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws SqlException {
        // A null column is appended as the text null, so a request for all columns gets its own
        // entry.
        String key = new TableName(catalog, schema, table).getFullName() + "." + column;
        if (columns.containsKey(key))
            return columns.get(key);
        ArrayList<ColumnInfo> list = new ArrayList<ColumnInfo>();
        try {
            DatabaseMetaData meta = connection.getMetaData();
            String esc = meta.getSearchStringEscape();
            // The catalog is passed unescaped because getColumns takes it as an exact name.
            // Schema, table and column are LIKE-style patterns, so their wildcards are escaped to
            // match literally.
            try (ResultSet rs = meta.getColumns(catalog, escape(schema, esc), escape(table, esc), escape(column, esc))) {
                // IS_AUTOINCREMENT must be exactly YES. Any NULLABLE value except columnNoNulls
                // counts as nullable, so unknown nullability is treated as nullable.
                while (rs.next())
                    list.add(new ColumnInfo(rs.getInt("ORDINAL_POSITION"), rs.getString("TABLE_CAT"),
                            rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), "", rs.getString("COLUMN_NAME"),
                            rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"), -1,
                            rs.getInt("DECIMAL_DIGITS"), false, "YES".equals(rs.getString("IS_AUTOINCREMENT")), false,
                            rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, true, false, false,
                            rs.getString("COLUMN_DEF"), rs.getString("REMARKS"), null));
            }
        } catch (SQLException ex) {
            throw error(ex);
        }
        ColumnInfo[] result = list.toArray(new ColumnInfo[0]);
        // An empty result is not cached, so a table created later is found on the next call.
        if (result.length > 0)
            columns.put(key, result);
        return result;
    }

    void forgetColumns(TableName table) {
        // Removes every cached pattern of the table, whatever column each one asked for.
        columns.keySet().removeIf(key -> key.startsWith(table.getFullName() + "."));
    }

    /** Runs a statement; returns the count of rows it changed. */
    public int execute(String sql, ParameterList parameters) throws SqlException {
        try (PreparedStatement ps = prepare(sql, parameters)) {
            return ps.executeUpdate();
        } catch (SQLException ex) {
            throw error(ex);
        }
    }

    /** The values of the first row the query returns, or null when it returns none. */
    public Object[] queryRow(String sql, ParameterList parameters) throws SqlException {
        try (PreparedStatement ps = prepare(sql, parameters); ResultSet rs = ps.executeQuery()) {
            // Only the first row is read; any later rows are ignored.
            if (!rs.next())
                return null;
            Object[] row = new Object[rs.getMetaData().getColumnCount()];
            // JDBC columns are numbered from 1.
            for (int i = 0; i < row.length; i++)
                row[i] = rs.getObject(i + 1);
            return row;
        } catch (SQLException ex) {
            throw error(ex);
        }
    }

    private PreparedStatement prepare(String sql, ParameterList parameters) throws SQLException, SqlException {
        ArrayList<Parameter> bound = new ArrayList<Parameter>();
        Matcher m = PARAMETER.matcher(sql);
        // Every occurrence binds again in order, so a name used twice is bound at two positions,
        // and parameters the SQL never names are ignored.
        while (m.find()) {
            Parameter p = parameters.get(m.group(1));
            // Fails before anything is prepared when a name has no value.
            if (p == null)
                throw new SqlException("", "No value for the parameter @" + m.group(1) + ".");
            bound.add(p);
        }
        // Example: Query = @p1 AND Source = @p2 becomes Query = ? AND Source = ?, bound with p1
        // and then p2.
        PreparedStatement ps = connection.prepareStatement(m.replaceAll("?"));
        for (int i = 0; i < bound.size(); i++) {
            // A null value is bound with setNull and the parameter's declared SQL type.
            if (bound.get(i).getValue() == null)
                ps.setNull(i + 1, bound.get(i).getType());
            else
                ps.setObject(i + 1, bound.get(i).getValue());
        }
        // The caller must close the returned statement; both callers here do so with
        // try-with-resources.
        return ps;
    }

    private static String escape(String pattern, String esc) {
        // The escape text is doubled first, so the escapes added before _ and % are not doubled
        // again. Example: with escape \ the name my_table becomes my\_table.
        return pattern == null ? null : pattern.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
    }

    private static SqlException error(SQLException ex) {
        // The SQLState becomes the error code, and the SQLException stays as the cause.
        return new SqlException(ex.getSQLState(), ex.getMessage(), ex);
    }
}
