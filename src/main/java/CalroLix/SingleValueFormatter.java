/*
 * Formats an attribute as its single value: more than one value, no value, or a null first value
 * raises an evaluation error, and params are ignored.
 */
package CalroLix;

class SingleValueFormatter implements ValueFormatter {
	@Override
	public String format(String[] values, String[] params) throws EvaluationException {
		if (values.length > 1)
			throw Errors.create("rsb:evaluation", "An array was accessed as a value. Use name# to get the count, or name#1 to reference a value.", new Object[0]);
		if (values.length > 0 && values[0] != null)
			return values[0];
		else
			throw Errors.create("rsb:evaluation", "The value of the attribute could not be accessed: The attribute does not exist.", new Object[0]);
	}
}
