package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;
import java.util.Set;

import javax.microedition.media.MediaException;

import org.junit.Test;

/**
 * Messages and attachments through the app's own screens and message box, in the app started by
 * StartTest (not registered, so it has no session and drops what is sent, except where a test
 * gives it the program's session object, unstarted, whose outbox keeps what is sent).
 */
public class MessagesTest {

    interface UiStep {
        void run() throws Exception;
    }

    /** Runs the step on the display thread, as key and menu events would. */
    static void onUi(final UiStep step) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final Monitor done = new Monitor();
        Bootstrap.runOnUi(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                done.signal();
            }
        });
        done.await(10000);
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static CallRecord composeTo(String number, String text) throws Exception {
        ScreenManager sm = StartTest.startApp();
        ProfileItem contact = new ProfileItem();
        contact.setLabel("Bob");
        contact.setTitle(number);
        Bootstrap.getContactManager().saveContact(contact);
        CallRecord message = ScreenManager.createMessage(number, text, null, null);
        sm.navigateWith("9", message);
        return message;
    }

    @Test
    public void sendKeepsTheMessageAndItsStatusComesToTheListedRow() throws Exception {
        final CallRecord message = composeTo("447700900333", "hello");
        final MessageInputScreen screen = (MessageInputScreen) Bootstrap.getScreenManager().getScreen("9");
        MessageCodec codec = MessageCodec.getDefault();
        MessageStore outbox = new MessageStore(Bootstrap.getRecordStore(), codec);
        Bootstrap.setSession(new ServiceSession(1, 3000, 30000, new MessageFragmenter(32 * 1024, codec),
            codec, outbox, new ChatMessageStore(Bootstrap.getRecordStore(), codec), null));
        try {
            onUi(new UiStep() {
                public void run() {
                    screen.onAction("Send");
                }
            });
        } finally {
            Bootstrap.setSession(null);
        }
        assertEquals("hello", ((TextMessage) outbox.remove(message.entry.id)).text);
        MessageBox box = Bootstrap.getChatManager();
        assertTrue(box.messages.contains(message));
        assertEquals(1, message.status);
        assertEquals("hello", message.getText());

        DeliveryStatusMessage delivered = new DeliveryStatusMessage();
        delivered.corrId = message.entry.id;
        delivered.value = 3;
        box.applyStatusUpdate(delivered);
        assertEquals(3, message.status);

        box.updateOutboundStatus(message.entry.id, 2, 1);
        CallRecord stored = (CallRecord) Bootstrap.getRecordStore().getRecord(new CallRecord(true, message.entry.id));
        assertEquals(1, stored.smsCount);
        assertEquals(2, stored.cost);
        assertEquals(3, stored.status);
    }

    /** A link section (hidden address, shown text) is measured char by char when text is cut. */
    @Test
    public void textAfterALinkIsCutWhereItsOwnWidthRunsOut() throws Exception {
        StartTest.startApp();
        javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getDefaultFont();
        String link = "\u0002url\u0004iii\u0004";
        int width = font.stringWidth("...") + 3 * font.charWidth('i') + font.charWidth('W') + 1;
        assertEquals(link + "W...", TextWrap.ellipsize(link + "WWW", font, width, false));
        assertEquals(link + "W...", TextFormat.truncate(link + "WWW", font, width, false));
    }

    @Test
    public void contactCardReadsBackAsTheContact() {
        ProfileItem contact = new ProfileItem();
        contact.setLabel("Carol Smith");
        contact.setTitle("447700900444");
        contact.setSubtitle("carol@example.com");
        CallRecord card = VCardCodec.buildVCard(contact);
        assertTrue(card.isContactCard());
        ProfileItem read = VCardCodec.parseVCard(card);
        assertEquals("Carol Smith", read.getLabel());
        assertEquals("447700900444", read.getTitle());
        assertEquals("carol@example.com", read.getSubtitle());
    }

    @Test
    public void returningFromTheFileScreenKeepsTheMessageAndASixthAttachmentIsRefused() throws Exception {
        final CallRecord message = composeTo("447700900555", "pictures");
        final ScreenManager sm = Bootstrap.getScreenManager();
        final MessageInputScreen screen = (MessageInputScreen) sm.getScreen("9");
        onUi(new UiStep() {
            public void run() {
                for (int i = 0; i < 6; i++) {
                    Attachment photo = new Attachment();
                    photo.name = "p" + i + ".png";
                    photo.size = 10;
                    screen.addAttachment(photo);
                    if (sm.mainView.getContent() != screen) {
                        // the refusal's alert
                        ((SplitPanel) sm.mainView.getContent()).onAction("OK");
                    }
                }
                sm.navigate("29");
                sm.navigate("9");
                screen.onAction("Send");
            }
        });
        assertEquals("pictures", message.getText());
        assertEquals(5, message.getAttachments().length);
        assertSame(message, Bootstrap.getChatManager().messages.elementAt(0));
    }

    static byte[] png(int width, int height) throws Exception {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, width, height);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", bytes);
        return bytes.toByteArray();
    }

    /** The top row of the view's painted content, as ARGB. */
    static int topPixel(Object view, int width, int height) {
        javax.microedition.lcdui.Image buffer = javax.microedition.lcdui.Image.createImage(width, height);
        GraphicsContext g = new GraphicsContext(buffer.getGraphics());
        if (view instanceof ImageScreen) {
            ((ImageScreen) view).paintContent(g);
        } else {
            ((ImageCanvas) view).paintContent(g);
        }
        int[] pixel = new int[1];
        buffer.getRGB(pixel, 0, 1, width / 2, 0, 1, 1);
        return pixel[0] & 0xffffff;
    }

    /** A photo as wide as the view and half as tall keeps its shape in the photo viewers: white above it. */
    @Test
    public void photoAsWideAsTheViewKeepsItsShape() throws Exception {
        StartTest.startApp();
        Attachment photo = new Attachment();
        photo.name = "wide.png";
        photo.type = 1;
        ImageScreen screen = new ImageScreen();
        screen.decodeImage(photo, png(screen.getWidth(), screen.getHeight() / 2));
        assertEquals(0xffffff, topPixel(screen, screen.getWidth(), screen.getHeight()));
        ImageCanvas canvas = new ImageCanvas();
        canvas.showImage(photo, png(canvas.getWidth(), canvas.getHeight() / 2));
        assertEquals(0xffffff, topPixel(canvas, canvas.getWidth(), canvas.getHeight()));
    }

    /** Clearing the list runs behind the wait screen, then the list is current again without the message. */
    @Test
    public void clearingTheListRunsBehindTheWaitScreenAndBringsTheListBack() throws Exception {
        final CallRecord message = composeTo("447700900666", "to clear");
        final ScreenManager sm = Bootstrap.getScreenManager();
        final MessageInputScreen screen = (MessageInputScreen) sm.getScreen("9");
        final MessageListScreen list = (MessageListScreen) sm.getScreen("4");
        onUi(new UiStep() {
            public void run() {
                screen.onAction("Send");
                sm.navigate("4");
                list.onAction("DeleteAllOK");
            }
        });
        MessageBox box = Bootstrap.getChatManager();
        for (int i = 0; i < 100 && box.messages.contains(message); i++) {
            Thread.sleep(50);
        }
        onUi(new UiStep() {
            public void run() {
            }
        });
        for (int i = 0; i < 100 && sm.display.getCurrent() != sm.mainView; i++) {
            Thread.sleep(50);
        }
        assertFalse(box.messages.contains(message));
        assertSame(sm.mainView, sm.display.getCurrent());
        assertSame(list, sm.mainView.getContent());
    }

    /** A snapshot the camera fails to take closes the camera; the alert brings the form back. */
    @Test
    public void aFailedSnapshotClosesTheCamera() throws Exception {
        composeTo("447700900888", "photo");
        final ScreenManager sm = Bootstrap.getScreenManager();
        final MessageInputScreen screen = (MessageInputScreen) sm.getScreen("9");
        final VideoPlayer camera = Bootstrap.createCamera().open(new MenuBarCanvas() {
            public void paintContent(GraphicsContext g) {
            }
        }, Bootstrap.getCameraDevice());
        SettingsRecord prefs = Bootstrap.getPreferences();
        String resolution = prefs.photoResolution;
        prefs.photoResolution = "width=0"; // a size the camera cannot take
        try {
            onUi(new UiStep() {
                public void run() {
                    screen.attachPhoto(camera);
                    for (int i = 0; i < 2 && sm.mainView.getContent() != screen; i++) {
                        // the alert, and the error log's alert
                        ((SplitPanel) sm.mainView.getContent()).onAction("OK");
                    }
                }
            });
        } finally {
            prefs.photoResolution = resolution;
        }
        assertSame(screen, sm.mainView.getContent());
        try {
            camera.captureSnapshot(resolution);
            fail("the camera is still open");
        } catch (MediaException expected) {
        }
    }

    /** An alert with a timeout, answered before it, leaves no timer thread behind. */
    @Test
    public void anAnsweredTimedAlertLeavesNoTimerThread() throws Exception {
        final ScreenManager sm = StartTest.startApp();
        Set before = Thread.getAllStackTraces().keySet();
        onUi(new UiStep() {
            public void run() {
                ScreenManager.showAlert("Error", LocalizedText.ofKey("Error.NoSnapshots"), 60000, null);
                ((SplitPanel) sm.mainView.getContent()).onAction("OK");
            }
        });
        for (int i = 0; i < 100 && newTimerThreads(before) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, newTimerThreads(before));
    }

    static int newTimerThreads(Set before) {
        int count = 0;
        for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
            Thread thread = (Thread) i.next();
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }
}
