/*
 * Pairs a message with an error code. SqlStatement passes a JDBC SQLState as the code, while other
 * callers often pass an empty code.
 */
package CalroLix;

/**
 * The driver's checked exception: a message with an error code (a text, often a number).
 */
public class SqlException extends Exception {

  private final String errorCode;

  public SqlException(String errorCode, String message) {
    this(errorCode, message, null);
  }

  public SqlException(String errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public String getErrorCode() {
    return errorCode;
  }
}
