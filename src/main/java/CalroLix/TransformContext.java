/*
 * Carries a transformer's source object and input columns; resultColumns stays null until code
 * sets it.
 */
package CalroLix;

/**
 * The data a transformer works on: its source, the input columns and the columns it gives back.
 */
class TransformContext {
    Object source;
    ColumnInfo[] columns;
    ColumnInfo[] resultColumns;

    public TransformContext(Object source, ColumnInfo[] columns) {
        this.source = source;
        this.columns = columns;
    }
}
