/*
 * Holds one named parameter with no setters, so it does not change once built; type is a
 * java.sql.Types code, and value may be any object, including null.
 */
package CalroLix;

/**
 * A named SQL parameter (@name in the statement's text) with its java.sql.Types type and value.
 */
class Parameter {
    private String name;
    private int type;
    private Object value;

    public Parameter(String name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
