/*
 * Status table with nine fixed columns recording a replication's source, destination, query key,
 * modification and run times, status, info, affected rows and other data. A registered instance
 * acts as a prototype: create returns a new instance bound to a connection, statement, table and
 * settings. queryStatus then fetches the row whose Query equals the normalised select query and
 * whose Source and Destination fit the given names, and getValue reads fields from that record by
 * name. matchesColumns checks a column set against the fixed schema.
 */
package CalroLix;

import java.sql.Types;

/**
 * Represents a replication status table.
 */
class ReplicationStatusTable extends StatusTable {
    /**
     * Array order fixes the SELECT column order and so the positions getValue reads (ordinal minus
     * one); reordering or adding a column needs matching changes there. Status holds one
     * character; AffectedRows is an integer of precision 10, scale 0.
     */
    private static ColumnInfo[] columns = {
        new ColumnInfo(1, "", "", "", "", "Source", null, Types.VARCHAR,
                4000, -1, -1, false, false, false, true, true, false, false,
                null, null, null),
        new ColumnInfo(2, "", "", "", "", "Destination", null, 
                Types.VARCHAR, 4000, -1, -1, false, false, false, true, true,
                false, false, null, null, null),
        new ColumnInfo(3, "", "", "", "", "Query", null, Types.VARCHAR,
                4000, -1, -1, false, false, false, true, true, false, false,
                null, null, null),
        new ColumnInfo(4, "", "", "", "", "LastModTime", null, Types.TIMESTAMP,
                20, -1, -1, false, false, false, true, true, false, false, null,
                null, null),
        new ColumnInfo(5, "", "", "", "", "LastRunTime", null, Types.TIMESTAMP,
                20, -1, -1, false, false, false, true, true, false, false, null,
                null, null),
        new ColumnInfo(6, "", "", "", "", "Status", null, Types.VARCHAR,
                1, -1, -1, false, false, false, true, true, false, false, null,
                null, null),
        new ColumnInfo(7, "", "", "", "", "Info", null, Types.VARCHAR,
                4000, -1, -1, false, false, false, true, true, false, false,
                null, null, null),
        new ColumnInfo(8, "", "", "", "", "AffectedRows", null, Types.INTEGER,
                11, 10, 0, false, false, false, true, true, false, false, null,
                null, null),
        new ColumnInfo(9, "", "", "", "", "Other", null, Types.VARCHAR,
                4000, -1, -1, false, false, false, true, true, false, false,
                null, null, null) };

    @Override
    public boolean isApplicable() {
        // Depends on the handler last registered with StatusTableSync, not on this instance's own
        // state.
        return StatusTableSync.getLatestHandler() instanceof ReplicationStatusTable; 
    }

    @Override
    public boolean matchesColumns(ColumnInfo[] cols) {
        return columnsMatch(ReplicationStatusTable.columns, cols);
    }

    @Override
    public StatusTable create(Connection con, SqlStatement stmt, TableName tbl, StatusSettings sett) {
        // Builds a fresh instance instead of changing the receiver, so the prototype stays
        // unbound.
        ReplicationStatusTable instance = new ReplicationStatusTable();
        instance.connection = con;
        instance.statement = stmt;
        instance.table = tbl;
        instance.settings = sett;
        return instance;
    }

    @Override
    public void close() throws Exception {
        StatusTableStore.update(statement, table, false);

    }

    @Override
    public StatusRecord queryStatus(SelectQuery query, String source, String dest)
            throws Exception {
        String sql = StringUtils.format("SELECT {0} FROM {1}", new String[] {
                                    columnList(ReplicationStatusTable.columns), table.getFullName() });
        ParameterList parameters = new ParameterList();
        String queryString = toQueryString(query);
        // With source and destination, the row for that source whose Destination equals it or is
        // null; with only a source, Destination must be null; otherwise both must be null, so a
        // destination given without a source is ignored.
        if (source != null && dest != null) {
            sql += " WHERE Query = @p1 AND Source = @p2 AND (Destination = @p3 OR Destination IS NULL)";
            parameters.add(new Parameter("p1", Types.VARCHAR,
                                                   queryString));
            parameters.add(
                    new Parameter("p2", Types.VARCHAR, source));
            parameters.add(new Parameter("p3", Types.VARCHAR,
                                                   dest));
        } else if (source != null) {
            sql += " WHERE Query = @p1 AND Source = @p2 AND Destination IS NULL";
            parameters.add(new Parameter("p1", Types.VARCHAR,
                                                   queryString));
            parameters.add(
                    new Parameter("p2", Types.VARCHAR, source));
        } else {
            sql += " WHERE Query = @p1 AND Source IS NULL AND Destination IS NULL";
            parameters.add(new Parameter("p1", Types.VARCHAR,
                                                   queryString));
        }

        // No row gives null; a found row is wrapped with the same column array and linked back to
        // this table and the query.
        Object[] results = queryRow(statement, sql, parameters);
        if (results != null) {
            StatusRecord status = new StatusRecord(
                    ReplicationStatusTable.columns, results);
            status.setTable(this);
            status.setQuery(query);
            return status;
        }

        return null;
    }

    @Override
    public Object getValue(String name, StatusRecord status) throws Exception {
        // _id is the replicate id derived from the query, qualified with the connection's schema
        // and catalog.
        if (name.equals("_id")) {
            String schema = ReplicationUtils.getSchema(connection);
            String catalog = ReplicationUtils.getCatalog(connection);

            return ReplicationUtils.qualify(ReplicationUtils.getReplicateId(status.getQuery()),
                    schema, catalog);
        }

        if (name.equals("ReplicateId"))
            return ReplicationUtils.getReplicateId(status.getQuery());

        if (name.equals("Source"))
            return status.values[0];
        if (name.equals("Destination")) {
            // A null stored Destination reads back as the connection's catalog.
            if (status.values[1] == null)
                return ReplicationUtils.getCatalog(connection);

            return status.values[1];
        }
        if (name.equals("Query"))
            return status.values[2];
        if (name.equals("LastModTime"))
            return status.values[3];
        if (name.equals("LastRunTime"))
            return status.values[4];
        if (name.equals("Status"))
            return status.values[5];
        if (name.equals("Info"))
            return status.values[6];
        if (name.equals("AffectedRows"))
            return status.values[7];
        if (name.equals("Other"))
            return status.values[8];

        // Names are matched case-sensitively; any name not listed above throws.
        throw new Exception("Unknown status table field.");
    }

    /**
     * Builds the Query key from a clone with its select items removed, so queries differing only
     * in selected columns share one status row.
     */
    private static String toQueryString(SelectQuery query)
            throws Exception {
        SelectQuery clone = (SelectQuery) query.clone();
        clone.setItems(new ItemList<QueryItem>());

        return ReplicationUtils.normalize(ReplicationUtils.serialize(clone));
    }
}
