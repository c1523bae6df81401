/*
 * Represents a function call in a parsed expression tree. The public constructors set either an
 * alias or an operand, never both, and hasOperand reports whether an operand was given.
 */
package CalroLix;

/**
 * A call of a named function, with its arguments, an optional alias and an optional operand it
 * is called on.
 */
public class FunctionCall extends SqlExpression {
    private final String name;
    private final String alias;
    private final SqlExpression operand;
    /**
     * The caller's list itself, not a copy, so later changes to it show here.
     */
    private final ExpressionList<SqlExpression> arguments;

    public FunctionCall(String name, ExpressionList<? extends SqlNode> arguments) {
        this(name, null, null, arguments);
    }

    public FunctionCall(String name, String alias, ExpressionList<? extends SqlNode> arguments) {
        this(name, alias, null, arguments);
    }

    public FunctionCall(String name, SqlExpression operand, ExpressionList<? extends SqlNode> arguments) {
        this(name, null, operand, arguments);
    }

    @SuppressWarnings("unchecked")
    private FunctionCall(String name, String alias, SqlExpression operand, ExpressionList<? extends SqlNode> arguments) {
        this.name = name;
        this.alias = alias;
        this.operand = operand;
        // The unchecked cast lets any SqlNode list in, but every element read through getArguments
        // is treated as a SqlExpression, so callers must pass expressions only.
        this.arguments = (ExpressionList<SqlExpression>)arguments;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public boolean hasOperand() {
        return operand != null;
    }

    public SqlExpression getOperand() {
        return operand;
    }

    public ExpressionList<SqlExpression> getArguments() {
        return arguments;
    }
}
