/*
 * Stores rows as Object arrays under the column names given at construction. add keeps the varargs
 * array itself and does not check it against the number of columns.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a table, each an array of values in the order of its columns.
 */
public class Records {

	private final String[] columns;
	private final List<Object[]> data = new ArrayList<Object[]>();

	public Records(String... columns) {
		this.columns = columns;
	}

	public String[] getColumns() {
		return columns;
	}

	public void add(Object... values) {
		data.add(values);
	}

	public int size() {
		return data.size();
	}

	public List<Object[]> getData() {
		return data;
	}

	/**
	 * Same as size.
	 */
	public int getRowCount() {
		return size();
	}
}
