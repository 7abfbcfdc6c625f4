package app.signature;

/**
 * The retry state of one piece of work: waits between retries by the back-off of its policy. A
 * wait ends early when cancel() or close() is called; cancel() ends only the wait that is running
 * (or the next one, if none is), close() ends every later wait too.
 */
public class RetryState implements RetryToken {
    public final BackoffWaiter backoff;
    public boolean cancelled;
    public boolean closed;

    public RetryState(RetryPolicy policy) {
        this.backoff = new BackoffWaiter(policy);
    }

    public synchronized void waitForRetry() {
        long delay = this.backoff.nextRetryTime();
        this.backoff.attempt++;
        long end = System.currentTimeMillis() + delay;
        try {
            while (!this.cancelled && !this.closed) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        this.cancelled = false;
    }

    public synchronized void cancel() {
        this.cancelled = true;
        notifyAll();
    }

    public synchronized void reset() {
        this.backoff.attempt = 0;
    }

    public synchronized void close() {
        this.closed = true;
        notifyAll();
    }
}
