package unnamed;

/**
 * Base of PimBridge and HttpEventDispatcher: events queued by a worker are handed, one by one on
 * this thread, to the listener. The subclasses know the same members under two names:
 * enqueue/postResult, startDispatching/start, handle/deliverResult.
 */
public abstract class AbstractCommunicator extends Thread {
    private final BoundedQueue events = new BoundedQueue();
    private Object listener;

    public void setListener(Object listener) {
        this.listener = listener;
    }

    public void enqueue(Object event, int priority) {
        events.putWithMode(event, priority);
    }

    public void postResult(Object event, int priority) {
        enqueue(event, priority);
    }

    public void startDispatching() {
        start();
    }

    public void handle(Object listener, Object event) {
        deliverResult(listener, event);
    }

    /**
     * Does nothing here; a subclass overrides handle or deliverResult to act on each event.
     */
    public void deliverResult(Object listener, Object event) {
    }

    /**
     * Never returns. The listener is read for each event, so a setListener after start applies
     * from the next event taken.
     */
    public void run() {
        while (true) {
            handle(listener, events.take());
        }
    }
}
