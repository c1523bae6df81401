/*
 * SQL HEX of one argument: Long, Integer or Double values are converted to long and written in
 * hex, strings become per-character codes, null gives NULL, and other types are rejected.
 */
package CalroLix;

import java.sql.Types;

public class HexFunction extends SqlFunction {

    public HexFunction() {
        super("HEX", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext args, Object[] literals) throws Exception {

        checkArguments(literals);

        Object obj = literals[0];
        String hex = "";

        if(isNull(obj))
            hex = "null";
        else if(literals[0] instanceof Long || literals[0] instanceof Integer || literals[0] instanceof Double)
        {
        	// Long.toHexString reads the value as unsigned, so 255 gives FF while -1 gives sixteen
        	// Fs.
        	hex += Long.toHexString(converter.getLong(obj, 0L));        
        }
        else if(literals[0] instanceof String)
        {
            String str = converter.getString(obj, null);

            // Each char adds its code, padded to two digits, e.g. "AB" gives 4142 and a tab 09.
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Codes above 0xFF are neither padded nor cut, so char 0x20AC adds four digits.
                hex += (c < 0x10 ? "0" : "") + Integer.toHexString(c);
            }
        }
        else
            throw ErrorFactory.create("Function", ErrorFactory.message("The parameter is not a valid value."), new Object[0]);

        return hex.toUpperCase(); 
    }
}
