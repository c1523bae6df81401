/*
 * Finds an Avro file named by connection properties or table metadata, streams it through a reader
 * and feeds its bytes to an AvroDataReader for the schema and, outside metadata-only mode, the
 * data. init resolves the URI and calls downloadAndParse, which uses downloadFile to build the
 * FileSource, chooses a cache path named by a SHA-256 hash of the sanitized path, and runs a
 * streaming reader whose ChunkReceiver parses each chunk and may write it to a TempFile sink. The
 * reader field is shared with ChunkReceiver, which cancels it in metadata-only mode. getFiles
 * lists matching files at the source.
 */
package CalroLix;

import java.io.File;
import java.util.ArrayList;

public class AvroSchemaLoader implements Initializable, AutoCloseable {

	private Connection connection;
	/**
	 * Each loader's own reader: its ChunkReceiver cancels through this field the reader that
	 * downloadAndParse created.
	 */
	public FileReader reader = null;
	/**
	 * Set by downloadFile, which must run before getFiles or downloadAndParse uses it.
	 */
	public FileSource source;
	private Sink sink = null;
	private AvroDataReader parser = null;
	private String localPath;
	public SourceType sourceType;
	/**
	 * Replaces '/' and '\\' in cached file names; downloadFile reloads it from the PathSeparator
	 * property.
	 */
	private String pathSeparator = "_";
	/**
	 * Static, so the IncludeFiles value read by the latest downloadFile call applies to every
	 * instance.
	 */
	private static String includeFiles;
	/**
	 * Normalized connection URI set by downloadFile; init and downloadFile's parameter use their
	 * own uri variables.
	 */
	public String uri;

	/**
	 * Reads the schema of the Avro file referenced by the statement context.
	 * 
	 * @param context   - context of the statement.
	 * @throws SqlException
	 */
	@Override
	public void init(StatementContext context) throws SqlException {
		try {
			String uri = "";
			ConnectionProps connectionProps = context.getProperties();
			this.connection = (Connection) context.getAttribute("connection");
			StateStore stateStore = (StateStore) context.getAttribute("statestore");
			Metadata metaData = (Metadata) stateStore.get("metadata");
			// With the aggregate property set and the state store's metadata showing unprocessed
			// items, the URI property is used directly; otherwise the URI comes from the first
			// table matching the name in the given or default schema, or is empty when none
			// matches.
			if (null != connectionProps.getAttribute("aggregate")
					&& (metaData.total > metaData.processed))
				uri = connectionProps.getAttribute("URI");
			else {
				String tablename = (null == connectionProps.getAttribute("TableName"))
						? connectionProps.getAttribute("table")
						: connectionProps.getAttribute("TableName");
				TableInfo[] tables = connection.getTables(null,
						StringUtils.defaultIfEmpty(context.getString("SchemaName"), connection.getDefaultSchema()),
						tablename);
				uri = (tables.length > 0) ? tables[0].getAttribute("other:uri") : "";
			}
			// The parser is taken from the state store, so it must be stored there before init
			// runs.
			AvroDataReader metaParser = (AvroDataReader) stateStore.get("parser");
			this.downloadAndParse(uri, context, context.getProperties(), metaParser, false);

		} catch (Exception ex) {
			throw new SqlException("", StringUtils.getMessage(ex));
		}

	}

	/**
	 * The uri parameter only decides whether a cached copy is read: when it is non-empty and a
	 * file named by the hash of its sanitized path exists in the temporary folder, that local file
	 * is used, otherwise uri itself. When it is empty, the connection URI is read.
	 */
	public void downloadFile(String uri, StatementContext context, ConnectionProps connectionProps,
			Connection connection) throws Exception {
		try {
			includeFiles = StringUtils.defaultIfEmpty(connection.getProperty("IncludeFiles"),
					"avro");
			pathSeparator = StringUtils.defaultIfEmpty(connection.getProperty("PathSeparator"),
					"_");
			String readUri = UriUtils.getUri(connection, connectionProps);
			if (StringUtils.isEmpty(readUri))
				throw new SqlException("", "URI connection property cannot be empty.");
			this.uri = UriUtils.normalizeUri(readUri);
			// Settings are applied to a fresh property set that holds copies of connectionProps,
			// not to connectionProps itself.
			ConnectionProps propsWithSecLevel = context.createProperties();
			StringUtils.copyProperties(connectionProps, propsWithSecLevel, false);
			// A URI without a trailing separator that does not match IncludeFiles is treated as a
			// folder: with "avro", ".../data" becomes ".../data/", while ".../a.avro" is kept.
			if (!readUri.endsWith("/") && !readUri.endsWith("\\") && !AvroSchemaLoader.matchesIncludeFiles(readUri, includeFiles))
				readUri += '/';

			if (!StringUtils.isEmpty(uri)) {
				String folderLocation = StringUtils.defaultIfEmpty(connection.getProperty("TemporaryLocalFolder"),
						connection.getProperty("Location"));
				String filePath = folderLocation + "/" + hashName(sanitizeName(UriUtils.getPath(uri)));
				readUri = new File(filePath).isFile() ? filePath : uri;
			}

			UriUtils.applyConnectionSettings(context, propsWithSecLevel, connection);
			source = new FileSource(context, propsWithSecLevel, readUri);
			sourceType = source.getType();

		} catch (Exception ex) {
			throw new SqlException("", StringUtils.getMessage(ex));
		}

	}

	/**
	 * Passes an empty uri so the connection URI itself is listed, and keeps only file entries.
	 * When the listing is empty, the source path is added as one file if it is an existing local
	 * file or its URI matches IncludeFiles; its name is the last path component, split with the
	 * platform separator for local sources and '/' otherwise.
	 */
	public ArrayList<FileEntry> getFiles(StatementContext context, ConnectionProps connectionProps,
			Connection connection) throws Exception {
		downloadFile("", context, connectionProps, connection);
		ArrayList<FileEntry> fileList = new ArrayList<FileEntry>();
		String readUri = UriUtils.getUri(connection, connectionProps);
		// This local reader is separate from the reader field and is always closed in the finally
		// block.
		FileReader reader = ReaderFactory.getInstance().createReader(source);
		source.setProperty("IncludeFiles", includeFiles);
		try {
			ArrayList<FileEntry> availableFiles = reader.listFiles(new FileEntry(source.getType(),
					source.getPath()));

			String[] nameArr = StringUtils.splitPath(source.getPath(), true,
					getSeparator(sourceType == SourceType.LOCAL_FILE), true);
			String baseName = (nameArr.length == 0) ? "" : nameArr[nameArr.length - 1];
			if (sourceType == SourceType.LOCAL_FILE)
				connection.recordUsage("diskio", "FileRead");

			if ((sourceType == SourceType.LOCAL_FILE) && (availableFiles.size() == 0) && (new File(source.getPath())).isFile())
				availableFiles.add(new FileEntry(sourceType, source.getPath(), baseName, true));
			else if (availableFiles.size() == 0 && AvroSchemaLoader.matchesIncludeFiles(readUri, includeFiles))
				availableFiles.add(new FileEntry(sourceType, source.getPath(), baseName, true));

			for (FileEntry entry : availableFiles)
				if (entry.isFile()) {
					fileList.add(entry);
				}
			return fileList;

		} finally {
			reader.close();
		}
	}

	// downloads the file into the temporary folder under a hashed name, parses it and returns the local path
	public String downloadAndParse(String uri, StatementContext context, ConnectionProps connectionProps, AvroDataReader metaParser,
			Boolean createTableCall) throws Exception {
		// Remote sources get a local path in the temporary folder, falling back to Location; the
		// name is hashed from the URI path for HTTP(S) and from the source path otherwise, and a
		// missing folder is an error. Local sources are read in place. A sink exists only for
		// remote sources when createTableCall is false; finally closes it and deletes the copy
		// unless deletedownloadedfiles is false, and always closes the parser.
		try {
			this.parser = metaParser;
			// The parser's source key is read from TableName for table creation and from table
			// otherwise.
			parser.setSourceName(StringUtils.getBaseName(uri));
			parser.setSourceKey((createTableCall) ? context.getString("TableName")
					: context.getString("table"));
			connection = (Connection) context.getAttribute("connection");
			downloadFile(uri, context, connectionProps, connection);
			if (sourceType != SourceType.LOCAL_FILE) {
				String folderLocation = StringUtils.defaultIfEmpty(
						connection.getProperty("temporarylocalfolder"),
						connection.getProperty("Location"));
				if (new File(folderLocation).isDirectory() && new File(folderLocation).exists()) {
					if (sourceType == SourceType.HTTP || sourceType == SourceType.HTTPS)
						localPath = folderLocation + "/" + hashName(sanitizeName(UriUtils.getPath(uri)));
					else
						localPath = folderLocation + "/" + hashName(sanitizeName(source.getPath()));
				} else {
					throw new SqlException("",
							"Directory specified in 'TemporaryLocalFolder' connection property does not exist.");
				}
				if (!createTableCall)
					sink = new TempFile(localPath, false);
			} else {
				connection.recordUsage("diskio", "FileRead");
				localPath = source.getPath();
			}
			// Stored in the field so ChunkReceiver can cancel the read once the header and
			// first block are parsed.
			reader = ReaderFactory.getInstance().createStreamingReader(source,
					new ChunkReceiver(source, createTableCall, parser, sink));
			FileEntry fileEntry = new FileEntry(source.getType(), source.getPath());
			connection.log("Downloading file: " + source.getPath() + " to location: " + localPath, 2, "META", "Schema");
			reader.read(fileEntry);
			return localPath;
		} catch (Exception ex) {
			throw new SqlException("", StringUtils.getMessage(ex));
		} finally {
			if (reader != null)
				reader.close();
			if (sink != null) {
				sink.close();
				if (connection.getBooleanProperty("deletedownloadedfiles", true))
					DriverUtils.deleteLocalFile(localPath);
			}
			parser.close();
		}
	}

	/**
	 * Replaces '/' and '\\' with pathSeparator. A separator that is itself a reserved path
	 * character is URL-encoded first, and '*' ends up as "%2A" in any case; the field keeps the
	 * encoded value. With the default "_", "a/b\\c" becomes "a_b_c".
	 */
	public String sanitizeName(String pathName) {
		if (StringUtils.equalsIgnoreCase(pathSeparator, "/") || StringUtils.equalsIgnoreCase(pathSeparator, "\\")
				|| StringUtils.equalsIgnoreCase(pathSeparator, ":") || StringUtils.equalsIgnoreCase(pathSeparator, "?")
				|| StringUtils.equalsIgnoreCase(pathSeparator, "<") || StringUtils.equalsIgnoreCase(pathSeparator, ">")
				|| StringUtils.equalsIgnoreCase(pathSeparator, "|") || StringUtils.equalsIgnoreCase(pathSeparator, "*"))
			pathSeparator = StringUtils.urlEncode(pathSeparator);
		if (StringUtils.equalsIgnoreCase(pathSeparator, "*"))
			pathSeparator = "%2A";
		return StringUtils
				.replace(StringUtils.replace(pathName, "/", pathSeparator), "\\", pathSeparator);
	}

	private String getSeparator(boolean isSystemSpecific) {
		return (isSystemSpecific) ? File.separator : "/";
	}

	/**
	 * Tries each comma-separated entry in order. NOEXT ends the check at once, returning whether
	 * the URL contains no dot at all. ".avro" and "avro" both become "*.avro", and a leading '*'
	 * is kept. A null list gives false.
	 */
	public static boolean matchesIncludeFiles(String url, String includeFiles) {
		if (includeFiles == null)
			return false;
		for(String include: StringUtils.split(includeFiles,true,","))
		{
			if (StringUtils.equalsIgnoreCase(include,"NOEXT")) {
				return url.indexOf('.') == -1;
			}
			String pattern = include;
			if (pattern != null && pattern.length() > 0) {
				char c = pattern.charAt(0);
				if (c == '.') {
					pattern = "*" + pattern;
				} else if (c != '*') {
					pattern = "*." + pattern;
				}
			}
			if (StringUtils.wildcardMatches(pattern, url))
				return true;
		}
		return false;
	}
	
	/**
	 * In metadata-only mode, parses the header and first block and then cancels the loader's reader.
	 * Otherwise it writes every chunk to the sink and feeds data to the parser once the schema is
	 * known.
	 */
	class ChunkReceiver extends ChunkListener {
		private final StatementContext context;
		private final boolean metadataOnly;
		private final AvroDataReader metaParser;
		private final Sink fileSink;

		public ChunkReceiver(FileSource source, boolean isMetadata, AvroDataReader metaParser,
				Sink fileSink) throws SqlException {
			super(source);
			context = source.getContext();
			this.metadataOnly = isMetadata;
			this.metaParser = metaParser;
			// Clearing schemaRead makes a reused parser read the header again.
			metaParser.schemaRead = false;
			this.fileSink = fileSink;

		}

		@Override
		public void onData(int dataType, long position, int count, byte[] data, int offset, int dataLength) {
			// Only type-1 chunks are handled and nothing runs after cancellation; exceptions are
			// stored in error rather than thrown, and a stored error stops any further processing.
			if (cancelled) return;
			if (dataType != 1)
				return;
			try {
				if (metadataOnly && error == null) {
					if (metaParser.readHeader(data, offset, dataLength)) {
						((Connection) context.getAttribute("connection")).log("Created MetaData successfully", 2, "META", "Schema");
						if (metaParser.readNextBlock()) {
							reader.cancel();
							((Connection) context.getAttribute("connection")).log("Parsed MetaData successfully", 2, "META", "Schema");
						}
					}
				} else {
					if (error != null)
						return;
					// False is passed to processChunk for the chunk in which the header was just
					// read, and true for later chunks.
					boolean isHeaderRemoved = true;
					// Each data chunk reaches the sink before parsing, so the cached copy also
					// holds the bytes read while the header is still incomplete.
					if (fileSink != null)
						fileSink.write(data, offset, dataLength);
					if (!(metaParser.schemaRead && metaParser.hasSchema())) {
						if (metaParser.readHeader(data, offset, dataLength)) {
							((Connection) context.getAttribute("connection")).log(
									"Created MetaData successfully.", 2, "META", "Schema");
							metaParser.setFetchSize(DriverUtils.getFetchSize(context));
							isHeaderRemoved = false;
						}
					}
					if (metaParser.schemaRead && metaParser.hasSchema())
						metaParser.processChunk(context, data, offset, dataLength, isHeaderRemoved);
				}
			} catch (Exception ex) {
				error = ex;
			}
		}
	}

	@Override
	public void close() throws Exception {
	}

	@Override
	public String getName() {
		return null;
	}
	/**
	 * The SHA-256 digest of the name is encoded and turned into ASCII text, so the same path
	 * always maps to the same cached file name.
	 */
	private String hashName(String name) throws Exception {
		return StringUtils.bytesToString(
				StringUtils.encode(
						StringUtils.digest("sha-256", StringUtils.getBytes(name)),
						false), 
				"US-ASCII");
	}

}
