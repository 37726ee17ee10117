/*
 * A first-in, first-out queue built on Vector: enqueue appends at the tail, while dequeue and peek
 * read index 0 and throw QueueEmptyException when nothing is queued.
 */
package unnamed;

import java.util.Vector;

/**
 * GuardedQueue
 */
public class GuardedQueue extends Vector {
	
	/**
	 * 入队
	 * @param item
	 */
	public synchronized void enqueue(Object item) {
		super.addElement(item);
	}
	
	/**
	 * 出队
	 * @return 队首元素
	 */
	public synchronized Object dequeue() {
		if (isQueueEmpty()) {
			throw new QueueEmptyException(this);
			
		} else {
			// Element 0 is the oldest item; removing it shifts the rest down, so the next dequeue
			// returns the item queued after it.
			Object obj = super.elementAt(0);
			super.removeElementAt(0);
			return obj;
		}
	}
	
	/**
	 * 队列顶部
	 * @return 队首元素
	 */
	public synchronized Object peek() {
		if (isQueueEmpty()) {
			throw new QueueEmptyException(this);
			
		} else {
			return super.elementAt(0);
		}
	}
	
	/**
	 * 判断队列是否为空
	 * @return boolean
	 */
	public boolean isQueueEmpty() {
		return super.isEmpty();
	}
	
}
