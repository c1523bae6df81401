/*
 * Formats a pattern with its arguments and passes the text, with its level, category and subject,
 * to the connection's log.
 */
package CalroLix;

/**
 * Writes messages to a connection's log.
 */
public class ErrorLogger {

  private final Connection connection;

  public ErrorLogger(Connection connection) {
    this.connection = connection;
  }

  /** The arguments fill the pattern's {0}, {1}, ... */
  public void log(int level, String code, String pattern, String[] args, String category,
      String subject) {
    // The cast spreads the strings as the pattern's separate arguments instead of passing the
    // array as one argument.
    connection.log(StringUtils.format(pattern, (Object[]) args), level, category, subject);
  }
}
