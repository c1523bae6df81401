/*
 * Describes what the reading code should do: a statement carrying the LIMIT, an optional insert
 * target linked to its source table, and a result that collects rows.
 */
package CalroLix;

/**
 * What a statement asks for: a read with an optional LIMIT, or an insert into a target table
 * from a source table. Its result holds the rows it gave.
 */
public class QueryInfo {

	private final Statement statement;
	private final Table target;
	/**
	 * Created empty, with no column names.
	 */
	private final Records result = new Records();

	/** A read; limit is null when the query has no LIMIT. */
	public QueryInfo(Integer limit) {
		this.statement = new Statement(limit);
		// A null target marks a read.
		this.target = null;
	}

	/** An insert into target of the rows of source. */
	public QueryInfo(String target, String source) {
		this.statement = new Statement(null);
		// The source table has no source of its own, which ends the chain.
		this.target = new Table(target, new Table(source, null));
	}

	public Statement getStatement() {
		return statement;
	}

	public Table getTarget() {
		return target;
	}

	public Records getResult() {
		return result;
	}

	public static class Statement {
		private final Integer limit;

		Statement(Integer limit) {
			this.limit = limit;
		}

		public Integer getLimit() {
			return limit;
		}

		public int getLimitCount() {
			// Unboxes the limit, so callers must check getLimit for null first, or this throws
			// NullPointerException.
			return limit.intValue();
		}
	}

	public static class Table {
		private final String name;
		private final Table source;

		Table(String name, Table source) {
			this.name = name;
			this.source = source;
		}

		public String getName() {
			return name;
		}

		public Table getSource() {
			return source;
		}
	}
}
