package app.signature;

import java.util.concurrent.Semaphore;

/**
 * A signal that lets one waiter through per set(); sets made while nobody waits are kept as one.
 */
public class AwaitableSignal {
    public final Semaphore semaphore;
    public volatile boolean closed;

    public AwaitableSignal(boolean signalled) {
        this.semaphore = new Semaphore(signalled ? 1 : 0);
    }

    public void set() {
        synchronized (this.semaphore) {
            if (this.semaphore.availablePermits() == 0) {
                this.semaphore.release();
            }
        }
    }

    public void await() throws InterruptedException {
        this.semaphore.acquire();
    }
}
