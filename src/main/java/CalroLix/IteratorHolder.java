/*
 * Holds one public field that callers set and read directly; nothing here opens or closes the
 * iterator.
 */
package CalroLix;

/**
 * Keeps the open row iterator of a paged read in the state store between pages.
 */
public class IteratorHolder {
	public RowIterator iterator;
}
