/*
 * A shared empty byte array; having no elements, it can be handed out without copying.
 */
package CalroLix;

class ByteConstants {
    static final byte[] EMPTY = new byte[0];
}
