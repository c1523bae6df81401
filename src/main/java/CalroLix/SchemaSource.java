/*
 * MetadataSource that can also query rows of a child item with filter and order clauses, and
 * describe a file's columns.
 */
package CalroLix;

public interface SchemaSource extends MetadataSource {
    TableInfo queryRows(String childItem, String filterClause, String orderByClause) throws Exception;

    ColumnInfo[] describeColumns(String file, String sampleCount, String rootElement) throws Exception;
}
