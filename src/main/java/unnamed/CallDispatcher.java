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

    public static void clearAltNumbers() {
        altNumbers.clear();
    }
    
    /**
     * Only kind 0 items that have both a real number and a name are remembered. A later item for
     * the same number overwrites the earlier one.
     */
    public static void rememberAltNumber(CallItem item) {
        if (item.getKind() != 0) return;
        if (item.getRealNumber() == null || item.getName() == null) return;
        altNumbers.put(item.getRealNumber(), item.getName());
    }

    /**
     * When askForCall is set and the contact is known and registered or online, no prompt is shown
     * and the messaging screen opens directly.
     */
    public static void callNumber(String number, boolean askForCall) {
        ContactBook book = App.getContactBook();
        Contact contact = book.findByNumber(number);

        if (contact != null && askForCall && (contact.isRegistered() || contact.isOnline())) {
            MessageRecord msgRec = Messaging.createRecord(
                    contact.getNumber(), null, null, null);
            App.getMessaging().show("9", msgRec);
            return;
        }
       
	// When an alternative exists, the CallUsingTalki option is offered with the alternative's name
	// in its label.
	String altNumber = (String) altNumbers.get(number);
        boolean haveAlternative = altNumber != null;
	TimedFetcher f = new TimedFetcher();
	f.setStyleClass("CallText");
        // SendMsg is offered only when askForCall is set.
        if (askForCall) {
            f.addCommand("SendMsg");
	    f.getCommand("SendMsg").setDefault();
        }
	f.addCommand("CallWithCredits");
	
	if (haveAlternative) {
	    f.addLabeledCommand("CallUsingTalki", Strings.format("CallLocalPrompt.Fwd", 
                new Object[] { altNumber }));
	    f.getCommand("CallUsingTalki").setDefault();
	}
        f.addCommand("CallUsingOperator");
	f.addCommand("Back");
	f.name = Strings.get("CallLocalTitle");
	f.setMessage(Strings.format("CallLocalPrompt", 
		new Object[] { contact == null ? "" : contact.getName(), number }));
	// Any command not handled below, such as Back, returns without doing anything.
	String command = f.fetchWithTimeout(-2);

	if (command == "CallWithCredits") {
	    Vector numbers = new Vector();
	    numbers.addElement(number);
	    App.callNumbers(numbers);
            return;
	}

        if (command == "SendMsg") {
	    MessageRecord msgRec = Messaging.createRecord(
                    contact.getNumber(), null, null, null);
	    App.getMessaging().show("9", msgRec);
            return;
	}

        if (command == "CallUsingOperator") {
	    App.execute(
                new ServerRequest("direct-call", number, true));
            return;
	}

	if (command == "CallUsingTalki") {
	    // The free call goes to the remembered alternative and counts as non-explicit, so dial
	    // code 4 is sent.
	    freeCall(altNumber, false);
	    return;
	}
    }

    public static void freeCall(String number, boolean explicit) {
	ServerRequest r = new ServerRequest(
                "free-call", number, false);
	App.execute(r);
	// Explicit calls report code 1, others code 4.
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
        App.execute(task);
    }

    // ------------- contacts ------------- //
    public static void sendContactUpdate(Contact contact) {
	// Shows the contact on screen "2" before the update request is sent.
	App.getMessaging().show("2", contact);
        Hashtable params = new Hashtable();
        params.put("name", contact.getName());
        params.put("realNumber", contact.getNumber());
	Request r = new Request();
	r.set(4, params);
	App.send(r);
    }
}
