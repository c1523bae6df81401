/*
 * An expression node that wraps a constant; the two-argument constructor only builds the
 * TypedValue from a type and a raw object.
 */
package CalroLix;

/**
 * A literal value in an expression.
 */
public class LiteralExpression extends SqlExpression {
    /**
     * Fixed at construction; the class has no setter.
     */
    private final TypedValue value;

    public LiteralExpression(TypedValue value) {
        this.value = value;
    }

    public LiteralExpression(ValueType type, Object value) {
        this(new TypedValue(type, value));
    }

    public TypedValue getValue() {
        return value;
    }
}
