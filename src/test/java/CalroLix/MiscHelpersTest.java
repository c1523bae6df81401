/*
 * Unit tests for small helper classes used around query handling, each built directly and checked
 * through its outputs. They cover pattern parsing, column null modes, conversion of exceptions and
 * warnings, name lists, transformer chains, value formatting, a weekly date range and a schema
 * change record.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class MiscHelpersTest {

  @Test
  void parsesAndUnescapesLikePattern() {
    // In this pattern the backslash escapes the first %, while the _ and the final % follow it.
    LikePatternParser parser = new LikePatternParser("a\\%b_c%");
    LikeChar[] chars = parser.parse();
    StringBuilder flags = new StringBuilder();
    for (LikeChar c : chars)
      flags.append(c.getChar()).append(c.isWildcard() ? 'w' : '-').append(c.isEscaped() ? 'e' : '-');
    // Each char is shown with w for wildcard and e for escaped. The escaped % carries both flags,
    // the backslash and _ carry neither, and the final % is only a wildcard.
    assertEquals("a--\\--%web--_--c--%w-", flags.toString());
    // Unescaping drops the backslash and keeps the rest as written.
    assertEquals("a%b_c%", parser.getUnescaped());
    LikePatternParser empty = new LikePatternParser("");
    assertEquals(0, empty.parse().length);
    // An empty pattern gives no chars and a null unescaped form.
    assertNull(empty.getUnescaped());
  }

  @Test
  void parsesColumnBehavior() throws Exception {
    ColumnBehavior mode = ColumnBehavior.parseNullMode("ReadAsEmpty");
    assertEquals(131072 | 256 | 1, mode.flags);
    assertEquals("UPDATETONULL", mode.getUpdateName());
    assertEquals("INSERTASNULL", mode.getInsertName());
    // A null value gives back the shared EMPTY_MODE instance itself.
    assertSame(ColumnBehavior.EMPTY_MODE, ColumnBehavior.parseEmptyMode(null));
    // Naming more than one mode is rejected with the message below.
    Exception ex = assertThrows(SqlException.class, () -> ColumnBehavior.parseNullMode("ReadAsNull, ReadAsEmpty"));
    assertEquals("Only one value can be specified. Possible values are ReadAsNull and ReadAsEmpty.", ex.getMessage());
    ex = assertThrows(SqlException.class, () -> ColumnBehavior.parseEmptyMode("Bogus"));
    assertEquals("Unknown mode encountered: [Bogus]", ex.getMessage());
  }

  @Test
  void sqlExceptionHelpers() throws Exception {
    SQLWarning head = new SQLWarning("first");
    head.setNextWarning(new SQLWarning("second"));
    // The new warnings are appended after the last one in the existing chain, and the original
    // head is returned.
    SQLWarning chain = SqlExceptionFactory.chainWarnings(head,
        List.of(new WarningInfo("third", "01000", 7, null)));
    assertSame(head, chain);
    SQLWarning added = head.getNextWarning().getNextWarning();
    assertEquals("third 01000 7", added.getMessage() + " " + added.getSQLState() + " " + added.getErrorCode());
    // With no head, the first new warning becomes the result.
    assertEquals("w", SqlExceptionFactory.chainWarnings(null, List.of(new WarningInfo("w", null, 0, null))).getMessage());

    // Server, Port and Database are joined as host:port/database.
    assertEquals("h:1/d", SqlExceptionFactory.buildJdbcUrl("Server=h;Port=1;Database=d"));

    SQLException inner = new SQLException("inner");
    // The cause chain is searched through the wrapper, and the inner SQLException is returned as
    // is.
    assertSame(inner, SqlExceptionFactory.toSqlException(new Exception(new SqlWrapperException(inner))));
    SQLException made = SqlExceptionFactory.toSqlException(new SqlException("42", "bad"));
    // A numeric code becomes the error code with SQL state HY000; a non-numeric code leaves the
    // error code at 0.
    assertEquals("bad HY000 42", made.getMessage() + " " + made.getSQLState() + " " + made.getErrorCode());
    assertEquals(0, SqlExceptionFactory.toSqlException(new SqlException("Code", "x")).getErrorCode());
  }

  @Test
  void nameLists() {
    NameList list = new NameList("Colors", Arrays.asList("Red", "Blue"));
    // Lookup ignores case but returns the spelling that was stored; a missing name gives null.
    assertEquals("Red", list.lookup("RED"));
    assertNull(list.lookup("green"));
    assertArrayEquals(new String[] { "Red", "Blue" }, list.names());
    // Equality and hashCode depend only on the list name, ignoring case, not on the entries.
    assertEquals(list, new NameList("colors", null));
    assertEquals(list.hashCode(), new NameList("colors", null).hashCode());
    NameList[] lists = NameList.fromNames(new String[] { "a", "b" });
    assertEquals("b", lists[1].getName());
    // fromNames makes one list per name, and a null array gives null.
    assertNull(NameList.fromNames(null));
  }

  private static ColumnInfo column(String name) {
    return new ColumnInfo(0, null, null, "t", null, name, "VARCHAR", 12, 10, 10, 0, false, false,
        false, true, true, false, false, null, null, null);
  }

  @Test
  void chainsTransformers() throws Exception {
    DataTransformer addB = d -> d.resultColumns = new ColumnInfo[] { d.columns[0], column("b") };
    DataTransformer addC = d -> d.resultColumns = new ColumnInfo[] { d.columns[1], column("c") };
    TransformContext data = new TransformContext("src", new ColumnInfo[] { column("a") });
    // Each step's result columns become the next step's input. With a, addB yields [a, b], and
    // addC then reads index 1 of that and yields [b, c]; the order of steps therefore matters.
    new CompositeTransformer(addB, addC).transform(data);
    assertEquals("b", data.resultColumns[0].getName());
    assertEquals("c", data.resultColumns[1].getName());
  }

  @Test
  void formatsSingleValue() throws Exception {
    SingleValueFormatter formatter = new SingleValueFormatter();
    // One element is returned as the value; two elements or none each fail with their own message.
    assertEquals("x", formatter.format(new String[] { "x" }, null));
    EvaluationException ex = assertThrows(EvaluationException.class, () -> formatter.format(new String[] { "x", "y" }, null));
    assertTrue(ex.getMessage().startsWith("An array was accessed as a value."));
    ex = assertThrows(EvaluationException.class, () -> formatter.format(new String[0], null));
    assertTrue(ex.getMessage().startsWith("The value of the attribute could not be accessed"));
  }

  @Test
  void thisWeekRunsFromSundayToNextSunday() {
    ThisWeekDateRange range = new ThisWeekDateRange(new Connection(new ConnectionProps()));
    // The week starts at midnight on the latest Sunday, today included, and ends exactly seven
    // days later.
    LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
    assertEquals(ValueType.DATETIME, range.getWeekStart().getType());
    assertEquals(Timestamp.valueOf(sunday.atStartOfDay()), range.getWeekStart().getValue());
    assertEquals(Timestamp.valueOf(sunday.plusDays(7).atStartOfDay()), range.getWeekEnd().getValue());
  }

  @Test
  void addForeignKeyChange() {
    ColumnList<ColumnRef> local = new ColumnList<ColumnRef>();
    local.add(new ColumnRef("user_id"));
    ColumnList<ColumnRef> referenced = new ColumnList<ColumnRef>();
    referenced.add(new ColumnRef("id"));
    // The change holds the local columns, the referenced table and the referenced columns in the
    // order they were given.
    AddForeignKeyChange change = new AddForeignKeyChange(local, new TableRef("users"), referenced);
    assertEquals(ChangeType.ADD_FOREIGN_KEY, change.getType());
    assertEquals("user_id", change.getLocalColumns().get(0).getName());
    assertEquals("users", change.getReferencedTable().getName());
    assertEquals("id", change.getReferencedColumns().get(0).getName());
  }
}
