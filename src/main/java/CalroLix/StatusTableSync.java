package CalroLix;

/**
 * Keeps the CDATA_SYNC_STATUS table on the latest layout and carries a status row over from
 * CDATA_SYNC_STATUS_BACKUP when that table holds one.
 */
public class StatusTableSync {
	private Connection connection;
	private SqlStatement catalog;
	private TableName statusTable;
	private TableName backupStatusTable;
	private static String statusTableName = "CDATA_SYNC_STATUS";
	private static String backupStatusTableName = "CDATA_SYNC_STATUS_BACKUP";
	/**
	 * Order matters. findHandler takes the first handler whose columns match, and getLatestHandler
	 * returns element 0, so the newest layout must stay first.
	 */
	private static StatusTable[] handlers = {
		new CurrentStatusTable(),
		new ReplicationStatusTable(),
		new LegacyStatusTable(),
		new OriginalStatusTable()
	};
	private StatusSettings session;

	public StatusTableSync(Connection connection, SqlStatement catalog, StatusSettings session) {
		this.connection = connection;
		this.session = session;
		this.catalog = catalog;

		String catalogName = this.connection.getCatalog();
		String schemaName = this.connection.getSchema();
		statusTable = new TableName(catalogName, schemaName, statusTableName);
		backupStatusTable = new TableName(catalogName, schemaName, backupStatusTableName);
	}

	/**
	 * Returns 1 when a row was ported and 0 otherwise. Every failure is rethrown with a message
	 * naming the step that failed.
	 */
	public int syncStatusTable(SelectQuery query, String table, String key) throws Exception {
		int ret = 0;

		// does the current table exist? If so, create a handler for it
		StatusTable handler = findHandler(statusTable);

		if (handler == null) {
			// table does not exist
			StatusTable backup = findHandler(backupStatusTable);
			if (backup == null) {
				// nothing to do here
			} else {
				// query the backup; if there isn't a row to port over, then just exit.
				StatusRecord backupRow;
				try {
					backupRow = backup.queryStatus(query, table, key);
				} catch (Exception ex) {
					throw new Exception("Unable to query the status table.", ex);
				}
				if (backupRow != null) {
					try {
						// handler is null on this path, so applyStatus first creates the status
						// table in the latest layout.
						ret = applyStatus(handler, backupRow, query, table, key);
					} catch(Exception ex) {
						throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", ex);
					}
				}
			}
		} else if (handler.isApplicable()) {
			// the table exists and is the latest version; find the backup and if it exists
			// query it. If there isn't a row to port over, then just exit.
			StatusTable backup = findHandler(backupStatusTable);
			if (backup != null) {
				StatusRecord backupRow;
				try {
					backupRow = backup.queryStatus(query, table, key);
				} catch (Exception ex) {
					throw new Exception("Unable to query the status table.", ex);
				}
				if (backupRow != null) {
					try {
						ret = applyStatus(handler, backupRow, query, table, key);
					} catch(Exception ex) {
						throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", ex);
					}
				}
			}
		} else {
			// the table exists but needs to be upgraded.
			// delete the backup table, if it exists, 
			StatusTable backup = findHandler(backupStatusTable);
			// The old backup goes first because upgradeTable renames the status table onto the
			// backup name.
			if (backup != null) {
				backup.dropTable();
				// Cleared so the applyStatus call below takes its null path and creates a fresh
				// status table.
				backup = null;
			}

			try {
				// rename existing status table and set up a handler for the existing backup
				handler = upgradeTable(handler);
			} catch (Exception ex) {
				throw new Exception("Failed to backup the old status row.", ex);
			}
			// query the backup, transfer the row (applyStatus will create a new status table)
			StatusRecord backupRow;
			try {
				// handler now refers to the renamed backup table, so this reads the row in its old
				// layout.
				backupRow = handler.queryStatus(query, table, key);
			} catch (Exception ex) {
				throw new Exception ("Unable to query the status table.", ex);
			}

			if (backupRow != null) {
				try {
					ret = applyStatus(backup, backupRow, query, table, key);
				} catch(Exception ex) {
					throw new Exception("Unable to update the 'CDATA_SYNC_STATUS' table.", ex);
				}
			}
		}

		return ret;
	}
	
	public boolean needsUpgrade() {
		StatusTable handler = findHandler(statusTable);
		// A missing status table needs no upgrade; applyStatus creates it when a row is ported.
		if (handler == null || handler.isApplicable()) {
			return false;
		} else {
			return true;
		}
	}

	static StatusTable getLatestHandler() {
		return handlers[0];
	}

	/**
	 * Returns null both when the table cannot be described and when no known layout matches its
	 * columns.
	 */
	private StatusTable findHandler(TableName table) {
		ColumnInfo[] cols = null;
		try {
			cols = catalog.getColumns(table.getCatalog(), table.getSchema(), table.getTableName(), null);
		} catch (Exception ex) {
			return null;
		}
		
		StatusTable ret = null;
		for (StatusTable curHandler : handlers) {
			if (curHandler.matchesColumns(cols)) {
				ret = curHandler.create(connection, catalog, table, session);
				break;
			}
		}

		return ret;
	}

	private int applyStatus(StatusTable handler, StatusRecord status, SelectQuery query, 
									String table, String key) throws Exception {
		if (handler == null) {
			// Uses the session given to the constructor, not the SelectQuery argument.
			handler = getLatestHandler().create(connection, catalog, statusTable, this.session);
			handler.createTable();

			handler.insertStatus(status);
		} else if (!handler.isApplicable()) {
			throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is not the latest version.");
		} else {
			// Updates when a row already exists for this table and key, inserts otherwise.
			if (handler.queryStatus(query, table, key) != null)
				handler.updateStatus(status);
			else
				handler.insertStatus(status);
		}

		return 1;
	}

	private StatusTable upgradeTable(StatusTable existingHandler) throws Exception {
		if (existingHandler == null)
			throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table does not exist.");

		if (existingHandler.isApplicable())
			throw new Exception("Internal error: The 'CDATA_SYNC_STATUS' table is already the latest version.");

		TableUtils.renameTable(catalog, statusTable, backupStatusTable);

		return existingHandler.create(connection, catalog, backupStatusTable, session);
	}
}
