/*
 * Integration tests for StatusTableSync, which reconciles the status table CDATA_SYNC_STATUS with
 * its _BACKUP copy on a live MariaDB schema by porting rows and upgrading column layouts. Each
 * test starts from dropped tables and builds a combination of layouts and rows with plain JDBC. It
 * then runs syncStatusTable or needsUpgrade and reads the outcome through information_schema or
 * through a StatusTable handler. The layouts grow by suffix: ORIGINAL has five columns, LEGACY
 * eight, NINE nine, and the latest layout adds ReplicateId for ten. RemotingTest reuses db and
 * jdbc to reach the same server.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.*;

/** Status table sync against the MariaDB server (db.* system properties or DB_* variables). */
class StatusTableSyncTest {
    static final String S = "CDATA_SYNC_STATUS", B = S + "_BACKUP";
    static final String ORIGINAL = "Source TEXT, Destination TEXT, Query TEXT, LastModTime DATETIME, Status VARCHAR(1)";
    static final String LEGACY = ORIGINAL + ", LastRunTime DATETIME, Info TEXT, AffectedRows INT";
    static final String NINE = LEGACY + ", Other TEXT";
    /**
     * ROW and KEY are joined around a destination value to form a full INSERT: Source Orders, then
     * the destination, the query, status C, and the caller's Info and AffectedRows.
     */
    static final String ROW = " (Source, Destination, Query, Status, Info, AffectedRows) VALUES ('Orders', ";
    static final String KEY = "'SELECT * FROM Orders WHERE Id > 5', 'C', ";
    java.sql.Connection jc;
    SqlStatement stmt;
    Connection con;
    StatusTableSync sync;
    SelectQuery q;

    static String db(String n, String d) {
        // A db.<n> system property wins over the DB_<N> environment variable, and the default d
        // applies only when both are absent.
        String v = System.getProperty("db." + n, System.getenv("DB_" + n.toUpperCase()));
        return v == null ? d : v;
    }

    static java.sql.Connection jdbc() throws Exception {
        return DriverManager.getConnection("jdbc:mariadb://" + db("host", "127.0.0.1") + ":" + db("port", "3306") + "/"
                + db("name", "calrolix_test"), db("user", "calrolix"), db("password", "calrolix"));
    }

    @BeforeEach
    void setUp() throws Exception {
        jc = jdbc();
        // All tests share one schema, so dropping both tables first gives every test the same
        // empty start.
        sql("DROP TABLE IF EXISTS " + S + ", " + B);
        stmt = new SqlStatement(jc);
        // The library Connection is given only the Catalog, the same schema name the JDBC
        // connection uses, so the handlers look for the tables there.
        con = new Connection(new ConnectionProps("Catalog=" + db("name", "calrolix_test")));
        sync = new StatusTableSync(con, stmt, new StatusSettings());
        q = query("Id, Name");
    }

    @AfterEach
    void tearDown() throws Exception {
        jc.close();
    }

    static SelectQuery query(String items) {
        ItemList<QueryItem> list = new ItemList<QueryItem>();
        for (String item : items.split(", "))
            list.add(new QueryItem(item));
        return new SelectQuery(list, "Orders", "Id > 5");
    }

    void sql(String s) throws Exception {
        try (Statement st = jc.createStatement()) {
            st.execute(s);
        }
    }

    Object one(String s) throws Exception {
        try (Statement st = jc.createStatement(); ResultSet rs = st.executeQuery(s)) {
            // Returns null when the query yields no row.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    Object columns(String table) throws Exception {
        // Counts the table's columns in the current schema, where 0 means the table does not
        // exist.
        return one("SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = '" + table + "'");
    }

    @Test
    void noTablesNothingToDo() throws Exception {
        // With neither table present, the sync reports 0 and creates nothing.
        assertEquals(0, sync.syncStatusTable(q, "Orders", "Dest"));
        assertFalse(sync.needsUpgrade());
        assertEquals(0L, columns(S));
    }

    @Test
    void backupRowPortedToNewTable() throws Exception {
        sql("CREATE TABLE " + B + " (" + NINE + ")");
        sql("INSERT INTO " + B + ROW + "'Dest', " + KEY + "'ok', 3)");
        // Only a nine-column backup exists, yet the sync reports 1 row and its Info, AffectedRows
        // and a ReplicateId of Orders can be read through the latest handler.
        assertEquals(1, sync.syncStatusTable(q, "Orders", "Dest"));
        assertFalse(sync.needsUpgrade());
        StatusTable latest = StatusTableSync.getLatestHandler().create(con, stmt, new TableName(con.getCatalog(), null, S), null);
        StatusRecord row = latest.queryStatus(query("Id"), "Orders", "Dest");
        assertEquals("ok", latest.getValue("Info", row));
        assertEquals(3, latest.getValue("AffectedRows", row));
        assertEquals("Orders", latest.getValue("ReplicateId", row));
    }

    @Test
    void olderLayoutUpgraded() throws Exception {
        sql("CREATE TABLE " + S + " (" + NINE + ")");
        sql("INSERT INTO " + S + ROW + "'Dest', " + KEY + "'older', 2)");
        sql("CREATE TABLE " + B + " (" + LEGACY + ")");
        // The status table has nine columns and the backup the eight-column LEGACY layout; this
        // combination is what needsUpgrade reports as true.
        assertTrue(sync.needsUpgrade());
        assertEquals(1, sync.syncStatusTable(q, "Orders", "Dest"));
        assertFalse(sync.needsUpgrade());
        // After the upgrade, the old nine-column content has moved into the backup with Info
        // older, and the status table has ten columns with the row ported and ReplicateId set to
        // Orders.
        assertEquals(9L, columns(B));
        assertEquals("older", one("SELECT Info FROM " + B));
        assertEquals(10L, columns(S));
        assertEquals("Orders|older|2", one("SELECT CONCAT_WS('|', ReplicateId, Info, AffectedRows) FROM " + S));
    }

    @Test
    void latestRowUpdatedOrInserted() throws Exception {
        sql("CREATE TABLE " + S + " (" + NINE + ", ReplicateId TEXT)");
        sql("INSERT INTO " + S + ROW + "'Dest', " + KEY + "'old', 1)");
        sql("CREATE TABLE " + B + " (" + NINE + ")");
        sql("INSERT INTO " + B + ROW + "'Dest', " + KEY + "'new', 4)");
        // When both tables hold a row for the same key, the backup's row wins and the status table
        // keeps one row with Info new; once that row is deleted, the next sync inserts it again.
        assertEquals(1, sync.syncStatusTable(q, "Orders", "Dest"));
        assertEquals("1 new", one("SELECT CONCAT(COUNT(*), ' ', MAX(Info)) FROM " + S));
        sql("DELETE FROM " + S);
        assertEquals(1, sync.syncStatusTable(q, "Orders", "Dest"));
        assertEquals("1 new", one("SELECT CONCAT(COUNT(*), ' ', MAX(Info)) FROM " + S));
    }

    @Test
    void replicationRowQueriedAndRead() throws Exception {
        sql("CREATE TABLE " + S + " (" + NINE + ")");
        // The destination is stored as NULL, yet the handler reports the catalog as Destination
        // and builds _id as catalog.Orders.
        sql("INSERT INTO " + S + ROW + "NULL, " + KEY + "'b', 3)");
        String cat = con.getCatalog();
        StatusTable t = new ReplicationStatusTable().create(con, stmt, new TableName(cat, null, S), null);
        StatusRecord row = t.queryStatus(query("Total"), "Orders", "Dest");
        assertEquals("Orders", t.getValue("Source", row));
        assertEquals(cat, t.getValue("Destination", row));
        assertEquals("SELECT * FROM Orders WHERE Id > 5", t.getValue("Query", row));
        assertEquals("b", t.getValue("Info", row));
        assertEquals(3, t.getValue("AffectedRows", row));
        assertEquals("Orders", t.getValue("ReplicateId", row));
        assertEquals(cat + ".Orders", t.getValue("_id", row));
        // Field names must match in case, so lower-case source is refused.
        assertEquals("Unknown status table field.", assertThrows(Exception.class, () -> t.getValue("source", row)).getMessage());
        // An unknown source, or a null source and destination, gives null rather than an
        // exception.
        assertNull(t.queryStatus(q, "Nobody", "Dest"));
        assertNull(t.queryStatus(q, null, null));
    }
}
