/*
 * Names the two kinds of literal that a parsed SQL expression can carry.
 */
package CalroLix;

/**
 * The type of a literal value in a parsed SQL expression.
 */
public enum ValueType {
    STRING,
    DATETIME
}
