/*
 * Wraps a table name that is set once in the constructor and read back through getName.
 */
package CalroLix;

/**
 * A reference to a table by its name.
 */
public class TableRef
{
    private final String name;

    public TableRef(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
