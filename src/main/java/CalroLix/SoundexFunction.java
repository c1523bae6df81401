/*
 * SQL SOUNDEX producing a four-character code: the leading character followed by up to three
 * consonant-group digits, padded with zeros.
 */
package CalroLix;

import java.sql.Types;

public class SoundexFunction extends SqlFunction {

	public SoundexFunction() {
        super("SOUNDEX", Types.VARCHAR, 1, 1);
    }

	@Override
	public Object evaluate(FunctionContext args, Object[] literals) throws Exception {

		checkArguments(literals);
		
		// A null argument or empty string gives 0000 instead of null.
		if(literals[0] == null)
			return "0000";
        		
		if((literals[0] instanceof String) && (((String)literals[0]).length() == 0))
			return "0000";
			
		String str = converter.getString(literals[0], null);

        str = str.toUpperCase();
        
        StringBuilder sb = new StringBuilder();
        // The first character is kept as typed, uppercased; only later letters add digits, and a
        // letter coded like the letter before it (H or W between them or not) adds none.
        sb.append(str.charAt(0));
        char previous = 0;
        
        // Trace for Robert: R kept, its own digit 6 dropped, O resets, B adds 1, E resets, R adds
        // 6, T adds 3, giving R163 and stopping at four characters.
        for(int i=0; i < str.length(); i++)
        {  
        	if(sb.length() >= 4)
        		break;
        	
        	int length = sb.length();
        	switch (str.charAt(i))
			{
			         case 'B':  case 'F':  case 'P':  case 'V':
			        	 	 sb.append(1);
			        	     break;
			         case 'C':  case 'G':  case 'J':  case 'K':  case 'Q':
			         case 'S':  case 'X':  case 'Z': 
			        	 	 sb.append(2);
			        	     break;
			         case 'D':  case 'T':  
			        	 	 sb.append(3);
			        	     break;
			         case 'L':   
			        	 	 sb.append(4);
			        	     break; 
			         case 'M':  case 'N':   
			        	 	 sb.append(5);
			        	     break; 
			         case 'R':   
			        	 	 sb.append(6);
			        	     break; 
			         default:
			        	
			}
        	if(sb.length() > length)
        	{
        		char digit = sb.charAt(length);
        		// At i == 0 the first letter's digit is removed but remembered, so Pfister gives
        		// P236: F repeats P's code 1 and adds nothing.
        		if(i == 0 || digit == previous)
        			sb.setLength(length);
        		previous = digit;
        	}
        	else if(str.charAt(i) != 'H' && str.charAt(i) != 'W')
        		previous = 0;
   	     	
        }
        
        // Short codes pad with zeros, e.g. Lee gives L000.
        while(sb.length() < 4)
        	sb.append('0');
        
        return sb.toString();
	}	
}
