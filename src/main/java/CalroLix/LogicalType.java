/*
 * Maps schema logical-type names onto enum constants.
 */
package CalroLix;

/**
 * The logical types of Avro values that DriverUtils.formatValue turns into display values.
 */
public enum LogicalType {
  None, Decimal, Date, TimeMillis, TimeMicros, TimestampMillis, TimestampMicros,
  LocalTimestampMillis, LocalTimestampMicros, Uuid, Duration;

  /** "local-timestamp-millis" gives LocalTimestampMillis; a missing or unknown name gives None. */
  public static LogicalType forName(String name) {
    for (LogicalType type : values())
      if (name != null && type.name().equalsIgnoreCase(name.replace("-", "")))
        return type;
    return None;
  }
}
