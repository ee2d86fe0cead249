/*
 * Static helpers for placing calls from the call history and reporting them. A shared map from
 * real numbers to forward numbers is filled from call records, and showCallMenu reads it to offer
 * a forward-call option. The other methods start calls and report them as CallEvent objects or
 * server requests.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class CallHistoryHelper {

    /**
     * Keyed by real number, with the destination's number as the value; CallLogController clears
     * and refills it whenever it reloads history.
     */
    private static Hashtable forwardNumbers = new Hashtable();

    public static void clearForwards() {
        forwardNumbers.clear();
    }

    public static void rememberForward(ForwardEntry dest) {
        // Only type-0 destinations with both numbers set are remembered; a later record for the
        // same real number overwrites the earlier one.
        if (dest.getType() != 0 || dest.getRealNumber() == null || dest.getForwardNumber() == null) return;
        forwardNumbers.put(dest.getRealNumber(), dest.getForwardNumber());
    }

    public static void showCallMenu(final String realNumber, boolean allowText) {
        ContactManager contactDb = Bootstrap.getContactManager();
        final ProfileItem contact = contactDb.findContact(realNumber);
        // A known contact who prefers or only accepts text skips the menu; screen 9 opens with a
        // new, empty message to the contact's real number.
        if (contact != null && allowText && contact.isHidden()) {
            CallRecord msg = ScreenManager.createMessage(contact.getTitle(), null, null, null);
            Bootstrap.getScreenManager().navigateWith("9", msg);
            return;
        }
        final String forward = (String) forwardNumbers.get(realNumber);
        final boolean hasForward = (forward != null);

        TimedRequest menu = new TimedRequest();
        menu.setMenuId("CallText");
        if (allowText) {
            ((CompositeComponent) menu.addLocalizedButton("SendMsg")).childAt(0).scrollIntoView();
        }
        menu.addCommand("CallWithCredits");
        if (hasForward) {
            ((CompositeComponent) menu.addTextButton("CallUsingFwd", LocalizedText.ofKeyWithArgs("CallLocalPrompt.Fwd", new Object[]{forward}), null)).childAt(0).scrollIntoView();
        }
        menu.addCommand("CallUsingOperator");
        menu.addCommand("Back");
        menu.setTitle("CallLocalTitle");

        // A number with no matching contact gets an empty name in the prompt.
        LocalizedText l = LocalizedText.ofKeyWithArgs("CallLocalPrompt", new Object[]{contact == null ? "" : contact.getLabel(), realNumber});
        menu.setMessage(l);

        // The dialog is shown with a timeout of -2, the same value ScreenManager's error helpers
        // use.
        menu.start(-2, new DialogListener() {

            public final void onDialogResult(String command, Object item) {
                // Commands are compared by reference to the same literals added above; Back and
                // any other command do nothing.
                if (command == "CallWithCredits") {
                    Vector numbers = new Vector();
                    numbers.addElement(realNumber);
                    Bootstrap.sendCallback(numbers);
                } else if (command == "SendMsg") {
                    CallRecord msg = ScreenManager.createMessage(realNumber, null, null, null);
                    Bootstrap.getScreenManager().navigateWith("9", msg);
                } else if (command == "CallUsingOperator") {
                    Bootstrap.runTask(new CallRequestTask("direct-call", realNumber, true));
                } else if (command == "CallUsingFwd") {
                    CallHistoryHelper.callFree(forward, false);
                }
            }
        }, null, null);
    }

    public static void callFree(final String number, boolean usingCredits) {
        Bootstrap.runTask(new CallRequestTask("free-call", number, false));
        // Direction 1 is recorded for credit calls and 4 otherwise, so the forward option in
        // showCallMenu records 4.
        byte direction = usingCredits ? (byte) 1 : (byte) 4;
        recordCall(number, direction);
    }

    public static void recordCall(String number, final byte dir) {
        DialEventMessage event = new DialEventMessage();
        event.status = dir;
        event.value = number;
        Bootstrap.sendMessage(event);
    }

    /**
     * Shows screen 2 with the contact as data, then sends a request of kind 4 that carries the
     * name and realNumber.
     */
    public static void requestLocalNumber(ProfileItem contact) {
        Bootstrap.getScreenManager().navigateWith("2", contact);
        Hashtable params = new Hashtable();
        params.put("name", contact.getLabel());
        params.put("realNumber", contact.getTitle());
        ServerRequest request = new ServerRequest();
        request.add(4, params);
        Bootstrap.sendRequest(request);
    }
}
