package CalroLix;

import java.io.File;
import java.math.BigInteger;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

public class DriverUtils implements AutoCloseable {

    /**
     * Nothing is held by this class, so closing has no effect.
     */
    @Override
    public void close() throws Exception {
    }

    /***  Maps a type name to the java.sql.Types code, or -99 for unknown names. */
    public static int sqlTypeCode(String type) {
        // Matching ignores case. Each name is tested once, so the order of the tests does not
        // change the result.
        if (StringUtils.equalsIgnoreCase("BINARY", type)) {
            return Types.BINARY;
        } else if (StringUtils.equalsIgnoreCase("VARBINARY", type)) {
            return Types.VARBINARY;
        } else if (StringUtils.equalsIgnoreCase("LONGVARBINARY", type)) {
            return Types.LONGVARBINARY;
        } else if (StringUtils.equalsIgnoreCase("BLOB", type)) {
            return Types.BLOB;
        } else if (StringUtils.equalsIgnoreCase("DATE", type)) {
            return Types.DATE;
        } else if (StringUtils.equalsIgnoreCase("TIMESTAMP", type)) {
            return Types.TIMESTAMP;
        } else if (StringUtils.equalsIgnoreCase("DECIMAL", type)) {
            return Types.DECIMAL;
        } else if (StringUtils.equalsIgnoreCase("DOUBLE", type)) {
            return Types.DOUBLE;
        } else if (StringUtils.equalsIgnoreCase("TINYINT", type)) {
            return Types.TINYINT;
        } else if (StringUtils.equalsIgnoreCase("SMALLINT", type)) {
            return Types.SMALLINT;
        } else if (StringUtils.equalsIgnoreCase("INTEGER", type)) {
            return Types.INTEGER;
        } else if (StringUtils.equalsIgnoreCase("INT", type)) {
            return Types.INTEGER;
        } else if (StringUtils.equalsIgnoreCase("NUMBER", type)) {
            return Types.DECIMAL;
        } else if (StringUtils.equalsIgnoreCase("BIGINT", type)) {
            return Types.BIGINT;
        } else if (StringUtils.equalsIgnoreCase("FLOAT", type)) {
            return Types.FLOAT;
        } else if (StringUtils.equalsIgnoreCase("VARCHAR", type)) {
            return Types.VARCHAR;
        } else if (StringUtils.equalsIgnoreCase("TIME", type)) {
            return Types.TIME;
        } else if (StringUtils.equalsIgnoreCase("JAVA_OBJECT", type)) {
            return Types.JAVA_OBJECT;
        } else if (StringUtils.equalsIgnoreCase("NUMERIC", type)) {
            return Types.NUMERIC;
        } else {
            // -99 matches none of the codes returned above, so callers can test for it.
            return -99;
        }
    }

    /*** Converts a value of the given logical type to its display value. */
    public static Object formatValue(LogicalType logicalType, Object value, int scale) {
        // The expected value class depends on the case: byte[] for Decimal and Duration, Long for
        // the date and time cases. A mismatch throws ClassCastException, and a null logicalType
        // makes the switch throw NullPointerException.
        switch (logicalType) {
            case None:
            case Uuid:return  value;
            case Decimal:
                // The bytes are read as a big-endian two's-complement unscaled number and divided
                // by 10^scale. For example, bytes 0x04 0xD2 (1234) with scale 2 give 12.34. The
                // unscaled value must fit in a long, and the result is a double.
                return (double)(new BigInteger((byte[])value).longValue())
                        / (Math.pow(10,scale));
            // The value counts days since the epoch, and each day is 86400000 ms, so day 1 becomes
            // 86400000 ms. The Local variants below pass true to fromMillis and the others pass
            // false.
            case Date:return  DateUtils.fromMillis((Long)value * 86400000L,false).toString();
            case TimestampMicros:
                // Integer division drops the sub-millisecond part, so 1500 microseconds becomes 1
                // ms.
                return  DateUtils.fromMillis(((Long)value/1000),false).toString();
            case TimestampMillis:
                return  DateUtils.fromMillis((Long)value,false).toString();
            case LocalTimestampMicros:return  DateUtils.fromMillis(((Long)value/1000),true).toString();
            case LocalTimestampMillis:return  DateUtils.fromMillis((Long)value,true).toString();
            case TimeMillis:{
                 // Milliseconds since midnight are split into fields that are not zero-padded, and
                 // hours wrap at 24. For example, 3723004 gives "1:2:3:4".
                 long millis = (Long)value % 1000;
                 long second = ((Long)value / 1000) % 60;
                 long minute = ((Long)value / (1000 * 60)) % 60;
                 long hour = ((Long)value / (1000 * 60 * 60)) % 24;
                return  hour + ":" + minute + ":" + second + ":" + millis;
            }
            case TimeMicros:{
                // Microseconds are first reduced to milliseconds and then split as above, so
                // 3723004000 gives "1:2:3:4".
                long millis = (((Long)value/1000) % 1000);
                long second = (((Long)value/1000 / 1000) % 60);
                long minute = (((Long)value/1000 / (1000 * 60)) % 60);
                long hour = (((Long)value/1000 / (1000 * 60 * 60)) % 24);
                return  hour + ":" + minute + ":" + second + ":" + millis;
            }
            case Duration:
                // The value must hold at least 12 bytes: little-endian ints for months, days and
                // milliseconds, in that order. With fewer bytes, arraycopy throws.
                byte[] monthBytes = new byte[4];
                byte[] dayBytes = new byte[4];
                byte[] millisBytes = new byte[4];
                System.arraycopy((byte[])value, 0, monthBytes, 0, 4);
                System.arraycopy((byte[])value, 4, dayBytes, 0, 4);
                System.arraycopy((byte[])value, 8, millisBytes, 0, 4);
                int interval_months =  bytesToInt(monthBytes);
                int interval_days = bytesToInt(dayBytes);
                // Milliseconds are truncated to whole seconds, so any part under 1000 ms is lost.
                int interval_seconds = bytesToInt(millisBytes) / 1000;
                // For example, 14 months, 10 days and 3661000 ms give "P1Y2M1W3DT1H1M1S".
                int years = interval_months / 12;
                int months = interval_months % 12;

                int weeks = interval_days / 7;
                int days = interval_days % 7;

                long hours = interval_seconds / 3600;
                int remainder = interval_seconds % 3600;
                long minutes = remainder / 60;
                int seconds = remainder % 60;

                StringBuilder builder = new StringBuilder();
                builder.append("P"); // designator for the period
                // Only positive parts are written, so zero or negative parts vanish and an
                // all-zero duration yields just "P".
                if (years > 0) {
                    builder.append(years).append("Y");
                }
                if (months > 0) {
                    builder.append(months).append("M");
                }
                if (weeks > 0) {
                    builder.append(weeks).append("W");
                }
                if (days > 0) {
                    builder.append(days).append("D");
                }
                // Add the time, if there is any ...
                if (hours > 0 || minutes > 0 || seconds > 0) {
                    builder.append("T"); // designator for the time portion
                    if (hours > 0) {
                        builder.append(hours).append("H");
                    }
                    if (minutes > 0) {
                        builder.append(minutes).append("M");
                    }
                    if (seconds > 0) {
                        builder.append(seconds).append("S");
                    }
                }
                return builder.toString();
        }
        // Types without a case above are returned unchanged.
        return value;
    }

    /** Reads a little-endian int from the first four bytes. */
    public static int bytesToInt(byte[] bytes) {
        // Masking with 0xFF stops sign extension of negative bytes. For example, {0x10, 0x27, 0,
        // 0} gives 10000. Bytes past index 3 are ignored, and fewer than four bytes throw.
        return (bytes[3] & 0xFF) << 24 |
                (bytes[2] & 0xFF) << 16 |
                (bytes[1] & 0xFF) << 8 |
                (bytes[0] & 0xFF) << 0;
    }

    /*** Get row count in the query result, or -1 if there is no result data. */
    public static int getRowCount(StatementContext stmCtxt) throws SqlException {
        // The context must hold a QueryInfo under "query", and the cast is unchecked.
        QueryInfo queryInfo = (QueryInfo) (stmCtxt.getAttribute("query"));
        if (queryInfo.getResult().getData() != null) {
            return queryInfo.getResult().getRowCount();
        } else {
            return -1;
        }
    }

    /** Returns the type name for the given value type. */
    public static String typeName(Object javaType) {
        // This accepts both JavaTypes and LogicalType values. Duration is reported as "String" and
        // Decimal as "Double", matching what formatValue returns for them.
        if (JavaTypes.Boolean.equals(javaType)) {
            return "Boolean";
        } else if (JavaTypes.CString.equals(javaType) ||  LogicalType.Uuid.equals(javaType) ||  LogicalType.Duration.equals(javaType)) {
            return "String";
        } else if (JavaTypes.CLong.equals(javaType)) {
            return "Long";
        } else if (JavaTypes.Int.equals(javaType)) {
            return "Int";
        } else if (JavaTypes.Bytes.equals(javaType)) {
            return "Bytes";
        } else if (JavaTypes.Double.equals(javaType)) {
            return "Double";
        } else if (JavaTypes.CFloat.equals(javaType)) {
            return "Float";
        } else if ( LogicalType.Date.equals(javaType)) {
            return "Date";
        } else if ( LogicalType.Decimal.equals(javaType)) {
            return "Double";
        } else if ( LogicalType.TimestampMicros.equals(javaType)
                || LogicalType.LocalTimestampMicros.equals(javaType)
                || LogicalType.TimestampMillis.equals(javaType)
                || LogicalType.LocalTimestampMillis.equals(javaType)) {
            return "DateTime";
        } else if (LogicalType.TimeMicros.equals(javaType)
                || LogicalType.TimeMillis.equals(javaType)) {
            return "Time";
        }
        // Unmatched types give the text "null", not a null reference.
        return "null";
    }

    /** resolve the prefix of the column name input field name while constructing the row.*/
    public static String resolveNamePrefix(String fieldName, Stack<String> namePrefixes) {
        // An empty stack is treated as an empty prefix.
        String lastPrefix = namePrefixes.size() > 0 ? namePrefixes.peek() : "";
        String[] splitNames = StringUtils.split(lastPrefix, '.');
        // With several segments the second-to-last one is compared; otherwise the only one is.
        String lastName = (splitNames.length > 1) ? splitNames[splitNames.length - 2].toLowerCase()
                : splitNames[splitNames.length - 1].toLowerCase();
        // When the field name and that segment start with each other, ignoring case, the current
        // prefix is reused instead of nested. Either branch pushes exactly one entry, so callers
        // must pop once per call.
        if (!StringUtils.isEmpty(lastPrefix)
                && (lastName.startsWith(fieldName.toLowerCase()) || fieldName.toLowerCase().startsWith(lastName))) {
            namePrefixes.push(lastPrefix);
            return lastPrefix;
        } else {
            namePrefixes.push(lastPrefix + fieldName + ".");
            return namePrefixes.peek();
        }
    }

    /** Fill the given row (list of column values) based on the given result row.*/
    private static void fillRow(HashMap<String, Integer> columnsIndex, Vector row, ResultRow resultRow) {
        // Only non-null values whose key has a column index are written. Nulls leave the slot as
        // it is, so values copied from a parent row survive. The row must already be large enough
        // for every index, because Vector.set does not grow it.
        for (Map.Entry pair : resultRow.values.entrySet()) {
            String key = (String) pair.getKey();
            Object objValue = resultRow.values.get(key);
            String value = objValue == null ? null : objValue.toString();
            if (objValue != null && columnsIndex.containsKey(key)) {
                row.set(columnsIndex.get(key), value);
            }
        }
    }

    /***
     * Generate unique column names against the unique full names of columns.*/
    public static String registerUniqueName(Hashtable<String, String> nameMap,
                                      Hashtable<String, String> uniqueMap, String name) {

        // This picks the shortest dotted suffix of name that is not yet taken. On a clash, the
        // previous owner in nameMap also moves to a longer suffix, while the shorter one stays
        // marked as taken in uniqueMap. For example, after "a.id" takes "id", registering "b.id"
        // re-keys the first entry as "a.id" and returns "b.id". A later "c.id" also gets "c.id".
        // A name prefix ends in '.', which would leave an empty last segment.
        if (name.endsWith(".")) name = name.substring(0, name.length() - 1);
        String[] names = StringUtils.split(name, true, ".");
        int i = names.length - 1;
        String uniqueName = names[i];

        while (uniqueMap.containsKey(uniqueName) && i >= 0) {
            uniqueMap.put(uniqueName, "");
            if (nameMap.containsKey(uniqueName)) {
                String storedVal = nameMap.get(uniqueName);
                // Registering the same full name again returns the suffix it already owns.
                if (storedVal.equals(name)) {
                    break;
                }
                String[] storedNames = StringUtils.split(storedVal, true, ".");
                int x = storedNames.length - 1;
                String storedUniqueName = storedNames[x];
                // The owner's suffix grows one segment at a time until it is longer than the
                // candidate or its segments run out.
                while (storedUniqueName.length() <= uniqueName.length()) {
                    if (--x >= 0) {
                        storedUniqueName = storedNames[x] + "." + storedUniqueName;
                    } else {
                        break;
                    }
                }
                nameMap.remove(uniqueName);
                nameMap.put(storedUniqueName, storedVal);
                uniqueMap.put(storedUniqueName, "");
            }
            // Once every segment is used, the full name is returned even if it is already marked
            // as taken.
            if (--i >= 0) {
                uniqueName = names[i] + "." + uniqueName;
            }
        }

        uniqueMap.put(uniqueName, "");
        nameMap.put(uniqueName, name);
        return uniqueName;
    }

    /*** Collect rows from the given result row and its children.*/
    public static void collectRows(HashMap<String, Integer> columnsIndex, ResultRow resultRow,
                                   Vector<Vector> possibleRows,
                                   Vector<Vector> parentRow, String routeKey) {
        // Flattens a ResultRow tree into rows indexed by columnsIndex and appends them to
        // possibleRows. parentRow holds earlier rows that leaf rows extend.
        int count = resultRow.children.size();
        if (count > 0) {
            if (resultRow.repeated) {
                // Its a column whose values needs to iterated to generate records.
                Vector colRows = new Vector(); //list of possible col values.
                // Children of a repeated row are grouped by runs of the same key, and children
                // sharing a key give alternative rows.
                String key = resultRow.children.get(0).key;
                for (int i = 0; i < count; i++) {
                    ResultRow rrow = resultRow.children.get(i);
                    if (!key.equals(rrow.key)) {
                        key = rrow.key;
                        // A new key makes the rows built so far the parents of the next group, so
                        // each later key multiplies the earlier rows.
                        parentRow = colRows;
                        colRows = new Vector(); // a new key starts a separate list of rows based on the previous ones.
                    }
                    // n marks where this child's rows start, so only the new rows receive the
                    // repeated row's own values.
                    int n = colRows.size();
                    collectRows(columnsIndex, rrow, colRows, parentRow, routeKey);
                    // fill parent row into the child rows
                    for (int j = n; j < colRows.size(); j++) {
                        fillRow(columnsIndex, (Vector) colRows.get(j), resultRow);
                    }
                }

                // Only the last group's rows are added, and they already combine the earlier
                // groups through parentRow.
                int n = colRows.size();
                for (int i = 0; i < n; i++) {
                    ((Vector) possibleRows).add(colRows.get(i));
                }
                colRows.clear();
            }
            // Its parent level row and all the child rows are to be return as rows
            else {
                for (int i = 0; i < count; i++) {
                    ResultRow rrow = resultRow.children.get(i);
                    int n = possibleRows.size();
                    collectRows(columnsIndex, rrow, possibleRows, parentRow, routeKey);
                    // When a route key is set, parent values are not copied into child rows.
                    if (routeKey == null) {
                        for (int j = n; j < possibleRows.size(); j++) {
                            fillRow(columnsIndex, possibleRows.get(j), resultRow);
                        }
                    }
                }

                // The row itself is added when its key matches the route key.
                if (StringUtils.equalsIgnoreCase(routeKey, resultRow.key)) {
                    Vector newRow = new Vector();
                    newRow.setSize(columnsIndex.size());
                    fillRow(columnsIndex, newRow, resultRow);
                    possibleRows.add(newRow);
                }
            }
        } else {

            // no child rows: build rows from the parent rows, or a new row
            if (parentRow != null) {
                // Each parent row yields one new row built from a copy, so the parent rows stay
                // unchanged for later siblings.
                int n = parentRow.size();
                if(routeKey==null || StringUtils.equalsIgnoreCase(resultRow.key, routeKey)) {
                    for (int i = 0; i < n; i++) {
                        Vector row = new Vector();
                        row.addAll(parentRow.get(i));
                        fillRow(columnsIndex, row, resultRow);
                        possibleRows.add(row);
                    }
                }
            } else {
                if(routeKey==null || StringUtils.equalsIgnoreCase(resultRow.key, routeKey)) {
                    Vector row = new Vector();
                    // setSize fills the new row with nulls so that fillRow can set values by
                    // index.
                    row.setSize(columnsIndex.size());
                    fillRow(columnsIndex, row, resultRow);
                    possibleRows.add(row);
                }
            }
        }
        resultRow.clear();

    }

    /***Logs a message that a table was skipped because its metadata does not match.*/
    public static void logSkippedTable(StatementContext stmCtxt, String skippedTable, String expectedTable)
            throws Exception {
        // The context must hold a Connection under "connection".
        Connection connection = (Connection) stmCtxt.getAttribute("connection");
        ErrorLogger errLogger = connection.getErrorLogger();
        if (errLogger != null) {
            // The array fills placeholders {0} to {3} by position, so its order must follow the
            // pattern.
            errLogger.log(2,
                    "", "[{0}|Q-Id]\t[{2}|{3}] {1}",
                    new String[] { connection.getProperty("_userconnection"),
                            "Skipped parsing table: '" + StringUtils.quote(skippedTable) + "' as its metadata does not match metadata of table: '" + expectedTable + "'",
                            "EXEC",
                            "Page  " }, "EXEC", "Page  ");
        }
    }

    /*** The number of rows the statement's query asks for (its LIMIT), or -1 for all. */
    public static int getFetchSize(StatementContext stmCtxt) {
        QueryInfo queryInfo = (QueryInfo) stmCtxt.getAttribute("query");
        return (queryInfo == null || queryInfo.getStatement().getLimit() == null) ? -1
                : queryInfo.getStatement().getLimitCount();
    }

    /*** Deletes the local file if it exists.*/
    public static void deleteLocalFile(String filePath) throws SqlException {
        File file = new File(filePath);
        // A missing file is not an error; only a failed delete of an existing file throws.
        if (file.exists() && !file.delete())
            throw new SqlException("", "cannot delete the file from local disc: " + file);
    }

}
