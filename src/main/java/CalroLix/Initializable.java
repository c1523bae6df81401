/*
 * Operation hooks a statement context calls in order, init before execute; both do nothing by
 * default, and the message and name default to null.
 */
package CalroLix;

/**
 * An operation that a statement context starts: init prepares it, execute runs it.
 */
public interface Initializable {

  default void init(StatementContext context) throws SqlException {
  }

  default void execute(StatementContext context) throws SqlException {
  }

  default String getMessage() {
    return null;
  }

  default String getName() {
    return null;
  }
}
