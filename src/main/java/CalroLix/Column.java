/*
 * An immutable holder of a column name, and the base of ColumnRef.
 */
package CalroLix;

/**
 * A column of a schema change, by name.
 */
public class Column
{
    private final String name;

    public Column(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
