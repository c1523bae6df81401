/*
 * Writes staged bulk-insert records into a new Avro file in the directory given by the context's
 * URI. execute checks file-write permission, reads every record from the table named by the query
 * target's source, and fetches the target table's columns. It then maps each target column to a
 * record position and hands records and mapping to AvroFileBuilder before saving the bytes through
 * a TempFile sink. resolveFileName picks the file name from the InsertMode property, using a
 * counter kept in the connection's state.
 */
package CalroLix;

import java.io.IOException;
import java.util.HashMap;

public class AvroBulkInsertProcedure implements Initializable{

	/**
	 * Used only for batch-mode file names; execute resets it from the PathSeparator property,
	 * falling back to "_", before resolveFileName runs.
	 */
	private String separator = "_";
	@Override
	public String getMessage() {
		return null;
	}

	@Override
	public void execute(StatementContext context) throws SqlException {
		try {
			Connection connection = (Connection) context
					.getAttribute("connection");
			connection.checkPermission("diskio", "FileWrite");

			String insertMode = connection.getProperty("insertmode");
			separator = StringUtils.defaultIfEmpty(connection.getProperty("PathSeparator"),
					"_");

			// Create a state to store the count of files are inserted.
			StateStore state = connection.getState();

			BatchInfo batchInfo = null;
			// The first execution on a connection stores a BatchInfo in its state and later ones
			// reuse it, so the batch counter keeps rising across inserts.
			if ((batchInfo = (BatchInfo) state.get("batchInfo")) == null) {
				batchInfo = new BatchInfo();
				state.put("batchInfo", batchInfo);
			}

			QueryInfo queryInfo = (QueryInfo) context.getAttribute("query");
			String bulktablename = queryInfo.getTarget().getSource().getName();
			String tname = queryInfo.getTarget().getName();

			DataReader dataReader = connection.getDataReader();

			// Get all the records
			Records records = null;
			try {
				records = dataReader.readAll(new TableName(bulktablename));
			} catch (Exception e) {
				throw new SqlException("", StringUtils.getMessage(e));
			}

			if (records.size() == 0)
				throw new SqlException("",
						"No values to perform the Bulk Insert.");

			connection.log("Inserting " + records.size()
					+ " records into " + stripAtSuffix(bulktablename) + " table", 4);
			
			// No we have all the records, now get the schema of the insert
			// table.
			ColumnInfo[] columns = null;
			try {
				columns = connection.getColumns(
						null, null, tname);
			} catch (Exception e) {
				// A column lookup failure whose message mentions the URI directory is reported as
				// a missing table; any other failure keeps its own message.
				if (StringUtils.getMessage(e).contains(
						"Directory specified in URI"))
					throw new SqlException("", 
							"No table found with name: " + stripAtSuffix(bulktablename)
									+ " Use CREATE TABLE command to create a table first."); //$NON-NLS-1$ //$NON-NLS-2$
				else
					throw new SqlException("", StringUtils.getMessage(e));
			}

			String url = UriUtils.getUri(context);
			String file = null;
			// A directory URI receives the file directly; for a file URI the new file goes into
			// that file's parent directory.
			if (StringUtils.isDirectory(url))
				file = url + "/" + resolveFileName(tname, url, batchInfo, insertMode) + ".avro";
			else
				file = StringUtils.getParent(url) + "/" + resolveFileName(tname, url, batchInfo, insertMode) + ".avro";

			connection.log("Generating schema for new avro file", 4);
			// 1. Generate full schema file from the schema collected above.
			AvroFileBuilder builder = new AvroFileBuilder(columns);

			// 2. Coerce the records to target schema.
			int[] colmapping = new int[columns.length];
			
			HashMap<String, Integer> tablecols = new HashMap<String, Integer>();
			ColumnResolver cr = new ColumnResolver(records, queryInfo, connection);
			for (int i = 0; i < cr.names.length; i++)
				tablecols.put(cr.names[i], i);
			
			// colmapping[i] is the record position feeding target column i, or -1 when nothing
			// matches; e.g. targets (id, name, age) with resolver names [name, id] and indexes [3,
			// 0] give [0, 3, -1].
			for (int i = 0; i < columns.length; i++) {
				if(tablecols.containsKey(columns[i].getName().toLowerCase()))
					colmapping[i] = cr.indexes[tablecols.get(columns[i].getName().toLowerCase())];
				else
					colmapping[i] = -1;
			}

			builder.write(records, colmapping);
			connection.log("Inserted " + records.size() + " records into " + tname + " table", 4);
			byte[] bytes = builder.toByteArray();

			// Finally create the file now.
			Sink sink = new TempFile(file, false);
			try {
				sink.write(bytes);
			} finally {
				sink.close();
			}
			
			connection.log("created new avro file:" + file, 4);
		}
		catch (Exception e) {
			// Every failure, including the SqlExceptions raised above, is rethrown as a new
			// SqlException carrying only the message text.
			throw new SqlException("",
					StringUtils.getMessage(e));
		}
	}

	/**
	 * Cuts at the last '@', e.g. "orders@x" becomes "orders"; a name without '@' is returned
	 * unchanged.
	 */
	private String stripAtSuffix(String tablestr) {
		int i = tablestr.lastIndexOf("@");
		if (i > -1)
			return tablestr.substring(0, i);
		
		return tablestr;
	}

	/**
	 * create fails on any listed file whose base name equals the table name ignoring case;
	 * overwrite and other modes keep the table name; batch gives a 17-digit timestamp, separator,
	 * name, separator and count (e.g. <timestamp>_sales_3), then increments the count.
	 */
	private String resolveFileName(String fileName, String path, BatchInfo batchInfo,
			String insertMode) throws IOException, SqlException {
		String originalFileName = fileName;

		String[] listOfFiles = null;
		if (StringUtils.isDirectory(path))
			listOfFiles = StringUtils.listFiles(path, "*");
		else
			listOfFiles = StringUtils.listFiles(StringUtils.getParent(path), "*");

		if (StringUtils.equalsIgnoreCase(insertMode, "create")) {
			// Fail if a file with this name already exists
			for (int i = 0; i < listOfFiles.length; i++) {
				if (StringUtils
						.equalsIgnoreCase(StringUtils.getBaseName(listOfFiles[i]), fileName))
					throw new SqlException(
							"", 
							"Directory specified in URI already contains an avro file with name: "
									+ fileName
									+ ". Please update value for InsertMode connection property.");
			}
		} else if (StringUtils.equalsIgnoreCase(insertMode, "overwrite")) {
			return originalFileName;
		} else if (StringUtils.equalsIgnoreCase(insertMode, "batch")) {			
			fileName = DateUtils.now().format("yyyyMMddHHmmssSSS") + separator + fileName
					+ separator + batchInfo.getCount();
			batchInfo.increment();

			return fileName;
		}

		return originalFileName;
	}
}
