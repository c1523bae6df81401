/*
 * Keeps an error code beside the exception message; getCode reads it back.
 */
package CalroLix;

/**
 * Raised while evaluating an operation or a value; carries an error code with its message.
 */
public class EvaluationException extends Exception {

  private final String code;

  public EvaluationException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
