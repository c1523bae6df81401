/*
 * Builds the context of one operation call, seeding named objects from the connection, the
 * caller's state store and query, plus a page provider for the incoming rows@next token. Handlers
 * fill the output item and call pushOutput once per row, which collects a new item into the
 * outputs list. openIterator makes a child context that shares the connection, state store and
 * query, so a loader's reads update the same metadata.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.List;

/**
 * One call of an operation: its input item, its parameters (rows@next, Timeout, ...), the named
 * objects it runs with (connection, statestore, query, pageprovider) and the output items it
 * pushes. The state store is the caller's, so the calls of one paged read share it.
 */
public class OperationContext extends StatementContext {

	private final ConnectionProps input;
	private final ConnectionProps parameters;
	private final ConnectionProps output = new ConnectionProps();
	private final List<ConnectionProps> outputs = new ArrayList<ConnectionProps>();

	public OperationContext(Connection connection, StateStore state, QueryInfo query, ConnectionProps input,
			ConnectionProps parameters) {
		super(input);
		this.input = input;
		this.parameters = parameters;
		put("connection", connection);
		put("statestore", state);
		// When no query is given, a read with no LIMIT stands in, so handlers never see a null
		// query.
		put("query", (query == null) ? new QueryInfo((Integer) null) : query);
		// This works only because parameters is assigned above; the provider later compares new
		// tokens against this one.
		put("pageprovider", new PageProvider(getParameter("rows@next")));
	}

	public ConnectionProps getInput() {
		return input;
	}

	public ConnectionProps getInputAttributes() {
		return parameters;
	}

	public String getParameter(String name) {
		return parameters.getAttribute(name);
	}

	/** The item pushOutput hands on; it stays the output item, so it is refilled for the next. */
	public ConnectionProps getOutput() {
		return output;
	}

	public void pushOutput() {
		ConnectionProps item = new ConnectionProps();
		item.setAttributes(output.getAttributes());
		item.setChildren(output.getChildren());
		outputs.add(item);
	}

	public List<ConnectionProps> getOutputs() {
		return outputs;
	}

	/**
	 * Runs the loader over the given properties beside the caller. An aggregated file ("aggregate"
	 * set) is a table of its own name and counts in the metadata's files.
	 */
	public RowIterator openIterator(Initializable loader, ConnectionProps properties) {
		StatementContext context = new StatementContext(properties);
		for (String name : new String[] { "connection", "statestore", "query" })
			context.put(name, getAttribute(name));
		Metadata metadata = null;
		// Only aggregated files get a table name and count toward metadata.total. The state store
		// must already hold "metadata", or the increment fails on null.
		if (properties.getAttribute("aggregate") != null) {
			// The table is named after the base name of the file's URI.
			context.put("table", StringUtils.getBaseName(properties.getAttribute("URI")));
			metadata = (Metadata) ((StateStore) getAttribute("statestore")).get("metadata");
			metadata.total++;
		}
		return new RowIterator(loader, context, metadata);
	}
}
