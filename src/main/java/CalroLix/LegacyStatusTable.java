package CalroLix;

/**
 * An older status table layout: the columns of ReplicationStatusTable without Other.
 */
class LegacyStatusTable extends StatusTable {
    private static ColumnInfo[] columns = {
        column(1, "Source", 12, 4000), column(2, "Destination", 12, 4000), column(3, "Query", 12, 4000),
        column(4, "LastModTime", 93, 20), column(5, "LastRunTime", 93, 20), column(6, "Status", 12, 1),
        column(7, "Info", 12, 4000), column(8, "AffectedRows", 4, 11) };

    LegacyStatusTable() {
        super(columns);
    }

    @Override
    public boolean isApplicable() {
        return false;
    }

    @Override
    public StatusTable create(Connection con, SqlStatement stmt, TableName tbl, StatusSettings sett) {
        return bind(new LegacyStatusTable(), con, stmt, tbl, sett);
    }
}
