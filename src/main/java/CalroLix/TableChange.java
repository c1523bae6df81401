/*
 * Holds one immutable schema change on a table: its kind, the columns it touches and three option
 * flags, all fixed by the constructor.
 */
package CalroLix;

/**
 * A change to a table's schema: its type, the columns it changes and its IF EXISTS, IF NOT EXISTS
 * and CASCADE options.
 */
public class TableChange
{
    private final ChangeType type;
    private final ColumnList<Column> columns;
    /**
     * These flags have no getters; because they are protected, subclasses and code in the same
     * package read them directly.
     */
    protected final boolean ifExists;
    protected final boolean ifNotExists;
    protected final boolean cascade;

    public TableChange(ChangeType type, ColumnList<Column> columns, boolean ifExists,
            boolean ifNotExists, boolean cascade)
    {
        this.type = type;
        this.columns = columns;
        this.ifExists = ifExists;
        this.ifNotExists = ifNotExists;
        this.cascade = cascade;
    }

    public ChangeType getType()
    {
        return type;
    }

    public ColumnList<Column> getColumns()
    {
        return columns;
    }
}
