/*
 * Drives RetryState directly. The first test sets its backoff's attempt counter and reads the
 * resulting delay. The second blocks one thread in a wait while the test thread cancels, resets
 * and closes the state.
 */
package app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The back-off schedule and the waits between retries, as the identity runner and the task event
 * queue use them.
 */
public class RetryStateTest
{
    @Test
    public void delaysFollowTheScheduleThenTheLastDelay()
    {
        // Per the expected values, each pair gives the last retry its delay in seconds covers.
        // Retry 1 waits 10 s, retries 2 and 3 wait 30 s, and retries 4 to 6 wait 60 s. Retry 7,
        // past the table, gets the 180 s delay. Results are in milliseconds.
        RetryState state = new RetryState(new RetryPolicy("1:10|3:30|6:60", 180));
        long[] expected = {10000, 30000, 30000, 60000, 60000, 60000, 180000};
        for (int attempt = 0; attempt < expected.length; attempt++)
        {
            state.backoff.attempt = attempt;
            assertEquals("retry " + (attempt + 1), expected[attempt], state.backoff.nextRetryTime());
        }
    }

    @Test
    public void cancelEndsTheRunningWaitAndCloseEndsLaterOnes() throws Exception
    {
        final RetryState state = new RetryState(new RetryPolicy("1:10", 10));
        // waitForRetry would block for the 10 s delay, so it runs on its own thread for the test
        // to cancel mid-wait.
        Thread waiter = new Thread(state::waitForRetry);
        long start = System.currentTimeMillis();
        waiter.start();
        Thread.sleep(200);
        state.cancel();
        // The join gives up at 5 s, under the 10 s delay, so the elapsed-time check tells a woken
        // wait from one that ran out.
        waiter.join(5000);
        assertTrue("cancel woke the wait", System.currentTimeMillis() - start < 5000);
        // The cancelled wait still counts as an attempt.
        assertEquals(1, state.backoff.attempt);

        // reset puts the schedule back to its first delay.
        state.reset();
        assertEquals(10000, state.backoff.nextRetryTime());

        // After close, waitForRetry returns within a second instead of waiting out the 10 s delay.
        state.close();
        start = System.currentTimeMillis();
        state.waitForRetry();
        assertTrue("a closed state does not wait", System.currentTimeMillis() - start < 1000);
    }
}
