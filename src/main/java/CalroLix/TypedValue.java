/*
 * Pairs a literal with its ValueType; both are final, and the constructor does not check the
 * value's Java class against the type.
 */
package CalroLix;

/**
 * A literal value together with its SQL value type.
 */
public class TypedValue {
    private final ValueType type;
    private final Object value;

    public TypedValue(ValueType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public ValueType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
