/*
 * Base class for built-in functions. A subclass supplies evaluate and calls checkArguments itself,
 * because nothing here wraps evaluate. Each function object has its own converter for its argument
 * values.
 */
package CalroLix;

/**
 * A scalar SQL function: its name, the SQL type code of its result and the least and most
 * arguments it takes.
 */
public abstract class SqlFunction {
    protected final ValueConverter converter = new ValueConverter();
    private final String name;
    private final int sqlType;
    private final int minArgs;
    private final int maxArgs;

    protected SqlFunction(String name, int sqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public abstract Object evaluate(FunctionContext context, Object[] args) throws Exception;

    protected void checkArguments(Object[] args) throws SqlException {
        // A null array counts as zero arguments. Example: a function taking 1 to 2 arguments and
        // given three fails with a message naming 1, 2 and 3.
        int count = args == null ? 0 : args.length;
        if (count < minArgs || count > maxArgs)
            throw ErrorFactory.create("Function",
                    ErrorFactory.message("The function {0} takes {1} to {2} arguments, not {3}.",
                            new Object[] {name, minArgs, maxArgs, count}), new Object[0]);
    }

    protected boolean isNull(Object value) {
        return value == null;
    }
}
