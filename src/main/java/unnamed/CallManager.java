/*
 * Static helpers for calls. A map from a contact's real number to its forward number is filled by
 * CallHistoryController from stored entries. callNumber reads that map to decide whether to offer
 * a forward-number call in a dialog of call options. Dial events and requests go to the server
 * through Bootstrap.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CallManager {
    /**
     * Maps real number to forward number; for a duplicate real number, the last entry put wins.
     */
    private static Hashtable fwdNumbers = new Hashtable();

    public static void clearFwdNumbers() {
        fwdNumbers.clear();
    }

    /**
     * Only type-0 entries with both numbers set are cached; any other entry is skipped.
     */
    public static void cacheFwdNumber(ForwardEntry forwardEntry) {
        if (forwardEntry.getType() != 0 || forwardEntry.getRealNumber() == null || forwardEntry.getForwardNumber() == null) {
            return;
        }
        fwdNumbers.put(forwardEntry.getRealNumber(), forwardEntry.getForwardNumber());
    }

    /**
     * When offerMessage is set and the contact is hidden, this opens the message screen instead of
     * offering calls. Otherwise it builds a dialog with SendMsg (when offerMessage),
     * CallWithCredits always, CallUsingFwd when a forward number is cached, CallUsingOperator
     * unless the contact is read-only, and Back.
     */
    public static void callNumber(String number, boolean offerMessage) {
        ContactManager contacts = Bootstrap.getContactManager();
        ProfileItem findContact = contacts.findContact(number);
        if (offerMessage && findContact != null && findContact.isHidden()) {
            Bootstrap.getScreenManager().navigateWith("9", ScreenManager.createMessage(findContact.getTitle(), null, null, null));
            return;
        }
        String fwdNumber = (String) fwdNumbers.get(number);
        boolean hasFwdNumber = fwdNumber != null;
        TimedRequest request = new TimedRequest();
        request.setMenuId("CallText");
        if (offerMessage) {
            request.addCommand("SendMsg");
            ((CompositeComponent) request.getLastChild()).childAt(0).scrollIntoView();
        }
        request.addCommand("CallWithCredits");
        if (hasFwdNumber) {
            request.addCommandWithLabel("CallUsingFwd", LocalizedText.ofKeyWithArgs("CallLocalPrompt.Fwd", new Object[]{fwdNumber}), null);
            ((CompositeComponent) request.getLastChild()).childAt(0).scrollIntoView();
        }
        // A number with no matching contact still gets the operator option.
        if (findContact == null || !findContact.isReadOnly()) {
            request.addCommand("CallUsingOperator");
        }
        request.addCommand("Back");
        request.setTitle("CallLocalTitle");
        // An unknown contact shows an empty name in the prompt.
        request.setMessage(LocalizedText.ofKeyWithArgs("CallLocalPrompt", new Object[]{findContact == null ? "" : findContact.getLabel(), number}));
        // The listener captures the number, contact and forward number. Back matches no branch, so
        // it does nothing.
        request.start(-2, new DialogListener() {
            private final String target;
            private final ProfileItem contact;
            private final String forwardNumber;

            {
                this.target = number;
                this.contact = findContact;
                this.forwardNumber = fwdNumber;
            }

            public final void onDialogResult(String command, Object value) {
                // Commands are compared by identity, so they must be the same string
                // instances as the command names added above.
                if (command == "CallWithCredits") {
                    Vector vector = new Vector();
                    vector.addElement(this.target);
                    Bootstrap.sendCallback(vector);
                } else if (command == "SendMsg") {
                    Bootstrap.getScreenManager().navigateWith("9", ScreenManager.createMessage(this.target, null, null, null));
                } else if (command == "CallUsingOperator") {
                    Bootstrap.runTask(new CallRequestTask("direct-call", this.target, true));
                } else if (command == "CallUsingFwd") {
                    CallManager.freeCall(this.forwardNumber, false);
                }
            }
        }, null, null);
    }

    /**
     * accepted is true when called from the incoming-call confirm and false from callNumber,
     * giving status 1 or 4.
     */
    public static void freeCall(String number, boolean accepted) {
        Bootstrap.runTask(new CallRequestTask("free-call", number, false));
        sendCallEvent(number, accepted ? (byte) 1 : (byte) 4);
    }

    public static void sendCallEvent(String number, byte status) {
        DialEventMessage callEvent = new DialEventMessage();
        callEvent.status = status;
        callEvent.value = number;
        Bootstrap.sendMessage(callEvent);
    }

    /**
     * The request carries the contact's label as name and its title as realNumber.
     */
    public static void requestLocalNumber(ProfileItem contact) {
        Bootstrap.getScreenManager().navigateWith("2", contact);
        Hashtable params = new Hashtable();
        params.put("name", contact.getLabel());
        params.put("realNumber", contact.getTitle());
        ServerRequest request = new ServerRequest();
        request.add(4, params);
        Bootstrap.sendMessage(request);
    }
}
