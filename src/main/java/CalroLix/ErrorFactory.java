/*
 * Formats message patterns with their arguments and wraps the text in a SqlException with the
 * given code.
 */
package CalroLix;

/**
 * Builds the driver's exceptions from a code, a message pattern and its arguments.
 */
public class ErrorFactory {

  public static SqlException create(String code, String message, Object[] args) {
    return new SqlException(code, StringUtils.format(message, args));
  }

  /**
   * Returns the text as given, without formatting.
   */
  public static String message(String message) {
    return message;
  }

  public static String message(String message, Object[] args) {
    return StringUtils.format(message, args);
  }
}
