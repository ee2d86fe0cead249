package unnamed;

import java.util.Vector;

/**
 * A synchronized queue of messages.
 */
public final class MessageQueue
{
	/** Pending messages, oldest first. */
	private Vector items = new Vector();

	/**
	 * Takes the next message, waiting once for up to the given time if the queue is empty.
	 *
	 * @return next message available, or null if none arrived
	 * @param timeout time to wait for available message
	 */
	public synchronized ProtocolMessage poll(long timeout)
		throws InterruptedException
	{
		// Wait if we need to
		if (items.isEmpty()) {
			// Waits only once: a notify from clear, or an item taken by another poller, returns
			// null before the timeout. A timeout of 0 waits until notified.
			this.wait(timeout);
		}

		// Try to extract a message
		if (items.isEmpty()) {
			return null;
		}

		// We got it!
		ProtocolMessage msg = (ProtocolMessage) items.elementAt(0);
		items.removeElementAt(0);
		return msg;
	}

	public synchronized void offer(ProtocolMessage msg)
	{
		items.addElement(msg);
		// Wakes one waiting poller per added item.
		this.notify();
	}

	public synchronized void clear()
	{
		items.removeAllElements();
		// A woken poller finds the queue empty and returns null.
		this.notify();
	}
}
