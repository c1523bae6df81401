/*
 * Integration tests for ProtocolFactory and the JtdsDriver entry, run against a live
 * MySQL-compatible server. The host, port, schema and credentials come from
 * StatusTableSyncTest.db, which reads db.* system properties or DB_* environment variables and
 * falls back to local defaults. mysqlClientConnects counts this user's sessions on the test schema
 * through a separate JDBC connection, once before a client opens and once while it is open, so the
 * client must add exactly one session. The other tests check refusals and that the driver class
 * name loads.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;

class RemotingTest {
    static String db(String n, String d) {
        return StatusTableSyncTest.db(n, d);
    }

    /**
     * Builds the semicolon-separated User and Password string; the password is a parameter so the
     * refusal test can pass a wrong one.
     */
    static ConnectionProps props(String password) {
        return new ConnectionProps("User=" + db("user", "calrolix") + ";Password=" + password);
    }

    /**
     * Gives host:port/schema with no scheme prefix, because createConnection takes the protocol
     * name as its own argument.
     */
    static String url() {
        return db("host", "127.0.0.1") + ":" + db("port", "3306") + "/" + db("name", "calrolix_test");
    }

    @Test
    void mysqlClientConnects() throws Exception {
        try (java.sql.Connection observer = StatusTableSyncTest.jdbc();
                PreparedStatement ps = observer.prepareStatement(
                        "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = ? AND DB = ?")) {
            ps.setString(1, db("user", "calrolix"));
            ps.setString(2, db("name", "calrolix_test"));
            // The observer's own session matches the same user and schema, so it is counted here
            // and again after the client opens, and only the difference of one matters.
            long before = count(ps);
            try (RemoteClient client = new ProtocolFactory().createConnection(url(), "mysql", props(db("password", "calrolix")))) {
                assertTrue(client instanceof MySqlClient);
                assertEquals(before + 1, count(ps));
            }
        }
    }

    /**
     * Assumes a COUNT query always returns exactly one row, so the result of rs.next() is not
     * checked.
     */
    static long count(PreparedStatement ps) throws Exception {
        try (ResultSet rs = ps.executeQuery()) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void refusalsAndUnsupportedProtocols() {
        // The 28000 state shows that the upper-case MYSQL name still reached the server's access
        // check, so the name is matched without regard to case.
        SqlException ex = assertThrows(SqlException.class,
                () -> new ProtocolFactory().createConnection(url(), "MYSQL", props("wrong")));
        assertEquals("28000", ex.getErrorCode());
        ex = assertThrows(SqlException.class, () -> new ProtocolFactory().createConnection(url(), "TDS", props("x")));
        assertEquals("The TDS protocol is not supported in this version of TDS Remoting JDBC.", ex.getMessage());
    }

    @Test
    void jtdsDriverEntry() throws Exception {
        JtdsDriver driver = new JtdsDriver();
        assertEquals("net.sourceforge.jtds.jdbc.Driver", driver.getClassName());
        // createInstance must return a new JtdsDriver rather than the same object, and the
        // reported class must load as a java.sql.Driver that accepts only jtds URLs.
        Connector other = driver.createInstance();
        assertTrue(other instanceof JtdsDriver && other != driver);
        java.sql.Driver loaded = (java.sql.Driver) Class.forName(driver.getClassName()).getDeclaredConstructor().newInstance();
        assertTrue(loaded.acceptsURL("jdbc:jtds:sqlserver://127.0.0.1:1433/db"));
        assertFalse(loaded.acceptsURL("jdbc:mysql://127.0.0.1:3306/db"));
    }
}
