/*
 * Keeps a stack of names, each paired with its own counter, in two parallel arrays; setCount and
 * increment act on the top entry's counter.
 */
package CalroLix;

class NestingStack {

	private int capacity;
	private int size;
	private String[] names;
	private int marker = 0;
	private int[] counts;

	public NestingStack() {
		names = new String[16];
		counts = new int[16];
		capacity = 16;
		size = 0;
	}

	/**
	 * When full, both arrays double, from 16 to 32 and so on, copying the live entries; a pushed
	 * name starts with count 0.
	 */
	public void push(String name) {
		if (size == capacity) {
			capacity *= 2;
			String[] grownNames = new String[capacity];
			System.arraycopy(names, 0, grownNames, 0, size);
			names = grownNames;
			int[] grownCounts = new int[capacity];
			System.arraycopy(counts, 0, grownCounts, 0, size);
			counts = grownCounts;
		}
		names[size] = name;
		counts[size] = 0;
		size += 1;
	}

	public void pop() {
		size -= 1;
	}

	public void setMarker(int marker) {
		this.marker = marker;
	}

	public String peek() {
		return this.names[(this.size - 1)];
	}

	public void setCount(int count) {
		this.counts[(this.size - 1)] = count;
	}

	public void increment() {
		this.counts[(this.size - 1)] += 1;
	}

	public int depth() {
		return this.size;
	}

}
