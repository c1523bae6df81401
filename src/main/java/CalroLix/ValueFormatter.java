/*
 * Turns an attribute's values and optional parameters into one text, or throws
 * EvaluationException.
 */
package CalroLix;

/**
 * Formats the values of an attribute, with optional parameters, into one text.
 */
interface ValueFormatter {
    String format(String[] values, String[] params) throws EvaluationException;
}
