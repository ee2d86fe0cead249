package unnamed;

/**
 * A one-time outcome that threads wait for: signalled (success) or failed. reset makes it
 * pending again.
 */
public final class Monitor {
    private static final int PENDING = 0, SIGNALLED = 1, FAILED = 2;

    private int state = PENDING;

    public final synchronized void signal() {
        state = SIGNALLED;
        notifyAll();
    }

    public final synchronized void fail() {
        state = FAILED;
        notifyAll();
    }

    public final synchronized void reset() {
        state = PENDING;
    }

    /**
     * Waits until signalled or failed, at most timeout ms (0: no limit).
     * @return true if signalled; false if failed, timed out or interrupted
     */
    public final synchronized boolean await(final long timeout) {
        final long end = System.currentTimeMillis() + timeout;
        try {
            while (state == PENDING) {
                if (timeout == 0) {
                    wait();
                } else {
                    final long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    wait(left);
                }
            }
        } catch (final InterruptedException e) {
            // treated as not signalled
        }
        return state == SIGNALLED;
    }
}
