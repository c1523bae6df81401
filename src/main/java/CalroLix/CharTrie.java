/*
 * Binary trie filled from every CodeTable entry, mapping bit codes held in byte arrays to
 * characters, and used to decode one code at a time.
 */
package CalroLix;

class CharTrie {
    private TrieNode root;

    CharTrie()
    {
        root = new TrieNode(null, null, null);
        populate();
    }

    private void populate()
    {
        for( int i = 0; i < CodeTable.size(); i ++ )
            insert( CodeTable.getCode(i), CodeTable.getChar(i) );
    }

    private void insert( final byte[] code, final char c )
    {
        TrieNode child = root;
        for( int j = 0; j < code.length; j ++ )
        {
            // Only byte value 1 takes the one branch; every other value counts as a zero bit.
            if( code[j] != 1 )
            {
                if( child.zero == null )
                    child.zero = new TrieNode( child, null, null );
                child = child.zero;
            }
            else
            {
                if( child.one == null )
                    child.one = new TrieNode( child, null, null );
                child = child.one;
            }
        }

        child.value = c;
    }

    public boolean lookup( final byte[] code, StringBuffer sb )
    {
        TrieNode child = root;
        for( int j = 0; j < code.length && child != null; j ++ )
            child = code[j] == 1 ? child.one : child.zero;

        // Fails when the path leaves the trie or ends on an inner node, e.g. a code that is only a
        // prefix of a longer one; only a leaf appends its character.
        if( child == null || child.zero != null || child.one != null )
            return false;

        sb.append( child.value );
        return true;
    }
}
