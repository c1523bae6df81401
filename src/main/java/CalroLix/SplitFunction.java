/*
 * SQL SPLIT(value, delimiter, position) returning one piece of the value split on the delimiter's
 * first character, or null when any argument is null or the delimiter is empty.
 */
package CalroLix;

import java.sql.Types;

public class SplitFunction extends SqlFunction {
	public SplitFunction() {
		super("SPLIT", Types.VARCHAR, 3, 3);
	}

	@Override
	public Object evaluate(FunctionContext context, Object[] values) throws Exception {
		checkArguments(values);
				
		if (isNull(values[0]) || isNull(values[1]) || isNull(values[2]))
			return null;
		
		String sVal = converter.getString(values[0], null);
		String sDelim = converter.getString(values[1], null);
		if (StringUtils.isEmpty(sDelim))
			return null;

		int iPos = converter.getInt(values[2], 1);

		// Only the first character counts, so a delimiter of ";," splits on ";" alone.
		char chDelim = sDelim.charAt(0);
		String[] parts = StringUtils.split(sVal, chDelim);
		
		// Positions are 1-based and negative ones count from the end: for "a,b,c" split on ",", 2
		// gives b, -1 gives c, and 0 or 4 give null.
		if (iPos < 0)
			iPos = iPos + parts.length;
		else
			iPos = iPos - 1;
		
		if (iPos < 0 || iPos >= parts.length)
			return null;
		else
			return parts[iPos];
	}
}
