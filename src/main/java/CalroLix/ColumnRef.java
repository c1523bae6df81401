/*
 * A Column that names an existing column rather than one being defined.
 */
package CalroLix;

/**
 * A reference to an existing column by its name.
 */
public class ColumnRef extends Column
{
    public ColumnRef(String name)
    {
        super(name);
    }
}
