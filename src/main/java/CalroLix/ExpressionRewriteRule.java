/*
 * Tests an expression with matches; rewrite returns the node to put in the expression's place.
 */
package CalroLix;

/**
 * A rule that rewrites matching expressions of a parsed statement.
 */
public interface ExpressionRewriteRule {

    boolean matches(SqlExpression expression);

    SqlNode rewrite(SqlExpression expression) throws Exception;
}
