/*
 * Lines values[i] up with columns[i], and those columns may belong to another layout. queryStatus
 * sets the handler and the query, so fields the row does not store, such as ReplicateId, can still
 * be computed.
 */
package CalroLix;

/**
 * A row of a status table: its values in the order of the layout's columns, the handler that read
 * it and the query it belongs to.
 */
class StatusRecord {
    public ColumnInfo[] columns;
    public Object[] values;
    private StatusTable table;
    private SelectQuery query;

    public StatusRecord(ColumnInfo[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public StatusTable getTable() {
        return table;
    }

    public void setTable(StatusTable table) {
        this.table = table;
    }

    public SelectQuery getQuery() {
        return query;
    }

    public void setQuery(SelectQuery query) {
        this.query = query;
    }
}
