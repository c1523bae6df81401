package CalroLix;

import java.util.ArrayList;

/**
 * An ordered list of columns or column references.
 */
public class ColumnList<T> extends ArrayList<T>
{
}
