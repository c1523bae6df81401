package CalroLix;

/**
 * The first status table layout: source, destination, query, the time it was last modified and
 * its status.
 */
class OriginalStatusTable extends StatusTable {
    private static ColumnInfo[] columns = {
        column(1, "Source", 12, 4000), column(2, "Destination", 12, 4000), column(3, "Query", 12, 4000),
        column(4, "LastModTime", 93, 20), column(5, "Status", 12, 1) };

    OriginalStatusTable() {
        super(columns);
    }

    @Override
    public boolean isApplicable() {
        return false;
    }

    @Override
    public StatusTable create(Connection con, SqlStatement stmt, TableName tbl, StatusSettings sett) {
        return bind(new OriginalStatusTable(), con, stmt, tbl, sett);
    }
}
