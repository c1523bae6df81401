/*
 * getCode(i) gives the four bits of i as 0 or 1 bytes, highest first, so index 10 gives 1,0,1,0
 * for 'a'.
 */
package CalroLix;

/**
 * The codes CharTrie decodes. No source names the table, so this is the plainest prefix code: the
 * 16 hexadecimal digits, each coded as its value in 4 bits, most significant first.
 */
class CodeTable {
    private static final String CHARS = "0123456789abcdef";

    static int size() {
        return CHARS.length();
    }

    static char getChar(int i) {
        return CHARS.charAt(i);
    }

    static byte[] getCode(int i) {
        return new byte[] {(byte) (i >> 3 & 1), (byte) (i >> 2 & 1), (byte) (i >> 1 & 1), (byte) (i & 1)};
    }
}
