/*
 * Keeps a static map from a history entry's real number to its forward number and uses it when the
 * user picks a number to call. callNumber either jumps to the message screen or shows a dialog of
 * call choices, then routes the chosen command to a callback request, the message screen, an
 * operator call task or freeCall with the stored alternative. freeCall runs a free-call task and
 * reports it through dialEvent, which sends a DialEventTask. CallHistoryManager clears and refills
 * the map whenever it reloads or saves entries, so lookups see the current history.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** A facility to hide implementation details of spawning of call presentation
 * screen. 
 *
 */
public final class CallDispatcher {
    /** Map: real number -> name of the alternative number */
    private static Hashtable altNumbers = new Hashtable();

    /**
     * CallHistoryManager.reload calls this before re-adding every stored entry, so numbers from
     * records that are gone do not stay in the map.
     */
    public static void clearAltNumbers() {
        altNumbers.clear();
    }
    
    /**
     * Only type 0 entries with both numbers set are kept, which also keeps nulls out of the
     * Hashtable, where put would throw; a later entry with the same real number replaces the
     * earlier forward number.
     */
    public static void rememberAltNumber(ForwardEntry item) {
        if (item.getType() != 0) return;
        if (item.getRealNumber() == null || item.getForwardNumber() == null) return;
        altNumbers.put(item.getRealNumber(), item.getForwardNumber());
    }

    /**
     * A known hidden contact with askForCall set goes straight to screen "9" with no dialog.
     * Otherwise "SendMsg" is offered only when askForCall is set, and "CallUsingTalki" only when
     * an alternative number is stored. A command matching none of the four branches, such as
     * "Back", does nothing.
     */
    public static void callNumber(String number, boolean askForCall) {
        ContactManager book = Bootstrap.getContactManager();
        ProfileItem contact = book.findContact(number);

        if (contact != null && askForCall && contact.isHidden()) {
            CallRecord msgRec = ScreenManager.createMessage(
                    number, null, null, null);
            Bootstrap.getScreenManager().navigateWith("9", msgRec);
            return;
        }
       
	// The lookup uses the exact number string, so a number written differently from the stored
	// real number finds no alternative.
	String altNumber = (String) altNumbers.get(number);
        boolean haveAlternative = altNumber != null;
	TimedFetcher dialog = new TimedFetcher();
	dialog.setScreenId("CallText");
        if (askForCall) {
	    ((CompositeComponent) dialog.addCommand("SendMsg")).childAt(0).scrollIntoView();
        }
	dialog.addCommand("CallWithCredits");
	
	if (haveAlternative) {
	    ((CompositeComponent) dialog.addTextButton("CallUsingTalki", LocalizedText.ofKeyWithArgs("CallLocalPrompt.Fwd", 
                new Object[] { altNumber }), null)).childAt(0).scrollIntoView();
	}
        dialog.addCommand("CallUsingOperator");
	dialog.addCommand("Back");
	dialog.name = "CallLocalTitle";
	dialog.setMessage(LocalizedText.ofKeyWithArgs("CallLocalPrompt", 
		new Object[] { contact == null ? "" : contact.getLabel(), number }));
	String command = dialog.fetchWithTimeout(-2);

	if (command == "CallWithCredits") {
	    Vector numbers = new Vector();
	    numbers.addElement(number);
	    Bootstrap.sendCallback(numbers);
            return;
	}

        if (command == "SendMsg") {
	    CallRecord msgRec = ScreenManager.createMessage(
                    number, null, null, null);
	    Bootstrap.getScreenManager().navigateWith("9", msgRec);
            return;
	}

        if (command == "CallUsingOperator") {
	    Bootstrap.runTask(
                new CallRequestTask("direct-call", number, true));
            return;
	}

	// The alternative number is dialled with explicit false, so the dial event carries code 4.
	if (command == "CallUsingTalki") {
	    freeCall(altNumber, false);
	    return;
	}
    }

    /**
     * explicit picks the dial event code: true gives 1, as from an accepted incoming call, and
     * false gives 4, as from the call dialog.
     */
    public static void freeCall(String number, boolean explicit) {
	CallRequestTask task = new CallRequestTask(
                "free-call", number, false);
	Bootstrap.runTask(task);
	byte code = !explicit
                ? (byte) 4
                : (byte) 1;
	dialEvent(number, code);
    }

    public static void dialEvent(String number, byte callCode) {
        DialEventTask task = new DialEventTask("Dial event",
                1);
        task.setCode(callCode);
        task.setNumber(number);
        Bootstrap.runTask(task);
    }

    // ------------- contacts ------------- //
    public static void requestLocalNumber(ProfileItem contact) {
	// Shows the contact on screen "2" before the request is sent.
	Bootstrap.getScreenManager().navigateWith("2", contact);
        Hashtable params = new Hashtable();
        params.put("name", contact.getLabel());
        params.put("realNumber", contact.getTitle());
	ServerRequest request = new ServerRequest();
	request.add(4, params);
	Bootstrap.sendMessage(request);
    }
}
