/*
 * Holds a CountDownLatch that can be replaced, starting open (count 0) or closed (count 1).
 * resetLatch swaps in a fresh closed latch only when the current one is open.
 */
package app.signature;

import java.util.concurrent.CountDownLatch;

public class LatchHolder {
    public final Integer lock = -1;
    public volatile CountDownLatch latch;

    public LatchHolder(boolean openLatch) {
        if (openLatch) {
            latch = new CountDownLatch(0);
        } else {
            latch = new CountDownLatch(1);
        }
    }

    public void resetLatch() {
        // Holding the lock means that concurrent resets of an open latch create only one new
        // latch.
        synchronized (lock) {
            if (latch.getCount() == 0) {
                latch = new CountDownLatch(1);
            }
        }
    }
}
