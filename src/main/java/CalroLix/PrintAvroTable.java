/*
 * Shows a paged read from start to end. Each pass of the loop builds a fresh operation context for
 * the table and the previous next-page token, and every pass shares one state store so each page
 * resumes where the last one stopped. The loop ends when the page provider gives no next page.
 */
package CalroLix;

/**
 * The README example: prints a table of a folder of .avro files (or of one .avro file) page by
 * page. Arguments: the folder or file, then optionally the table (default: the first) and the
 * page size (default 2).
 */
public class PrintAvroTable {

	public static void main(String[] args) throws Exception {
		ConnectionProps properties = new ConnectionProps();
		properties.setAttribute("URI", args[0]);
		properties.setAttribute("PageSize", args.length > 2 ? args[2] : "2");
		Connection connection = new Connection(properties);
		// Without a table argument, the first table the connection lists is used; if there are no
		// tables, the index fails.
		String table = args.length > 1 ? args[1] : connection.getTables(null, null, null)[0].getName();
		StateStore state = new StateStore();
		String page = null;
		int number = 1;
		do {
			OperationContext context = new OperationContext(connection, state, null,
					new ConnectionProps("table=" + table), new ConnectionProps(page == null ? "" : "rows@next=" + page));
			new PagedResultProcessor().process(context);
			System.out.println("page " + number++ + " of " + table + ":");
			for (ConnectionProps row : context.getOutputs())
				System.out.println("  " + row.getAttributes());
			page = ((PageProvider) context.getAttribute("pageprovider")).getNextPage();
		} while (page != null);
	}
}
