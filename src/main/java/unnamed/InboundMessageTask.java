/*
 * Applies one inbound protocol message to the dispatcher's call history, message box or contact
 * manager, or to the prepaid handlers, choosing the target by the message's runtime class.
 * MessageDispatcher creates the task, hands it to Bootstrap.runOnUi and blocks on the monitor
 * returned by getLatch. run signals the latch when the handler returns, or stores the throwable
 * and fails the latch; the dispatcher then rethrows what getFailure returns. A task is meant to
 * run once, since its latch and failure are set only in the constructor and in run.
 */
package unnamed;

/**
 * Task processing an inbound message.
 */
public final class InboundMessageTask extends NamedTask
{
	private final MessageDispatcher owner;

    /** Latch. */
    private Monitor latch;

    /** Failure. */
    private Throwable failure;

    /** Message. */
    private ProtocolMessage message;

    /**
     * Ctor.
     * @param owner the dispatcher
     * @param msg message to process
     */
    public InboundMessageTask(final MessageDispatcher owner, final ProtocolMessage msg) {
        // The task name embeds the message's string form, so each task is labelled by the message
        // it carries.
        super("InboundMessageProc:"+msg);
        this.owner=owner;
        latch = new Monitor();
        message = msg;
    }

    /**
     * {@inheritDoc}
     */
    public void run()
    {
        try
        {
            // The instanceof checks are tried in order and the first match wins; a message of none
            // of these types does nothing and still signals success.
            if (message instanceof ForwardCallMessage)
            {
                MessageDispatcher.getCallHistory(owner).onIncomingCall((ForwardCallMessage) message);
            }
            else if (message instanceof ForwardCallsMessage)
            {
                final ForwardCallsMessage callList = (ForwardCallsMessage) message;
                MessageDispatcher.getCallHistory(owner).onCallsReceived(callList.calls);
            }
            else if (message instanceof DeliveryStatusMessage)
            {
                MessageDispatcher.getMessageBox(owner).applyStatusUpdate((DeliveryStatusMessage) message);
            }
            else if (message instanceof TextMessage)
            {
                MessageDispatcher.getMessageBox(owner).addOutgoing((TextMessage) message);
            }
            else if (message instanceof ContactMessage)
            {
                // A single ContactMessage is wrapped in a one-element array to reuse the bulk import
                // path.
                MessageDispatcher.getContactManager(owner).importContacts(new ContactMessage[]{(ContactMessage)message});
            }
            else if (message instanceof ContactsMessage)
            {
                MessageDispatcher.getContactManager(owner).importContacts(((ContactsMessage) message).items);
            }
            else if (message instanceof ProfilesMessage)
            {
                MessageDispatcher.getContactManager(owner).saveProfiles(((ProfilesMessage) message).contacts);
            }
            else if (message instanceof PropertyStore)
            {
                MessageDispatcher.getContactManager(owner).applySettings((PropertyStore) message);
            }
            else if (message instanceof MessageList)
            {
                MessageDispatcher.getMessageBox(owner).loadMessages((MessageList) message);
            }
            else if (message instanceof ServerRequest)
            {
                final ServerRequest serverRequest = (ServerRequest) message;
                for (int i = 0, l = serverRequest.entries.size(); i < l; ++i)
                {
                    final ServerRequestEntry entry = (ServerRequestEntry) serverRequest.entries.elementAt(i);
                    // Only entries of type 7 act and all other entries are skipped; every type-7
                    // entry uses the same request-level requestId, so several such entries all
                    // update the same outbound request.
                    switch (entry.type)
                    {
                        case 7:
                        {
                            final long requestId = serverRequest.requestId;
                            // "amount" feeds cost and "parts" feeds smsCount. A missing or
                            // non-numeric value throws NumberFormatException, which fails the
                            // latch.
                            final int cost = Integer.parseInt((String) entry.params.get("amount"));
                            final int smsCount = Integer.parseInt((String) entry.params.get("parts"));
                            MessageDispatcher.getMessageBox(owner).updateOutboundStatus(requestId, cost, smsCount);
                            break;
                        }
                    }
                }
            }
            else if (message instanceof CallbackMessage)
            {
                // These two message kinds go to static prepaid handlers rather than to the
                // dispatcher's components.
                PrepaidCallHistoryManager.handlePrepaidResult((CallbackMessage) message);
            } else if (message instanceof CallStatusMessage) {
            	Bootstrap.getPrepaidCallHistory().saveCall((CallStatusMessage) message);
            }
            // Reached only if the chosen handler returned normally, so the dispatcher's await
            // returns true and it goes on to remove the stored message.
            this.latch.signal();
        }
        catch (final Throwable t)
        {
            // Every throwable, Errors included, is caught so the latch is always released; failure
            // is set before the latch fails, so it is already stored when the waiting dispatcher
            // reads it.
            this.failure = t;
            this.latch.fail();
        }
    }

    /**
     * Access the latch.
     * @param task the task
     * @return the latch
     */
    public static Monitor getLatch(final InboundMessageTask task)
    {
        // The dispatcher uses this right after runOnUi to block until run finishes.
        return task.latch;
    }

    /**
     * Access the failure.
     * @param task the task
     * @return the failure or null
     */
    public static Throwable getFailure(final InboundMessageTask task)
    {
        return task.failure;
    }
}
