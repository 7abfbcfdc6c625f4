package app.signature;

/**
 * Counts the retries made so far and gives the wait before the next one from the policy.
 */
public class BackoffWaiter {
    public final RetryPolicy policy;
    public int attempt;

    public BackoffWaiter(RetryPolicy policy) {
        this.policy = policy;
    }

    /**
     * The wait in milliseconds before the next retry; the count is not changed.
     */
    public long nextRetryTime() {
        return this.policy.getDelay(this.attempt + 1) * 1000L;
    }
}
