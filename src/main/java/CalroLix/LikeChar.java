/*
 * An immutable value for one parsed pattern character, which lets a matcher tell a literal % or _
 * apart from a wildcard.
 */
package CalroLix;

/**
 * One character of a LIKE pattern: whether it is a wildcard and whether a backslash precedes it.
 */
class LikeChar {
    private final char c;
    private final boolean wildcard;
    /**
     * The escaped and wildcard flags are stored independently; the constructor does not check one
     * against the other.
     */
    private final boolean escaped;

    public LikeChar(char c, boolean wildcard, boolean escaped) {
        this.c = c;
        this.wildcard = wildcard;
        this.escaped = escaped;
    }

    public char getChar() {
        return c;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public boolean isEscaped() {
        return escaped;
    }
}
