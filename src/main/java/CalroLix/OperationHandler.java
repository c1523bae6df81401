/*
 * process reports failure as EvaluationException, and getName gives the operation's name.
 */
package CalroLix;

/**
 * Serves an operation: reads its input from the context and pushes its output items there.
 */
public interface OperationHandler {

	void process(OperationContext context) throws EvaluationException;

	String getName();
}
