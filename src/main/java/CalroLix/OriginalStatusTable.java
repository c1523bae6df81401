/*
 * Defines the five-column status layout and makes bound instances of it; it never reports itself
 * as applicable.
 */
package CalroLix;

import java.sql.Types;

/**
 * The first status table layout: source, destination, query, the time it was last modified and
 * its status.
 */
class OriginalStatusTable extends StatusTable {
    /**
     * Columns are numbered 1 to 5 in order, and Status is one character wide.
     */
    private static ColumnInfo[] columns = {
        column(1, "Source", Types.VARCHAR, 4000), column(2, "Destination", Types.VARCHAR, 4000),
        column(3, "Query", Types.VARCHAR, 4000), column(4, "LastModTime", Types.TIMESTAMP, 20),
        column(5, "Status", Types.VARCHAR, 1) };

    OriginalStatusTable() {
        super(columns);
    }

    @Override
    public boolean isApplicable() {
        return false;
    }

    @Override
    public StatusTable create(Connection con, SqlStatement stmt, TableName tbl, StatusSettings sett) {
        // Binds a new instance, so the receiver itself is left unbound.
        return bind(new OriginalStatusTable(), con, stmt, tbl, sett);
    }
}
