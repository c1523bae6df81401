/*
 * Implements STRTODATE, which takes exactly two arguments, a value and a format, and returns a
 * timestamp; a null or unparseable value yields null rather than an error.
 */
package CalroLix;

import java.sql.Types;

public class StrToDateFunction extends SqlFunction {

  public StrToDateFunction() {
    super("STRTODATE", Types.TIMESTAMP, 2, 2);
  }

  @Override
  public Object evaluate(FunctionContext context, Object[] args)
      throws Exception {
    checkArguments(args);
    if (isNull(args[0])) {
      return null;
    }
    String value = converter.getString(args[0], "");
    String format = converter.getString(args[1], "");
    Object result = null;
    try {
      result = DateUtils.parse(value, format);
    } catch (Exception exception) {
      result = null;
    }
    return result;
  }
}
