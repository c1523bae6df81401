/*
 * Thin wrappers that derive the catalog, schema, replication id, qualified name and normalized
 * query text for status table rows.
 */
package CalroLix;

/**
 * Names and query text used by the replication status tables.
 */
class ReplicationUtils {
    public static String getCatalog(Connection connection) {
        return connection.getCatalog();
    }

    public static String getSchema(Connection connection) {
        return connection.getSchema();
    }

    /** The id a query replicates under: the table it reads. */
    public static String getReplicateId(SelectQuery query) {
        return query.getTable();
    }

    /** catalog.schema.id, leaving out the empty parts. */
    public static String qualify(String id, String schema, String catalog) {
        return new TableName(catalog, schema, id).getFullName();
    }

    public static String serialize(SelectQuery query) {
        return query.toString();
    }

    /** Trims the text and turns each run of white space into one space. */
    public static String normalize(String sql) {
        // For example, "  SELECT\n  *  FROM t " becomes "SELECT * FROM t", so texts that differ
        // only in spacing compare equal.
        return sql.trim().replaceAll("\\s+", " ");
    }
}
