/*
 * matches accepts only a FunctionCall named UTC_TIME, ignoring case, with no arguments. rewrite
 * checks only the name before casting to FunctionCall, so it relies on matches having accepted the
 * expression first.
 */
package CalroLix;

/**
 * Rewrites a zero-argument UTC_TIME call into FORMAT(SYSUTCDATETIME(), 'HH:mm:ss').
 */
final class UtcTimeFormatRule implements ExpressionRewriteRule {
  /**
   * Both constants are single shared nodes placed into every rewritten call's argument list.
   */
  private static final LiteralExpression TIME_FORMAT =
      new LiteralExpression(ValueType.STRING, "HH:mm:ss");
  private static final FunctionCall UTC_NOW_FUNCTION =
      new FunctionCall("SYSUTCDATETIME", new ExpressionList<SqlNode>());

  @Override
  public SqlNode rewrite(SqlExpression expression) throws Exception {
    if (!StringUtils.equalsIgnoreCase("UTC_TIME", expression.getName())) {
      return expression;
    }
    // UTC_TIME() becomes FORMAT(SYSUTCDATETIME(), 'HH:mm:ss')
    FunctionCall call = (FunctionCall) expression;
    ExpressionList arguments = new ExpressionList<>();
    arguments.add(UTC_NOW_FUNCTION);
    arguments.add(TIME_FORMAT);
    // An operand on the original call carries over to the FORMAT call.
    if (expression.hasOperand()) {
      return new FunctionCall("FORMAT", call.getOperand(), arguments);
    }
    return new FunctionCall("FORMAT", arguments);
  }

  @Override
  public boolean matches(SqlExpression expression) {
    if (!(expression instanceof FunctionCall)) {
      return false;
    }
    FunctionCall call = (FunctionCall) expression;
    return (StringUtils.equalsIgnoreCase("UTC_TIME", call.getName()))
        && (0 == call.getArguments().size());
  }
}
