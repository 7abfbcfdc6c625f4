package app.signature;

/**
 * Handed to code that retries; the one kind of token is RetryState.
 */
public interface RetryToken {
}
