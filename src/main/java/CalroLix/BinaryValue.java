/*
 * Implemented by values that give their DER encoding through toBytes.
 */
package CalroLix;

/** A value as its DER bytes, as an option field holds it. */
interface BinaryValue {
    byte[] toBytes();
}
