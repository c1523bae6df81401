/*
 * Called after a status table is created, dropped or closed, so getColumns never answers from a
 * cache made before the change.
 */
package CalroLix;

/**
 * Keeps the column lists a statement holds for the status tables in step with the database.
 */
class StatusTableStore {
    /** Forgets the table's columns after it changed; with reload, reads them again at once. */
    public static void update(SqlStatement statement, TableName table, boolean reload) throws SqlException {
        statement.forgetColumns(table);
        // With reload, getColumns refills the cache, unless the table has no columns, because an
        // empty answer is never cached.
        if (reload)
            statement.getColumns(table.getCatalog(), table.getSchema(), table.getTableName(), null);
    }
}
