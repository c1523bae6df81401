/*
 * Renames a table with an ALTER TABLE statement on both qualified names, then calls
 * StatusTableStore.update for the old name and for the new one.
 */
package CalroLix;

/**
 * Table operations over a SQL statement.
 */
class TableUtils {
    public static void renameTable(SqlStatement statement, TableName from, TableName to) throws SqlException {
        statement.execute("ALTER TABLE " + from.getFullName() + " RENAME TO " + to.getFullName(), new ParameterList());
        StatusTableStore.update(statement, from, false);
        StatusTableStore.update(statement, to, false);
    }
}
