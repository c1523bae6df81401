/*
 * Holds the parts of a SELECT statement and rebuilds its text on demand.
 */
package CalroLix;

/**
 * A SELECT statement: its items, the table it reads and an optional condition. Written back as
 * text by toString; no items are written as *.
 */
class SelectQuery implements Cloneable {
    private ItemList<QueryItem> items;
    private String table;
    private String where;

    public SelectQuery(ItemList<QueryItem> items, String table, String where) {
        this.items = items;
        this.table = table;
        this.where = where;
    }

    public void setItems(ItemList<QueryItem> items) {
        this.items = items;
    }

    public String getTable() {
        return table;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT ");
        // Each item is written with its toString. Example: items a and b with table T and no
        // condition give SELECT a, b FROM T; with no items the text is SELECT * FROM T.
        for (int i = 0; i < items.size(); i++)
            sql.append(i > 0 ? ", " : "").append(items.get(i));
        if (items.isEmpty())
            sql.append('*');
        sql.append(" FROM ").append(table);
        if (where != null)
            sql.append(" WHERE ").append(where);
        return sql.toString();
    }
}
