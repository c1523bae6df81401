/*
 * Mutable pair of int fields, first and second, with no behaviour.
 */
package CalroLix;

class IntPair {
    int first, second;
}
