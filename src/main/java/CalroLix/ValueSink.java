/*
 * Receives values keyed by table and column: plain entries, byte blobs, named string fields,
 * type-coded names and per-column boolean flags.
 */
package CalroLix;

public interface ValueSink {

    public void writeEntry(String tableName, String columnName);

    public void writeBlob(String tableName, String columnName, String name, byte[] bytes);

    public void writeField(String tableName, String columnName, String name, String value);

    public void writeCode(int type, String name);

    public void writeFlags(String tableName, String[] columnNames, String columnName, boolean[] columnValue);


}
