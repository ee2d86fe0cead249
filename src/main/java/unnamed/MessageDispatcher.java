package unnamed;

import java.io.IOException;

/**
 * Inbound message dispatcher.
 * 
 * <p>Polls the inbound {@linkplain MessageQueue}.</p>
 */
public final class MessageDispatcher
{
    private MessageFragmenter fragmenter;
    private MessageQueue inbox;
    private ChatMessageStore store;
    private CallHistoryController callHistory;
    private MessageBox messageBox;
    private ContactManager contactManager;

    private Thread thread;

    /**
     * Ctor.
     * @param fragmenter the fragmenter to use
     * @param inbox the message queue to poll
     * @param store the message store
     * @param callHistory the call history controller
     * @param messageBox the message box
     * @param contactManager the contact manager
     */
    public MessageDispatcher(final MessageFragmenter fragmenter, final MessageQueue inbox, final ChatMessageStore store,
            final CallHistoryController callHistory, final MessageBox messageBox, final ContactManager contactManager)
    {
        this.fragmenter = fragmenter;
        this.inbox = inbox;
        this.callHistory = callHistory;
        this.messageBox = messageBox;
        this.contactManager = contactManager;
        this.store = store;
    }

    /**
     * Start this thread.
     */
    public void start()
    {
        thread = new Thread(new Runnable()
        {
            public void run()
            {
                dispatcherLoop();
            }
        }, "DispatcherThread");
        thread.start();
    }

    /**
     * Process incoming messages.
     */
    private void dispatcherLoop()
    {
        boolean isFragment;
        // The loop runs only while this thread is the one stored in thread. Calling start() again
        // replaces the field, so the older loop ends after its current pass.
        while (Thread.currentThread() == thread)
        {
            try
            {
                Log.debug("Waiting for inbound message...");
                // The raw message is kept so that isFragment reflects its type before reassembly.
                // That flag later picks how the store is cleaned up.
                final ProtocolMessage msg = inbox.poll(0);

                if (msg instanceof MessageFragment)
                {
                    isFragment = true;
                }
                else
                {
                    isFragment = false;
                }
                Log.debug("Processing inbound message: " + msg + ", isFragment=" + isFragment);

                ProtocolMessage inboundMessage = msg;

                // Glue fragments together.
                try
                {
                    // A null result means fragments are still missing. On IOException, the
                    // fragments and msg are removed from the store below and msg is dropped, not
                    // handled.
                    inboundMessage = fragmenter.reassemble(msg);
                }
                catch (final IOException e)
                {
                    // Throw away blob
                    Log.logException("Removing bad message fragments", e);
                    final ProtocolMessage[] fragments = fragmenter.discard(msg.corrId);
                    for (int i = 0, l = fragments.length; i < l; ++i)
                    {
                        // The fragment array may hold null slots; those are skipped.
                        if (fragments[i] != null)
                        {
                            store.remove(fragments[i].id);
                        }
                    }
                    store.remove(msg.id);
                    continue;
                }

                // Bail out if the fragments are not all there yet.
                if (inboundMessage == null)
                {
                    Log.debug("Not enough fragments.");
                    continue;
                }

                // Handle the message.
                final InboundMessageTask callback = new InboundMessageTask(this, inboundMessage);
                // The handler runs on the UI thread while this thread waits on the task's latch. A
                // false result rethrows the task's failure into the outer catch, so the store
                // calls below are skipped for this message.
                Bootstrap.runOnUi(callback);
                if (!InboundMessageTask.getLatch(callback).await(0))
                {
                    throw InboundMessageTask.getFailure(callback);
                }

                // When the message was a fragment, store.remove is called for every fragment id of
                // the reassembled message.
                if (isFragment)
                {
                    // Remove all blobs in compound.
                    final ProtocolMessage[] fragments = fragmenter.discard(inboundMessage.id);
                    for (int i = 0, l = fragments.length; i < l; ++i)
                    {
                        store.remove(fragments[i].id);
                    }
                }
                else
                {
                    // Non-fragment messages reach the store only if they are Persistable.
                    if (inboundMessage instanceof Persistable)
                    {
                        // Delete message.
                        store.remove(inboundMessage.id);
                    }
                }
            }
            catch (final Throwable t)
            {
                // Catching Throwable keeps the dispatcher alive: any failure is logged and the
                // next poll follows.
                t.printStackTrace();
                Log.logException("MessageDispatcher.dispatcherLoop", t);
            }
        }
    }

    /**
     * Access the call history controller.
     * @param dispatcher the dispatcher
     * @return the call history controller
     */
    public static CallHistoryController getCallHistory(final MessageDispatcher dispatcher)
    {
        return dispatcher.callHistory;
    }

    /**
     * Access the message box.
     * @param dispatcher the dispatcher
     * @return the message box
     */
    public static MessageBox getMessageBox(final MessageDispatcher dispatcher)
    {
        return dispatcher.messageBox;
    }

    /**
     * Access the contact manager.
     * @param dispatcher the dispatcher
     * @return the contact manager
     */
    public static ContactManager getContactManager(final MessageDispatcher dispatcher)
    {
        return dispatcher.contactManager;
    }

}
