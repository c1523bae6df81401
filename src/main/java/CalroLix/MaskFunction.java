/*
 * SQL MASK(message, mask_character[, start[, end]]) replaces the middle of a string with one
 * repeated character, keeping start characters at the front and end characters at the back. A null
 * or empty message or mask gives null.
 */
package CalroLix;

import java.sql.Types;

public class MaskFunction extends SqlFunction {

    public MaskFunction() {
        super("MASK", Types.VARCHAR, 2, 4);
    }

    @Override
    public Object evaluate(FunctionContext args, Object[] literals) throws Exception {

        checkArguments(literals);

        Object msg = literals[0];
        Object mask = literals[1];
        if(isNull(msg) || isNull(mask))
        	return null;
        
        String message = converter.getString(msg, null);
        
        if(StringUtils.isEmpty(message))
        	return null;
        	
        String maskChar = converter.getString(mask, null);
        if(StringUtils.isEmpty(maskChar))
        	return null;
                
        if(maskChar.length() > 1)
        	throw ErrorFactory.create("Function",
                    ErrorFactory.message("The value for mask_character must be a single character"), new Object[0]);


        // Missing start or end default to 0, so with two arguments the whole message is masked,
        // e.g. "abc" with "*" gives "***".
        int start = 0, end = 0;
        if(literals.length > 2)
        {
        	start = converter.getInt(literals[2], 0);
        	if(start < 0)
        		throw ErrorFactory.create("Function",
                        ErrorFactory.message("You must provide a positive number for {0} index.", new Object[] {"start"}),
                        new Object[0]);
        	           	
        }
        if(literals.length > 3)
        {
        	end = converter.getInt(literals[3], 0);
        	if(end < 0)
        		throw ErrorFactory.create("Function",
                    ErrorFactory.message("You must provide a positive number for {0} index.", new Object[] {"end"}),
                    new Object[0]);
        	
        }
        
        int i = 0;

        // When start plus end reaches the message length nothing is masked and the message comes
        // back unchanged.
        int maskLength = (message.length() - end) - start;
        
        if(maskLength < 1)
        	return message;
        
        // E.g. message 1234567890, start 2, end 3: maskLength is 5, giving 12*****890.
        StringBuilder sb = new StringBuilder(message.substring(0, start));
        for (;  i < maskLength; i++)
			sb.append(maskChar);
        
        if(end > 0)
        	sb.append(message.substring(message.length() - end));
        	
        return sb.toString();
    }
}
