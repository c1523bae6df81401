/*
 * Holds one foreign-key addition as a TableChange: the local columns, the referenced table and the
 * referenced columns are set once at construction and exposed through getters.
 */
package CalroLix;

/**
 * Represents the foreign constraint to be added to the table.
 */
public class AddForeignKeyChange extends TableChange
{
    private final TableRef               referencedTable;
    private final ColumnList<ColumnRef> localColumns;
    private final ColumnList<ColumnRef> referencedColumns;

    public AddForeignKeyChange(ColumnList<ColumnRef> localColumns, TableRef referencedTable,
            ColumnList<ColumnRef> referencedColumns)
    {
        // The base change gets ADD_FOREIGN_KEY, an empty column list and three false flags, so the
        // key's columns are kept only in this class's own fields.
        super(ChangeType.ADD_FOREIGN_KEY, new ColumnList<Column>(), false, false, false);
        this.localColumns = localColumns;
        this.referencedTable = referencedTable;
        this.referencedColumns = referencedColumns;
    }

    public ColumnList<ColumnRef> getLocalColumns()
    {
        return localColumns;
    }

    public TableRef getReferencedTable()
    {
        return referencedTable;
    }

    public ColumnList<ColumnRef> getReferencedColumns()
    {
        return referencedColumns;
    }
}
