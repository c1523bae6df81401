/*
 * Defines an eight-column status table layout and makes bound instances of it through the base
 * class's bind. isApplicable always returns false, so this layout never reports itself as
 * applicable.
 */
package CalroLix;

import java.sql.Types;

/**
 * An older status table layout: the columns of ReplicationStatusTable without Other.
 */
class LegacyStatusTable extends StatusTable {
    /**
     * Columns are numbered 1 to 8 in order; the last argument of each column call is that column's
     * size, with Status one character wide.
     */
    private static ColumnInfo[] columns = {
        column(1, "Source", Types.VARCHAR, 4000), column(2, "Destination", Types.VARCHAR, 4000),
        column(3, "Query", Types.VARCHAR, 4000), column(4, "LastModTime", Types.TIMESTAMP, 20),
        column(5, "LastRunTime", Types.TIMESTAMP, 20), column(6, "Status", Types.VARCHAR, 1),
        column(7, "Info", Types.VARCHAR, 4000), column(8, "AffectedRows", Types.INTEGER, 11) };

    LegacyStatusTable() {
        super(columns);
    }

    @Override
    public boolean isApplicable() {
        return false;
    }

    @Override
    public StatusTable create(Connection con, SqlStatement stmt, TableName tbl, StatusSettings sett) {
        // Each call binds a fresh instance, so the receiver itself is left unbound.
        return bind(new LegacyStatusTable(), con, stmt, tbl, sett);
    }
}
