/*
 * Unit tests for two rewrite rules that replace a FunctionCall node with a new expression tree.
 * matches decides whether a rule applies, and rewrite builds the replacement. The sql helper
 * renders a tree back to text, so each rewrite is checked by comparing strings.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlRewriteRulesTest {
    /**
     * Renders literals as quoted values and calls as operand.NAME(args) AS alias; any other node
     * type fails the cast, so the trees under test may hold only these two kinds.
     */
    private static String sql(SqlNode node) {
        if (node instanceof LiteralExpression)
            return "'" + ((LiteralExpression)node).getValue().getValue() + "'";
        FunctionCall call = (FunctionCall)node;
        StringBuilder sb = new StringBuilder(call.hasOperand() ? sql(call.getOperand()) + "." : "");
        sb.append(call.getName()).append('(');
        for (int i = 0; i < call.getArguments().size(); i++)
            sb.append(i > 0 ? ", " : "").append(sql(call.getArguments().get(i)));
        return sb.append(')').append(call.getAlias() == null ? "" : " AS " + call.getAlias()).toString();
    }

    private static FunctionCall call(String name, String alias, SqlExpression... args) {
        ExpressionList<SqlExpression> list = new ExpressionList<SqlExpression>();
        for (SqlExpression arg : args)
            list.add(arg);
        return new FunctionCall(name, alias, list);
    }

    private static LiteralExpression lit(String value) {
        return new LiteralExpression(ValueType.STRING, value);
    }

    @Test
    void timestampCast() throws Exception {
        TimestampCastRule rule = new TimestampCastRule();
        FunctionCall two = call("timestamp", "ts", lit("2024-01-02"), lit("10:00:00"));
        assertTrue(rule.matches(two));
        // With two arguments, CONCAT joins them with a single space before the CAST, and the alias
        // ts moves from the original call to the outer CAST.
        assertEquals("CAST(CONCAT('2024-01-02', ' ', '10:00:00'), 'timestamp') AS ts", sql(rule.rewrite(two)));
        FunctionCall one = call("TIMESTAMP", null, lit("2024-01-02"));
        assertTrue(rule.matches(one));
        assertEquals("CAST('2024-01-02', 'timestamp')", sql(rule.rewrite(one)));
        // The name matches without regard to case, since both timestamp and TIMESTAMP match, but
        // three arguments or a node that is not a call do not.
        assertFalse(rule.matches(call("TIMESTAMP", null, lit("a"), lit("b"), lit("c"))));
        assertFalse(rule.matches(lit("TIMESTAMP")));
    }

    @Test
    void utcTimeFormat() throws Exception {
        UtcTimeFormatRule rule = new UtcTimeFormatRule();
        FunctionCall utc = call("utc_time", null);
        assertTrue(rule.matches(utc));
        assertEquals("FORMAT(SYSUTCDATETIME(), 'HH:mm:ss')", sql(rule.rewrite(utc)));
        FunctionCall onOperand = new FunctionCall("UTC_TIME", call("NOW", null), new ExpressionList<SqlNode>());
        // The rewrite keeps the original call's operand on the new FORMAT call, as the NOW().
        // prefix in the rendering shows.
        assertEquals("NOW().FORMAT(SYSUTCDATETIME(), 'HH:mm:ss')", sql(rule.rewrite(onOperand)));
        // UTC_TIME is matched only when it has no arguments.
        assertFalse(rule.matches(call("UTC_TIME", null, lit("1"))));
    }
}
