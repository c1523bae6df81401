/*
 * Splits a LIKE pattern into LikeChar entries in one left-to-right pass, and can rebuild the
 * pattern text with its escaping backslashes dropped. parse fills the chars list that getUnescaped
 * reads, so getUnescaped returns null until parse has run; after that its result is cached.
 */
package CalroLix;

import java.util.ArrayList;
import java.util.List;

/**
 * This class parses a like pattern string into an array of
 * LikeChar objects, marking wildcards and characters that
 * follow a backslash.
 */
class LikePatternParser {
    private String pattern;
    private int    patternLength;
    private int    position;
    private List<LikeChar> chars;
    private String unescaped;

    public LikePatternParser(String pattern) {
        this.pattern = pattern;
        this.position = 0;
        this.patternLength = pattern.length();
        this.chars = new ArrayList<>();

    }

    public LikeChar[] parse() {
        char c;
        boolean backslash;
        boolean wildcard;
        boolean escaped = false;
        while (position < patternLength) {
            backslash = false;
            wildcard = false;
            c = pattern.charAt(position);
            if (c == '\\') {
                backslash = true;
            } else if (c == '%') {
                wildcard = true;
            }
            chars.add(new LikeChar(c, wildcard, escaped));
            // A character is marked escaped only when the character just before it is a backslash;
            // for "\%" the '%' is both a wildcard and escaped.
            escaped = backslash;
            ++position;
        }
        return chars.toArray(new LikeChar[chars.size()]);
    }

    public String getUnescaped() {
        if(unescaped == null) {
            if (chars == null || chars.size()==0) return null;
            StringBuilder unescapedBuffer = new StringBuilder();
            for(int i = 0;i<chars.size();++i) {
                LikeChar c = chars.get( i );
                char sc = c.getChar();
                // A backslash that is not itself escaped is skipped when %, _, ^, [, ] or another
                // backslash follows it; "a\%b" becomes "a%b".
                if(c.getChar() == '\\'&&c.isEscaped() == false&&(i+1<chars.size())) {
                    char next = chars.get( i+1 ).getChar();
                    if(next  == '%'||next == '_'||next == '^'||next == '['||next == ']'||next == '\\') {
                        continue;
                    }
                }
                unescapedBuffer.append(sc);
            }
            unescaped = unescapedBuffer.toString();
        }
        return unescaped;
    }
}
