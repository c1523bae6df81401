/*
 * Wraps a LocalDateTime, which only addDays changes in place, and converts it to and from JDBC
 * timestamps, epoch milliseconds and pattern text. The no-argument constructor reads the JVM's
 * local clock while now() reads UTC, so the two differ by the zone offset.
 */
package CalroLix;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * A date and time value without a zone, with the parsing and formatting the driver needs.
 */
public class DateUtils {

  private LocalDateTime value;

  /** The current local date and time. */
  public DateUtils() {
    this(LocalDateTime.now());
  }

  /** Month 1 to 12. */
  public DateUtils(int year, int month, int day, int hour, int minute, int second) {
    this(LocalDateTime.of(year, month, day, hour, minute, second));
  }

  private DateUtils(LocalDateTime value) {
    this.value = value;
  }

  /** The current time in UTC. */
  public static DateUtils now() {
    return new DateUtils(LocalDateTime.now(ZoneOffset.UTC));
  }

  /**
   * The wall-clock time of milliseconds since the epoch, read in UTC. A local value (Avro's
   * local-timestamp) counts from the epoch's wall clock, so both read the same way.
   */
  public static DateUtils fromMillis(long millis, boolean local) {
    // Reading the instant in UTC makes the result independent of the JVM zone: 3600000 gives
    // 01:00:00 on the epoch day either way.
    return new DateUtils(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC));
  }

  /** Parses a value with a Java date pattern, strictly; throws when it does not parse. */
  public static Timestamp parse(String value, String format) throws Exception {
    SimpleDateFormat parser = new SimpleDateFormat(format);
    // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into the
    // next year.
    parser.setLenient(false);
    return new Timestamp(parser.parse(value).getTime());
  }

  public void addDays(int days) {
    value = value.plusDays(days);
  }

  /** 0 for Sunday, the week's first day, to 6 for Saturday. */
  public int getDayOfWeek() {
    // DayOfWeek counts Monday as 1 through Sunday as 7; the remainder turns Sunday's 7 into 0 and
    // leaves Monday through Saturday as 1 to 6.
    return value.getDayOfWeek().getValue() % 7;
  }

  public int getYear() {
    return value.getYear();
  }

  public int getMonth() {
    return value.getMonthValue();
  }

  public int getDay() {
    return value.getDayOfMonth();
  }

  public Timestamp toTimestamp() {
    // Timestamp.valueOf reads the wall-clock fields in the JVM's default zone, so toString shows
    // the same fields back.
    return Timestamp.valueOf(value);
  }

  /** Formats with a Java date pattern, in English. */
  public String format(String pattern) {
    // The fixed locale keeps month and day names, as from MMM or EEE, in English whatever the JVM
    // locale.
    return value.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
  }

  /** The JDBC timestamp form, yyyy-mm-dd hh:mm:ss.f... */
  @Override
  public String toString() {
    return toTimestamp().toString();
  }
}
