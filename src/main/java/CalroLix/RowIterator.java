/*
 * Turns a loader that pushes rows into an iterator the caller pulls from. Each row the loader
 * commits goes through the context's sink into a bounded queue, and hasNext takes rows off that
 * queue. A shared END marker closes the stream, and any loader exception is rethrown from hasNext
 * only after every row queued before it.
 */
package CalroLix;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The rows of a loader that runs beside the caller. The loader starts with the first hasNext and
 * waits while the queue of setQueueSize rows is full; the caller polls every setPollInterval
 * seconds, and either side gives up after setTimeout seconds.
 */
public class RowIterator implements Runnable {

	/**
	 * Compared by identity, so no real row can be mistaken for the end marker.
	 */
	private static final ConnectionProps END = new ConnectionProps();
	private final Initializable loader;
	private final StatementContext context;
	private final Metadata aggregated;
	private ArrayBlockingQueue<ConnectionProps> queue = null;
	private int queueSize = 1000;
	private int pollInterval = 1;
	private int timeout = 120;
	/**
	 * Volatile because the loader thread writes it and the caller's thread reads it.
	 */
	private volatile Exception error = null;
	/**
	 * Holds the row hasNext took but next has not yet returned, so repeated hasNext calls do not
	 * consume rows, and next without hasNext returns null.
	 */
	private ConnectionProps next = null;

	/** aggregated is the metadata whose processed files count this one when it ends, or null. */
	public RowIterator(Initializable loader, StatementContext context, Metadata aggregated) {
		this.loader = loader;
		this.context = context;
		this.aggregated = aggregated;
		context.setSink(new RowSink(this::put));
	}

	public void setQueueSize(int size) {
		queueSize = size;
	}

	public void setPollInterval(int seconds) {
		pollInterval = seconds;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	@Override
	public void run() {
		try {
			loader.init(context);
		} catch (Exception ex) {
			error = ex;
		}
		// Counted even when the loader failed.
		if (aggregated != null)
			aggregated.processed++;
		// The marker goes in after the error is recorded, so hasNext sees the error once it
		// reaches the marker.
		put(END);
	}

	private void put(ConnectionProps row) {
		try {
			// Blocks while the queue is full. A timeout here reaches the loader as an exception
			// from its commit, and run then records it as the error.
			if (!queue.offer(row, timeout, TimeUnit.SECONDS))
				throw new IllegalStateException("Timed out waiting for the rows to be read.");
		} catch (InterruptedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public boolean hasNext() throws EvaluationException {
		if (queue == null) {
			// The extra slot keeps the capacity at least 1 even for a queue size of 0, which
			// ArrayBlockingQueue would reject.
			queue = new ArrayBlockingQueue<ConnectionProps>(queueSize + 1);
			Thread thread = new Thread(this, "RowIterator");
			// A daemon thread, so a loader the caller abandons does not keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}
		// The deadline is set again on each call. The check runs only after an empty poll, so with
		// timeout 120 and poll interval 1 a call gives up after about 121 seconds.
		long deadline = System.currentTimeMillis() + timeout * 1000L;
		try {
			while (next == null) {
				next = queue.poll(pollInterval, TimeUnit.SECONDS);
				if (next == null && System.currentTimeMillis() > deadline)
					throw new EvaluationException("", "Timed out waiting for rows.");
			}
		} catch (InterruptedException ex) {
			throw new EvaluationException("", StringUtils.getMessage(ex));
		}
		// next stays END after the end, so every later call returns false again or rethrows the
		// same error.
		if (next != END)
			return true;
		if (error != null)
			throw new EvaluationException("", StringUtils.getMessage(error));
		return false;
	}

	public ConnectionProps next() {
		ConnectionProps row = next;
		next = null;
		return row;
	}
}
