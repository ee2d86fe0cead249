/*
 * These tests run in the app started by StartTest.startApp and use its chat manager, record store
 * and screens. The first test narrows the chat manager's filter to a number with no messages,
 * rebuilds the list view on the display thread, and checks that the list's Buzz and SendSMS
 * commands are disabled. The second test installs a ServiceSession whose outbox keeps what is
 * sent, deletes the user's own saved message, and checks the status frame that the delete queues.
 * The third test binds one row view to two messages in turn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The message list's row commands and the status the list sends for the user's own texts, in the
 * app started by StartTest.
 */
public class MessageListTest {

    @Test
    public void anEmptyListOffersNeitherBuzzNorSms() throws Exception {
        StartTest.startApp();
        // The list is the screen that the screen manager keeps under the id "4".
        final MessageListScreen list = (MessageListScreen) Bootstrap.getScreenManager().getScreen("4");
        // MessagesTest.onUi runs the step on the display thread, waits up to 10 seconds for it,
        // and rethrows any failure as an AssertionError.
        MessagesTest.onUi(new MessagesTest.UiStep() {
            public void run() {
                Bootstrap.getChatManager().setFilter("447700900000");
                list.resetView();
            }
        });
        try {
            assertFalse(list.getCommand("Buzz").enabled);
            assertFalse(list.getCommand("SendSMS").enabled);
        } finally {
            // The filter is cleared even when an assertion fails, so later tests in the same app
            // see every message again.
            Bootstrap.getChatManager().setFilter(null);
        }
    }

    @Test
    public void deletingAnOwnTextSendsItsId() throws Exception {
        StartTest.startApp();
        MessageCodec codec = MessageCodec.getDefault();
        MessageStore outbox = new MessageStore(Bootstrap.getRecordStore(), codec);
        // The session is never started, so what it sends stays in the outbox for the test to read.
        Bootstrap.setSession(new ServiceSession(1, 1000, 1000, new MessageFragmenter(32 * 1024, codec),
            codec, outbox, null, null));
        try {
            CallRecord sent = ScreenManager.createMessage("447700900666", "mine", null, null);
            MessageBox box = Bootstrap.getChatManager();
            box.saveMessage(sent, true);
            box.deleteMessage(sent);
            ProtocolMessage[] queued = outbox.loadAll();
            // The last entry from loadAll is taken as the status that the delete queued.
            UpdateStatusMessage status = (UpdateStatusMessage) queued[queued.length - 1];
            assertEquals(2, status.type);
            assertFalse(status.acknowledged);
            assertEquals(sent.entry.id, status.corrId);
            // After the delete, the record store has no record for the message.
            assertNull(Bootstrap.getRecordStore().getRecord(sent));
        } finally {
            // The session is removed so that other tests again run without one.
            Bootstrap.setSession(null);
        }
    }

    /** A row bound again to a text without attachments or cost keeps neither from the text before. */
    @Test
    public void aRowBoundAgainShowsNoIconOrCostOfTheTextBefore() throws Exception {
        StartTest.startApp();
        Attachment photo = new Attachment();
        photo.name = "p.png";
        CallRecord sms = ScreenManager.createMessage("447700900777", "photo", new Attachment[] {photo}, null);
        sms.setSentAsSms(true); // sent as SMS, so its cost shows
        CallRecord plain = ScreenManager.createMessage("447700900777", "plain", null, null);
        MessageRowView row = new MessageRowView(Bootstrap.getContactManager());
        // The line is fetched once before both binds, so the later asserts check the same child
        // components after the rebind.
        CompositeComponent line = (CompositeComponent) row.childAt(1);
        row.bindMessage(sms);
        assertNotNull(((ImageItem) line.childAt(4)).image);
        assertFalse("".equals(((TextLabel) line.childAt(1)).resolveText()));
        row.bindMessage(plain);
        // Binding the plain text must clear the earlier photo icon to null and the cost label to
        // an empty string.
        assertNull(((ImageItem) line.childAt(4)).image);
        assertEquals("", ((TextLabel) line.childAt(1)).resolveText());
    }
}
