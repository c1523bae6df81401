/*
 * A counter that starts at 0 and that increment raises by one; nothing here is synchronized.
 */
package CalroLix;

/**
 * Counts the batch files a connection has written.
 */
public class BatchInfo {

	private int count = 0;

	public int getCount() {
		return count;
	}

	public void increment() {
		count++;
	}
}
