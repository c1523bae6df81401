/*
 * SQL MOD taking exactly two arguments, returning null if either is null and otherwise the
 * remainder in a type chosen from the argument types.
 */
package CalroLix;

public class ModuloFunction extends SqlFunction{
	public ModuloFunction() {
		super("MOD", -99, 2, 2);
	}
	
	@Override
	public Object evaluate(FunctionContext context, Object[] values) throws Exception {
		checkArguments(values);
				
		// The first match wins in the order Double, Float, Long, Short, int: MOD(7L, 3) gives long
		// 1 and MOD(7.5, 2) gives 1.5. Java promotes short operands, so the Short branch yields an
		// Integer. An integer divisor of zero throws ArithmeticException, and the sign follows the
		// dividend: -7 mod 3 is -1.
		if (isNull(values[0]) || isNull(values[1]))
			return null;
		else if (values[0] instanceof Double || values[1] instanceof Double)
			return converter.getDouble(values[0], 0d) % converter.getDouble(values[1], 0d);
		else if (values[0] instanceof Float || values[1] instanceof Float)
			return converter.getFloat(values[0], 0f) % converter.getFloat(values[1], 0f);
		else if (values[0] instanceof Long || values[1] instanceof Long)
			return converter.getLong(values[0], 0l) % converter.getLong(values[1], 0l);
		else if (values[0] instanceof Short || values[1] instanceof Short)
			return  converter.getShort(values[0], (short)0) % converter.getShort(values[1], (short)0);
		else
			return converter.getInt(values[0], 0) % converter.getInt(values[1], 0);
	}
}
