package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The message list's row commands and the status the list sends for the user's own texts, in the
 * app started by StartTest.
 */
public class MessageListTest {

    @Test
    public void anEmptyListOffersNeitherBuzzNorSms() throws Exception {
        StartTest.startApp();
        final MessageListScreen list = (MessageListScreen) Bootstrap.getScreenManager().getScreen("4");
        MessagesTest.onUi(new MessagesTest.UiStep() {
            public void run() {
                Bootstrap.getChatManager().setFilter("447700900000");
                list.refresh2();
            }
        });
        try {
            assertFalse(list.createCommand("Buzz").selected);
            assertFalse(list.createCommand("SendSMS").selected);
        } finally {
            Bootstrap.getChatManager().setFilter(null);
        }
    }

    @Test
    public void deletingAnOwnTextSendsItsId() throws Exception {
        StartTest.startApp();
        MessageCodec codec = MessageCodec.getDefault();
        MessageStore outbox = new MessageStore(Bootstrap.getRecordStore(), codec);
        Bootstrap.setMessageSender(new MessageSender3(1, 1000, 1000, new MessageFragmenter(32 * 1024, codec),
            codec, outbox, null, null));
        try {
            CallRecord sent = ScreenManager.createMessage("447700900666", "mine", null, null);
            MessageBox box = Bootstrap.getChatManager();
            box.saveMessage(sent, true);
            box.deleteMessage(sent);
            Message2[] queued = outbox.loadAll();
            DeliveryRecord status = (DeliveryRecord) queued[queued.length - 1];
            assertEquals(2, status.type);
            assertFalse(status.acknowledged);
            assertEquals(sent.entry.id, status.corrId);
        } finally {
            Bootstrap.setMessageSender(null);
        }
    }
}
