/*
 * Keeps temporary tables in a map keyed by lower-cased name, so createTable and readAll match
 * names ignoring case.
 */
package CalroLix;

import java.util.HashMap;

/**
 * The temporary tables of a connection, by name (ignoring case).
 */
public class DataReader {

	private final HashMap<String, Records> tables = new HashMap<String, Records>();

	/** Creates an empty temporary table; the caller adds its rows. */
	public Records createTable(String name, String... columns) {
		Records records = new Records(columns);
		// A second table of the same name, in any case, replaces the first.
		tables.put(name.toLowerCase(), records);
		return records;
	}

	public Records readAll(TableName table) throws SqlException {
		// Returns the stored Records itself, so rows added after createTable are seen here; an
		// unknown name throws with an empty code.
		Records records = tables.get(table.getTableName().toLowerCase());
		if (records == null)
			throw new SqlException("", "Table not found: " + table.getTableName());
		return records;
	}
}
