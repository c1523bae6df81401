/*
 * Links a binary trie node to its parent and to its zero and one children; value keeps char's
 * default of zero until code sets it.
 */
package CalroLix;

/** A CharTrie node: its parent, its branches for 0 and 1, and the character of a code ending here. */
class TrieNode {
    TrieNode parent;
    TrieNode zero;
    TrieNode one;
    char value;

    TrieNode(TrieNode parent, TrieNode zero, TrieNode one) {
        this.parent = parent;
        this.zero = zero;
        this.one = one;
    }
}
