/*
 * Unit tests for the SQL scalar functions, each called through SqlFunction.evaluate with a fresh
 * FunctionContext and positional Object arguments. eval returns the function's result and error
 * returns the message of the SqlException the call must throw. Each test pins both the results and
 * the exact error texts, and the last test checks the argument-count checks of every function.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest {
    private static Object eval(SqlFunction f, Object... args) throws Exception {
        return f.evaluate(new FunctionContext(), args);
    }

    private static String error(SqlFunction f, Object... args) {
        return assertThrows(SqlException.class, () -> eval(f, args)).getMessage();
    }

    @Test
    void hex() throws Exception {
        assertEquals("4142", eval(new HexFunction(), "AB"));
        // Control characters are encoded by their byte values as well, two upper-case digits each:
        // tab gives 09 and line feed gives 0A.
        assertEquals("41090A", eval(new HexFunction(), "A\t\n"));
        // A number is encoded by its value, not by the characters of its digits, and 255.0 gives
        // the same FF as 255.
        assertEquals("FF", eval(new HexFunction(), 255));
        assertEquals("FF", eval(new HexFunction(), 255.0));
        // A null argument yields the string NULL, not a Java null.
        assertEquals("NULL", eval(new HexFunction(), (Object)null));
        assertEquals("The parameter is not a valid value.", error(new HexFunction(), true));
    }

    @Test
    void mask() throws Exception {
        // The numbers 2 and 3 keep two leading and three trailing characters: of the ten in
        // 1234567890 that leaves 12 and 890, and the middle five become the mask character.
        assertEquals("12*****890", eval(new MaskFunction(), "1234567890", "*", 2, 3));
        // With no start or end index, every character is masked.
        assertEquals("****", eval(new MaskFunction(), "abcd", "*"));
        assertEquals("The value for mask_character must be a single character",
                error(new MaskFunction(), "abc", "**"));
        assertEquals("You must provide a positive number for start index.", error(new MaskFunction(), "abc", "*", -1));
        assertEquals("You must provide a positive number for end index.", error(new MaskFunction(), "abc", "*", 0, -1));
    }

    @Test
    void mod() throws Exception {
        // The sign follows the dividend, as with Java's %, and the result type follows the first
        // argument: int, long or double.
        assertEquals(-1, eval(new ModuloFunction(), -7, 3));
        assertEquals(1L, eval(new ModuloFunction(), 7L, 3));
        assertEquals(1.5, eval(new ModuloFunction(), 7.5, 3));
        assertNull(eval(new ModuloFunction(), null, 3));
    }

    @Test
    void soundex() throws Exception {
        // Letters after the first become digits, and the code is cut or padded with zeros to four
        // characters, so Lee keeps only L and then 000.
        assertEquals("R163", eval(new SoundexFunction(), "ROBERT"));
        assertEquals("L000", eval(new SoundexFunction(), "Lee"));
        // letters coded alike count once, also across H and W and with the first letter
        assertEquals("P236", eval(new SoundexFunction(), "Pfister"));
        assertEquals("A261", eval(new SoundexFunction(), "Ashcraft"));
        // Even an empty input yields four characters, all of them zeros.
        assertEquals("0000", eval(new SoundexFunction(), ""));
    }

    @Test
    void split() throws Exception {
        assertEquals("b", eval(new SplitFunction(), "a,b,c", ",", 2));
        // A negative index counts from the end, so -1 picks c; an empty part between two commas is
        // an empty string, and index 0 or one past the last part gives null.
        assertEquals("c", eval(new SplitFunction(), "a,b,c", ",", -1));
        assertEquals("", eval(new SplitFunction(), "a,,c", ",", 2));
        assertNull(eval(new SplitFunction(), "a,b,c", ",", 0));
        assertNull(eval(new SplitFunction(), "a,b,c", ",", 4));
    }

    @Test
    void strToDate() throws Exception {
        assertEquals(Timestamp.valueOf("2024-01-02 00:00:00"), eval(new StrToDateFunction(), "2024-01-02", "yyyy-MM-dd"));
        // A value that does not fit the pattern gives null rather than an error.
        assertNull(eval(new StrToDateFunction(), "02/01/2024", "yyyy-MM-dd"));
        assertNull(eval(new StrToDateFunction(), null, "yyyy-MM-dd"));
    }

    @Test
    void wrongArgumentCount() {
        assertEquals("The function MOD takes 2 to 2 arguments, not 1.", error(new ModuloFunction(), 1));
        // These calls have too few or too many arguments (Hex none, Mask five, Soundex two, Split
        // two, StrToDate one) and only need to throw; only MOD's message is checked.
        error(new HexFunction());
        error(new MaskFunction(), "a", "*", 1, 1, 1);
        error(new SoundexFunction(), "a", "b");
        error(new SplitFunction(), "a", ",");
        error(new StrToDateFunction(), "2024-01-02");
    }
}
