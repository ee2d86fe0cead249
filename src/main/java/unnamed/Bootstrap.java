/*
 * Sets up the application's services and hands them out to the rest of the program. start reads
 * the stored settings and log history from the record store, applies configuration and language,
 * installs one logger shared by both log facades, builds the managers on the same record store,
 * starts the task executor and opens the first screen. Outgoing messages all funnel through
 * sendMessage into the session once setSession has given one. Work is run in one of three places:
 * the executor through runTask, the display's event thread through runOnUi, or a task's own thread
 * through runInBackground. Optional device APIs are probed by class presence, and shutdown closes
 * the session, executor and stores before leaving.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import com.zalrinor.fcop.FileManager;
import com.zalrinor.fcop.FileManagerImpl;
import com.zalrinor.framework.util.log.AlertLogger;
import com.zalrinor.framework.util.log.ConsoleLogger;
import com.zalrinor.framework.util.log.Logger;
import com.zalrinor.framework.util.log.RMSLogger;
import com.zalrinor.framework.util.log.ServerLogger;

/**
 * Static access to the application's parts. start builds them once, in order, on the MIDlet's
 * worker thread; the rest hands them out and queues work on them.
 */
public final class Bootstrap {
    private static MIDlet midlet;
    private static ScreenManager screenManager;
    private static RecordStoreManager recordStore;
    private static SettingsRecord preferences;
    private static LogHistory logHistory;
    private static ContactManager contacts;
    private static MessageBox chatManager;
    private static CallHistoryController callHistory;
    private static PrepaidCallHistoryManager prepaidCallHistory;
    /**
     * Null until setSession is called; until then sendMessage drops every message.
     */
    private static ServiceSession session;
    private static AsyncTaskExecutor executor;
    /**
     * Only shutdown waits on this lock, and this class never notifies it.
     */
    private static final Object exitLock = new Object();

    /**
     * Each step relies on earlier ones: the record store must exist before settings, the log
     * history and the managers are built from it. Settings must be loaded before their overrides
     * and language are applied. Any exception leaves the remaining fields null and goes to the
     * caller.
     */
    public static void start(MIDlet app) throws Exception {
        midlet = app;
        ConfigManager.init();
        recordStore = new RecordStoreManager();
        preferences = (SettingsRecord) recordStore.getRecord(new SettingsRecord());
        // No stored settings record gives a default one, so later code can read preferences
        // without a null check.
        if (preferences == null) {
            preferences = new SettingsRecord();
        }
        // Properties kept in the settings are applied on top of what ConfigManager.init loaded.
        ConfigManager.loadOverrides(preferences.settings.properties);
        Messages.init(preferences.language);
        CountryCodes.load();
        CommandMenu.loadMenus("/menus.properties");
        logHistory = (LogHistory) recordStore.getRecord(new LogHistory());
        if (logHistory == null) {
            logHistory = new LogHistory();
        }
        // Every log call fans out to all four loggers. The same composite is given to both Log and
        // AppLog below.
        Logger logger = new CompositeLogger(new Logger[] {new ConsoleLogger(), new RMSLogger(),
            new ServerLogger(), new AlertLogger()});
        Log.setLogger(logger);
        AppLog.setLogger(logger);
        screenManager = new ScreenManager(app);
        contacts = new ContactManager(recordStore);
        chatManager = new MessageBox(recordStore);
        callHistory = new CallHistoryController(recordStore);
        prepaidCallHistory = new PrepaidCallHistoryManager(recordStore);
        // runTask works only from here on; before this line executor is null and addTask would
        // throw NullPointerException.
        executor = new AsyncTaskExecutor();
        executor.start();
        screenManager.preloadScreens();
        screenManager.resetNavigation("1");
    }

    public static ScreenManager getScreenManager() {
        return screenManager;
    }

    public static SettingsRecord getPreferences() {
        return preferences;
    }

    public static void saveSettings() {
        // Stores the current preferences object as a record. A WrappedException is only logged, so
        // the caller returns normally whether or not the save worked.
        try {
            recordStore.addRecord(preferences);
        } catch (WrappedException e) {
            Log.logException("Cannot save settings", e);
        }
    }

    public static RecordStoreManager getRecordStore() {
        return recordStore;
    }

    public static ContactManager getContactManager() {
        return contacts;
    }

    public static MessageBox getChatManager() {
        return chatManager;
    }

    public static CallHistoryController getCallHistory() {
        return callHistory;
    }

    public static PrepaidCallHistoryManager getPrepaidCallHistory() {
        return prepaidCallHistory;
    }

    public static LogHistory getLogHistory() {
        return logHistory;
    }

    public static void setSession(ServiceSession session) {
        Bootstrap.session = session;
    }

    /**
     * Queues the message on the session; before the session exists there is nowhere to send it.
     */
    public static void sendMessage(ProtocolMessage message) {
        if (session != null) {
            session.send(message);
        }
    }

    public static void sendRequest(ServerRequest request) {
        sendMessage(request);
    }

    public static void sendEnvelope(TextMessage entry) {
        sendMessage(entry);
    }

    public static void recordEvent(ContactMessage record) {
        sendMessage(record);
    }

    /**
     * A text to the service, as an SMS to its number would be.
     */
    public static void sendSms(String text) {
        TextMessage entry = new TextMessage();
        // The recipient comes from the configuration key SysMsg.To, not from the user.
        entry.name = ConfigManager.getString("SysMsg.To");
        entry.text = text;
        sendMessage(entry);
    }

    public static void sendCallback(Vector addresses) {
        CallbackMessage message = new CallbackMessage();
        message.addresses = addresses;
        sendMessage(message);
    }

    /**
     * The invitation goes out as a text flagged 16, and is kept in the message list.
     */
    public static void sendFriendInvitation(ProfileItem contact) {
        CallRecord record = ScreenManager.createMessage(contact.getTitle(),
            Messages.getMessage("Invitation.Text"), null, null);
        // The flag is set before saving and sending, so the stored copy and the sent entry, being
        // the same object, both carry it.
        record.entry.setFlag((short) 16, true);
        chatManager.saveMessage(record, true);
        sendMessage(record.entry);
    }

    /**
     * Tells the service the user's details from the settings.
     */
    public static void reportStatus() {
        PropertyStore status = new PropertyStore();
        status.setProperty("name", preferences.userName);
        status.setProperty("email", preferences.email);
        status.setProperty("language", preferences.language);
        status.setProperty("callback", preferences.callbackNumber);
        // Booleans go out as the strings "true" or "false".
        status.setProperty("prepaid", String.valueOf(preferences.callbackEnabled));
        status.setProperty("sms", String.valueOf(preferences.smsEnabled));
        status.setProperty("platform", getPlatform());
        // Reads the MIDlet-Version attribute from the application descriptor.
        status.setProperty("version", screenManager.getAppProperty("MIDlet-Version"));
        sendMessage(status);
    }

    public static void runTask(NamedTask task) {
        executor.addTask(task);
    }

    public static void runOnUi(Runnable task) {
        // callSerially queues the task for the display's event thread and returns at once, so the
        // caller does not wait for it to run.
        Display.getDisplay(midlet).callSerially(task);
    }

    /**
     * Runs the task on its own thread behind its wait screen.
     */
    public static void runInBackground(BackgroundTask task) {
        task.start();
    }

    public static AttachmentTransfer createAttachmentTransfer() {
        return new AttachmentTransfer();
    }

    /**
     * Asks the service for a CAPTCHA and returns its image attachment.
     */
    public static Attachment requestCaptcha() throws java.io.IOException {
        // The cast throws ClassCastException if the reply is not a PayloadMessage. The request
        // uses the saved connection type and the server from Comm.server.
        PayloadMessage answer = (PayloadMessage) MessageSender.sendMessage(new PayloadMessage(),
            preferences.connectionType, ConfigManager.getString("Comm.server"), MessageCodec.getDefault());
        return answer.payload;
    }

    /**
     * Tries a loopback through a socket, then through HTTP, and keeps the first that works as the
     * connection type.
     */
    public static boolean checkConnection() {
        String[] types = {"socket", "http"};
        for (int i = 0; i < types.length; i++) {
            // Any throwable counts as a failure of that type. For example, if socket fails and
            // http answers, connectionType becomes "http" and true is returned. If both fail,
            // false is returned and the old type stays. The new type is set in memory only;
            // saveSettings stores it.
            try {
                MessageSender.sendMessage(new LoopbackMessage(), types[i],
                    ConfigManager.getString("Comm.server"), MessageCodec.getDefault());
                preferences.connectionType = types[i];
                return true;
            } catch (Throwable t) {
                Log.warn("Connection test failed: " + types[i] + ": " + t);
            }
        }
        return false;
    }

    /**
     * Leaves the application. It does not return into its caller.
     */
    public static void shutdown() {
        // Exit handlers run before notifyDestroyed, so the session, executor and stores are closed
        // first.
        runExitHandlers();
        midlet.notifyDestroyed();
        synchronized (exitLock) {
            // Interrupts are swallowed, so the thread stays here for good and the caller never
            // resumes.
            while (true) {
                try {
                    exitLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public static void runExitHandlers() {
        // Each part is null-checked, so this also works after start failed partway through.
        if (session != null) {
            session.close();
        }
        if (executor != null) {
            executor.stop();
        }
        if (recordStore != null) {
            recordStore.closeAllStores();
        }
    }

    public static void confirmExit() {
        ScreenManager.showConfirm("Exit", LocalizedText.ofKey("Exit.Confirm"), -2, new DialogListener() {
            public void onDialogResult(String key, Object value) {
                // The key is compared by reference, so the dialog must pass back the same "ExitOK"
                // literal.
                if (key == "ExitOK") {
                    // shutdown never returns, so it runs on a fresh thread instead of holding up
                    // the thread that delivers the dialog result.
                    new Thread() {
                        public void run() {
                            shutdown();
                        }
                    }.start();
                }
            }
        }, "Exit", null);
    }

    public static String getPlatform() {
        String platform = System.getProperty("microedition.platform");
        // A missing property gives an empty string, so the platform checks below return false
        // instead of throwing.
        return platform == null ? "" : platform;
    }

    public static boolean isRimDevice() {
        return getPlatform().startsWith("RIM");
    }

    public static boolean isIntentDevice() {
        // The match ignores case and position. For example, "Android 4" lowercases to "android 4",
        // which contains "android".
        return getPlatform().toLowerCase().indexOf("android") != -1;
    }

    public static boolean isCustomMenuEnabled() {
        return ConfigManager.getBoolean("CustomMenu.enable");
    }

    public static boolean hasPim() {
        return hasClass("javax.microedition.pim.PIM");
    }

    private static boolean hasClass(String name) {
        // Catching Throwable also covers NoClassDefFoundError and similar errors, so a missing
        // optional API reads as false.
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reads the phone book: one profile per contact, holding its name and its numbers.
     */
    public static Vector getContacts() {
        Vector result = new Vector();
        try {
            // The list is opened read-only, and every contact in it becomes one profile.
            ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            for (Enumeration e = list.items(); e.hasMoreElements();) {
                Contact contact = (Contact) e.nextElement();
                UserProfile profile = new UserProfile();
                // A contact without a formatted name keeps the profile's default address.
                if (contact.countValues(Contact.FORMATTED_NAME) > 0) {
                    profile.address = contact.getString(Contact.FORMATTED_NAME, 0);
                }
                for (int i = 0; i < contact.countValues(Contact.TEL); i++) {
                    // Each number is reduced to its digits before being stored.
                    profile.entries.addElement(TextUtil.digitsOnly(contact.getString(Contact.TEL, i)));
                }
                result.addElement(profile);
            }
            list.close();
        } catch (Throwable t) {
            // Profiles are added as they are read, so on a failure the ones read so far are still
            // returned.
            Log.logException("Cannot read the phone book", t);
        }
        return result;
    }

    public static boolean hasFileManager() {
        return hasClass("javax.microedition.io.file.FileConnection");
    }

    public static FileManager getFileManager() {
        return new FileManagerImpl();
    }

    public static boolean hasCamera() {
        return hasClass("javax.microedition.media.control.VideoControl");
    }

    /**
     * Opens and closes the camera once; a failure is shown to the user.
     */
    public static boolean testCamera(Dialogs dialogs) {
        try {
            // Creating a player on the capture device proves the camera can be opened; it is
            // closed at once.
            Player player = Manager.createPlayer(getCameraDevice());
            player.close();
            return true;
        } catch (Throwable t) {
            Log.logException("Camera test failed", t);
            dialogs.showAndWait("Error", LocalizedText.ofKey("Error.NoCamera"), -2);
            return false;
        }
    }

    public static VideoPlayer createCamera() {
        return new VideoPlayer();
    }

    public static String getCameraDevice() {
        return "capture://video";
    }

    /**
     * Largest r with r * r not above n, by Newton's steps.
     */
    public static int integerSqrt(int n) {
        // Values below 2, including negatives, are returned unchanged, e.g. 0 gives 0 and 1 gives
        // 1.
        if (n < 2) {
            return n;
        }
        int r = n;
        int next = (r + n / r) / 2;
        // The guess shrinks until it stops falling. For n = 10: r = 10 gives next 5, then r = 5
        // gives 3, then r = 3 gives (3 + 3) / 2 = 3, which is not smaller. So 3 is returned, and 3
        // * 3 = 9 is not above 10.
        while (next < r) {
            r = next;
            next = (r + n / r) / 2;
        }
        return r;
    }

    public static String buildSocketUrl(String address) {
        return "socket://" + address;
    }

    public static String buildHttpUrl(String server, String path) {
        return "http://" + server + path;
    }
}
