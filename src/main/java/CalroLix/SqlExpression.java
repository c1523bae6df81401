/*
 * Gives every expression node the defaults of no name and no operand, which a function call node
 * overrides.
 */
package CalroLix;

/**
 * An expression node; only a function call has a name and may have an operand.
 */
public abstract class SqlExpression extends SqlNode {

    public String getName() {
        return null;
    }

    public boolean hasOperand() {
        return false;
    }
}
