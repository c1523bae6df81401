/*
 * Lower-cases each source column name and maps it to its own position, so indexes[i] is always i:
 * columns "Id", "Name" give id, name and 0, 1.
 */
package CalroLix;

/**
 * The source's column names in lower case, and the index of each in the source's rows.
 */
public class ColumnResolver {

	public final String[] names;
	public final int[] indexes;

	public ColumnResolver(Records records, QueryInfo query, Connection connection) {
		String[] columns = records.getColumns();
		names = new String[columns.length];
		indexes = new int[columns.length];
		for (int i = 0; i < columns.length; i++) {
			names[i] = columns[i].toLowerCase();
			indexes[i] = i;
		}
	}
}
