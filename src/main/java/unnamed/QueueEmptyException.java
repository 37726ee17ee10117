package unnamed;

/**
 * QueueEmptyException
 */
public class QueueEmptyException extends RuntimeException {
	
	/** The GuardedQueue. */
	private final GuardedQueue queue;
	
	/**
	 * Constructs an exception with the specified GuardedQueue.
	 * @param queue the queue
	 */
	public QueueEmptyException(GuardedQueue queue) {
		super();
		// Keeps the queue that was empty when the call was made.
		this.queue = queue;
	}
	
}
