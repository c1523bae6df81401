/*
 * Rewrites a TIMESTAMP function call into a CAST to "timestamp". matches accepts only a
 * FunctionCall named TIMESTAMP, in any letter case, with one or two arguments. rewrite checks only
 * the name and then casts to FunctionCall, so it relies on matches having passed first.
 */
package CalroLix;

final class TimestampCastRule implements ExpressionRewriteRule {
    /**
     * Both literals are shared by every rewritten expression.
     */
    private static final LiteralExpression spaceSeparator = new LiteralExpression(new TypedValue(ValueType.STRING, " "));
    private static final LiteralExpression timestampLiteral = new LiteralExpression(new TypedValue(ValueType.STRING, "timestamp"));

    @Override
    public SqlNode rewrite(SqlExpression expression) throws Exception {
        if (!StringUtils.equalsIgnoreCase("TIMESTAMP", expression.getName()))
            return expression;

        FunctionCall functionExpr = (FunctionCall)expression;

        ExpressionList<SqlExpression> args = new ExpressionList<SqlExpression>();
        // With two arguments they are joined by a space, so TIMESTAMP(d, t) becomes CAST(CONCAT(d,
        // ' ', t), 'timestamp'); with one, TIMESTAMP(d) becomes CAST(d, 'timestamp').
        if (functionExpr.getArguments().size() == 2) {
            ExpressionList<SqlExpression> concatArgs = new ExpressionList<SqlExpression>();
            concatArgs.add(functionExpr.getArguments().get(0));
            concatArgs.add(spaceSeparator);
            concatArgs.add(functionExpr.getArguments().get(1));
            args.add(new FunctionCall("CONCAT", concatArgs));
        } else {
            args.addAll(functionExpr.getArguments());
        }

        args.add(timestampLiteral);

        // The original call's alias carries over to the new CAST.
        return new FunctionCall("CAST", functionExpr.getAlias(), args);
    }

    @Override
    public boolean matches(SqlExpression expression) {
        if (!(expression instanceof FunctionCall))
            return false;

        FunctionCall functionExpr = (FunctionCall)expression;
        return StringUtils.equalsIgnoreCase("TIMESTAMP", functionExpr.getName()) &&
            (1 == functionExpr.getArguments().size() || 2 == functionExpr.getArguments().size());
    }
}
