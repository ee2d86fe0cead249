/*
 * A first-in, first-out queue shared between threads. put appends an item under the vector's lock
 * and wakes one waiter; take blocks while the queue is empty, then removes and returns the oldest
 * item.
 */
package unnamed;

import java.util.Vector;

public final class BlockingQueue {
    private Vector items = new Vector();

    public BlockingQueue() {
    }

    public final void put(Object runnable) {
        synchronized (items) {
            items.addElement(runnable);
            items.notify();
        }
    }

    public final Object take() {
        Object result;
        synchronized (items) {
            while (items.isEmpty()) {
                try {
                    // An interrupt is swallowed, so take keeps waiting, and the loop checks for
                    // emptiness again after every wakeup.
                    items.wait();
                } catch (InterruptedException ignored) {
                }
            }
            result = items.firstElement();
            items.removeElementAt(0);
        }
        return result;
    }
}
