/*
 * Formats a pattern with its arguments into an EvaluationException that carries the given code.
 */
package CalroLix;

/**
 * Builds evaluation errors from a code, a message pattern and its arguments.
 */
public class Errors {

  public static EvaluationException create(String code, String message, Object[] args) {
    return new EvaluationException(code, StringUtils.format(message, args));
  }
}
