/*
 * Drives the app that StartTest.startApp starts through its contact list "11", contact detail
 * "12", forward list "2", call history "3" and compose screen "9", running each UI action inside
 * MessagesTest.onUi. The helpers set private text fields by reflection, remove stored contacts by
 * number and read the number a compose screen was opened for. Each test first clears the numbers
 * or history it uses, so records left by an earlier run cannot change the counts and lookups it
 * asserts. Results are checked through the managers that Bootstrap returns and through what
 * sm.mainView shows after each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Contacts ("11", "12"), forward numbers ("2") and call history ("3") through the app's own screens
 * and managers, in the app started by StartTest (not registered, so it has no session: what is
 * sent is dropped).
 */
public class ContactsCallsTest {

    /** Types into a private text field of the shown form, as its editor would. */
    static void type(Object screen, String field, String text) throws Exception {
        // getDeclaredField searches only the screen's own class, so the field must be declared
        // there and not inherited; setAccessible lets the test write a private field.
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        ((TextBoxScreen) f.get(screen)).text = text;
    }

    /**
     * The probe carries only the number in its title, so removeRecord gets nothing but the number
     * to match on.
     */
    static void forget(String number) throws Exception {
        ProfileItem probe = new ProfileItem();
        probe.setTitle(number);
        Bootstrap.getRecordStore().removeRecord(probe);
    }

    /** Fills "12" for a new contact and saves; returns the screen shown afterwards. */
    static UIElement create(final String name, final String number) throws Exception {
        final ScreenManager sm = Bootstrap.getScreenManager();
        // The instance held under "12" is fetched before the UI step so that the step types into
        // the same screen that navigateWith shows.
        final ContactDetailScreen detail = (ContactDetailScreen) sm.getScreen("12");
        MessagesTest.onUi(new MessagesTest.UiStep() {
            public void run() throws Exception {
                sm.navigate("11");
                // A fresh ProfileItem opens the detail screen for a new contact rather than for
                // editing an existing one.
                sm.navigateWith("12", new ProfileItem());
                type(detail, "nameField", name);
                type(detail, "mobileField", number);
                // Save runs in the same UI step, so once onUi returns, mainView shows its outcome:
                // the list, or a TimedRequest when the number is already taken.
                detail.onAction("Save");
            }
        });
        return sm.mainView.getContent();
    }

    @Test
    public void contactsAreSavedListedAndDeletedAfterTheConfirm() throws Exception {
        final ScreenManager sm = StartTest.startApp();
        forget("447700900601");
        forget("447700900602");
        create("Yara Test", "447700900601");
        create("Xavi Test", "447700900602");
        final ContactListScreen list = (ContactListScreen) sm.getScreen("11");
        ItemCollection rows = list.getModel();
        // x and y receive the row indexes of the two names and stay -1 when a name is missing.
        int x = -1, y = -1;
        for (int i = 0; i < rows.size(); i++) {
            String label = ((ProfileItem) rows.elementAt(i)).getLabel();
            if ("Xavi Test".equals(label)) x = i;
            if ("Yara Test".equals(label)) y = i;
        }
        // Xavi was saved after Yara and must still be listed first, so the order is not the order
        // of saving; both rows must also exist.
        assertTrue(x != -1 && x < y);

        final int row = y;
        MessagesTest.onUi(new MessagesTest.UiStep() {
            public void run() {
                sm.navigate("11");
                list.selectRow(row);
                // Delete alone removes nothing; the SplitPanel shown next must be answered with
                // OK.
                list.onAction("Delete");
                ((SplitPanel) sm.mainView.getContent()).onAction("OK");
            }
        });
        // After the confirm the same list is shown again, only the selected contact is gone and
        // the other contact remains.
        assertSame(list, sm.mainView.getContent());
        assertNull(Bootstrap.getContactManager().findContact("447700900601"));
        assertNotNull(Bootstrap.getContactManager().findContact("447700900602"));
    }

    /**
     * A list's search header replaced while it has the focus leaves the focus; taking the matcher
     * away takes Search and ClearFilter off the menu (on the select screen's menu, restored after).
     */
    @Test
    public void replacingOrRemovingTheSearchHeaderLeavesNoStaleFocusOrCommands() throws Exception {
        StartTest.startApp();
        final FilterableList list = new FilterableList();
        final ItemFilter matcher = new ItemFilter() {
            public boolean matches(String id, Object value) {
                return true;
            }
        };
        // Arrays let the anonymous step hand values back; the finally block uses them to restore
        // the shared menu's enabled states even when an assertion fails.
        final ListItem[] commands = new ListItem[2];
        final boolean[] shown = new boolean[2];
        MessagesTest.onUi(new MessagesTest.UiStep() {
            public void run() {
                CommandMenu menu = CommandMenu.getMenu("SelectContactListScreen");
                commands[0] = menu.findCommand("Search");
                commands[1] = menu.findCommand("ClearFilter");
                shown[0] = commands[0].enabled;
                shown[1] = commands[1].enabled;
                list.setScreenId("SelectContactListScreen");
            }
        });
        try {
            MessagesTest.onUi(new MessagesTest.UiStep() {
                public void run() {
                    list.setMatcher(matcher);
                    UIElement header = list.searchBox;
                    // With null as the current element, switchSelection only selects, from the
                    // root down to the header.
                    UIElement.switchSelection(null, header);
                    assertSame(header, list.getSelected());
                    // Setting the same matcher again replaces the header, and the old header must
                    // no longer be what the list reports as selected.
                    list.setMatcher(matcher);
                    assertNotSame(header, list.getSelected());
                    list.setMatcher(null);
                    assertFalse(list.searchCommand.enabled);
                    assertFalse(list.clearCommand.enabled);
                }
            });
        } finally {
            commands[0].enabled = shown[0];
            commands[1].enabled = shown[1];
        }
    }

    /** A contact is deleted without a failure before the phone book has been loaded. */
    @Test
    public void aContactIsDeletedBeforeThePhoneBookIsLoaded() throws Exception {
        StartTest.startApp();
        forget("447700900604");
        // A new ContactManager on the shared record store has not loaded the phone book, which is
        // the case under test.
        ContactManager contacts = new ContactManager(Bootstrap.getRecordStore());
        ProfileItem contact = new ProfileItem();
        contact.setLabel("Una Test");
        contact.setTitle("447700900604");
        contacts.saveContact(contact);
        contacts.deleteContact(contact);
        assertNull(contacts.findContact("447700900604"));
    }

    @Test
    public void aTakenNumberIsRefusedButEditingItsOwnContactIsNot() throws Exception {
        final ScreenManager sm = StartTest.startApp();
        forget("447700900603");
        create("Wanda Test", "447700900603");
        UIElement shown = create("Vera Test", "447700900603");
        // Seeing a TimedRequest rather than the list means the second contact with the taken
        // number was refused.
        assertTrue(shown instanceof TimedRequest);
        MessagesTest.onUi(new MessagesTest.UiStep() {
            public void run() throws Exception {
                ((SplitPanel) sm.mainView.getContent()).onAction("OK");
                ContactDetailScreen detail = (ContactDetailScreen) sm.getScreen("12");
                // Editing the contact that already owns the number keeps that number; the changed
                // display name shows the save was accepted.
                sm.navigateWith("12", Bootstrap.getContactManager().findContact("447700900603"));
                type(detail, "nameField", "Wanda Edited");
                detail.onAction("Save");
            }
        });
        assertEquals("Wanda Edited", Bootstrap.getContactManager().getDisplayName("447700900603"));
    }

    /** The message to the number of a call menu's Send message, read from the compose screen "9". */
    static String composedTo() throws Exception {
        Field f = MessageInputScreen.class.getDeclaredField("message");
        f.setAccessible(true);
        // The compose screen "9" must be on top of the stack before its private message field is
        // read.
        assertEquals("9", Bootstrap.getScreenManager().screenStack.peek());
        return ((CallRecord) f.get(Bootstrap.getScreenManager().getScreen("9"))).getName();
    }

    /** Send message in each call menu, for a number that is no contact, composes to that number. */
    @Test
    public void callMenusSendAMessageToANumberWithoutAContact() throws Exception {
        final ScreenManager sm = StartTest.startApp();
        forget("447700900641");
        MessagesTest.onUi(new MessagesTest.UiStep() {
            public void run() {
                CallManager.callNumber("447700900641", true);
                ((TimedRequest) sm.mainView.getContent()).onAction("SendMsg");
            }
        });
        assertEquals("447700900641", composedTo());
        MessagesTest.onUi(new MessagesTest.UiStep() {
            public void run() {
                CallHistoryHelper.showCallMenu("447700900641", true);
                ((TimedRequest) sm.mainView.getContent()).onAction("SendMsg");
            }
        });
        assertEquals("447700900641", composedTo());
        final Throwable[] failure = new Throwable[1];
        // The call runs on its own thread while the test polls up to 100 times at 20 ms, about two
        // seconds, for a TimedFetcher, answers it with SendMsg, then joins for at most 5 seconds;
        // any throwable is stored in failure[0].
        Thread caller = new Thread() {
            public void run() {
                try {
                    CallDispatcher.callNumber("447700900641", true);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        };
        caller.start();
        for (int i = 0; i < 100 && !(sm.mainView.getContent() instanceof TimedFetcher); i++) {
            Thread.sleep(20);
        }
        ((TimedFetcher) sm.mainView.getContent()).onAction("SendMsg");
        caller.join(5000);
        assertNull(failure[0]);
        assertEquals("447700900641", composedTo());
    }

    @Test
    public void forwardNumbersAreListedAndAnUnansweredCallIsMarkedMissed() throws Exception {
        StartTest.startApp();
        ForwardListScreen screen = (ForwardListScreen) Bootstrap.getScreenManager().getScreen("2");
        ForwardCallMessage a = new ForwardCallMessage();
        a.address = "Ann";
        a.content = "447700900611";
        a.label = "0201000200";
        ForwardCallMessage b = new ForwardCallMessage();
        b.address = "Ben";
        b.content = "447700900612";
        b.label = "0201000201";
        CallHistoryController calls = Bootstrap.getCallHistory();
        // The calls arrive as Ben then Ann, yet Ann must be listed first.
        calls.onCallsReceived(new ForwardCallMessage[] {b, a});
        assertEquals(2, screen.getModel().size());
        assertEquals("Ann", ((ForwardEntry) screen.getModel().elementAt(0)).getLabel());

        ForwardEntry incoming = new ForwardEntry();
        incoming.record = b;
        // A Timeout result for Ben's call moves Ben to the first row, still enabled.
        calls.onDialogResult("Timeout", incoming);
        ForwardEntry first = (ForwardEntry) screen.getModel().elementAt(0);
        assertEquals("Ben", first.getLabel());
        assertTrue(first.isEnabled());
    }

    @Test
    public void callStatusIsListedUpdatedDeletedAndCleared() throws Exception {
        StartTest.startApp();
        CallHistoryScreen screen = (CallHistoryScreen) Bootstrap.getScreenManager().getScreen("3");
        PrepaidCallHistoryManager history = Bootstrap.getPrepaidCallHistory();
        // Clearing first removes calls saved by earlier runs so the sizes below are exact.
        history.clearHistory();
        CallStatusMessage call = new CallStatusMessage();
        call.corrId = 901;
        call.entries.addElement("447700900621");
        history.saveCall(call);
        CallStatusMessage other = new CallStatusMessage();
        other.corrId = 902;
        // other is 1000 ms later than call, so it is listed first with record id "902".
        other.timestamp = call.timestamp + 1000;
        history.saveCall(other);
        assertEquals(2, screen.getModel().size());
        assertEquals("902", ((CallStatusItem) screen.getModel().elementAt(0)).getRecordId());

        CallStatusMessage again = new CallStatusMessage();
        again.corrId = 901;
        again.timestamp = call.timestamp;
        again.count = 65;
        // The same corrId and timestamp update the stored call instead of adding one: the size
        // stays 2 and the count 65 shows in row 1.
        history.saveCall(again);
        assertEquals(2, screen.getModel().size());
        assertEquals(65, ((CallStatusItem) screen.getModel().elementAt(1)).data.count);

        // Row 0 is the later call 902; deleting it leaves one row before clearHistory empties the
        // list.
        history.deleteCall((CallStatusItem) screen.getModel().elementAt(0));
        assertEquals(1, screen.getModel().size());
        history.clearHistory();
        assertEquals(0, screen.getModel().size());
    }
}
