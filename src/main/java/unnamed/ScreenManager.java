/*
 * Owns the MIDlet's Display and one MainCanvas with a header, and swaps screen content on that
 * canvas. Screens are built lazily from string keys and cached after first creation. A Stack of
 * keys records navigation, and moving to a key already on the stack pops back to it instead of
 * pushing it again. The class also shows alert and confirm dialogs and turns errors into alerts.
 * It runs modal flows (registration, activation, agreement, no connectivity) that show a screen
 * and return what that screen reports.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager {
    private MIDlet midlet;
    public Display display;
    public MainCanvas mainView;
    public AppHeader appHeader;
    private Hashtable screenCache = new Hashtable();
    public Stack screenStack = new Stack();

    /**
     * Styles are created before any screen is built, then the header is attached and the splash
     * screen (key 1) becomes the first content.
     */
    public ScreenManager(MIDlet midlet) {
        this.display = Display.getDisplay(midlet);
        this.midlet = midlet;
        new Styles(midlet, "/default_theme.styles", "/custom.styles");
        this.mainView = new MainCanvas(this.display);
        this.appHeader = new AppHeader();
        this.mainView.setHeader(this.appHeader);
        SplashScreen splash = (SplashScreen) getScreen("1");
        this.mainView.setContent(splash);
        this.display.setCurrent(this.mainView);
    }

    /**
     * Synchronized with the other navigation methods, so concurrent requests for one key do not
     * build two screens.
     */
    public final synchronized UIElement getScreen(String key) {
        UIElement screen = (UIElement) this.screenCache.get(key);
        if (screen == null) {
            try {
                if ("1".equals(key)) {
                    screen = new SplashScreen();
                } else if ("2".equals(key)) {
                    screen = new ForwardListScreen();
                } else if ("3".equals(key)) {
                    screen = new CallHistoryScreen();
                } else if ("4".equals(key)) {
                    screen = new MessageListScreen();
                } else if ("5".equals(key)) {
                    screen = new RegisterScreen();
                } else if ("6".equals(key)) {
                    screen = new ActivationScreen();
                } else if ("7".equals(key)) {
                    screen = new AgreementScreen();
                } else if ("8".equals(key)) {
                    screen = new NoConnectivityScreen();
                } else if ("9".equals(key)) {
                    screen = new MessageInputScreen();
                } else if ("10".equals(key)) {
                    screen = new MessageDetailScreen();
                } else if ("11".equals(key)) {
                    screen = new ContactListScreen();
                } else if ("18".equals(key)) {
                    screen = new SelectContactScreen();
                } else if ("12".equals(key)) {
                    screen = new ContactDetailScreen();
                } else if ("13".equals(key)) {
                    screen = new TransferCreditsScreen();
                } else if ("14".equals(key)) {
                    screen = new HomeScreen();
                } else if ("15".equals(key)) {
                    screen = new DialPadScreen();
                } else if ("29".equals(key)) {
                    screen = new FileBrowserScreen();
                }
                this.screenCache.put(key, screen);
            } catch (FileException ex) {
                // A screen that fails to build shows an error alert and returns null. Nothing is
                // cached, so the next call tries again.
                showAlert("Error", LocalizedText.ofLiteral(ex.getMessage()), -2, null);
            }
        }
        return screen;
    }

    /**
     * Builds screens 11, 4, 3 and 2 ahead of time, so later navigation only has to show them.
     */
    public final synchronized void preloadScreens() {
        getScreen("11");
        getScreen("4");
        getScreen("3");
        getScreen("2");
    }

    /**
     * Identity test against the cached instance. A null screen also matches a key with nothing
     * cached.
     */
    private synchronized boolean isScreenFor(UIElement screen, String key) {
        if (screen == this.screenCache.get(key)) {
            return true;
        }
        return false;
    }

    /**
     * Clears the history, so key becomes the only entry.
     */
    public final synchronized void resetNavigation(String key) {
        this.screenStack.removeAllElements();
        navigate(key);
    }

    public final synchronized void navigate(String key) {
        navigateWith(key, null);
    }

    /**
     * Stack.search returns 1 for the top, so a key already on the stack pops the entries above it
     * until it is on top again. Example: with stack [14, 4, 10], navigating to 14 gets search 3,
     * and two pops leave [14]. A key not found is pushed. If the screen cannot be built, the stack
     * is left unchanged.
     */
    public final synchronized void navigateWith(String key, Object selection) {
        UIElement screen = getScreen(key);
        if (screen != null) {
            int index = this.screenStack.search(key);
            if (index == -1) {
                this.screenStack.push(key);
            } else {
                while (index > 1) {
                    this.screenStack.pop();
                    index--;
                }
            }
            activate(screen, selection);
        }
    }

    /**
     * Replaces the history with home (14) and then messages (4), so goBack from the list lands on
     * home. refresh reaches the screen as a Boolean.
     */
    public final synchronized void showMessageList(boolean refresh) {
        this.screenStack.removeAllElements();
        this.screenStack.push("14");
        this.screenStack.push("4");
        activate(getScreen("4"), refresh ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * The bottom entry is never popped. The revealed screen is shown through showScreen, not
     * activate, so it gets no new item.
     */
    public final synchronized void goBack() {
        if (this.screenStack.size() > 1) {
            this.screenStack.pop();
            showScreen(getScreen((String) this.screenStack.peek()));
        }
    }

    /**
     * Pops without showing anything; the caller decides what to display next.
     */
    public final synchronized void popScreen() {
        if (this.screenStack.size() > 1) {
            this.screenStack.pop();
        }
    }

    /**
     * Only ListHandler screens receive the argument, including null; other screens are just shown.
     */
    private void activate(UIElement screen, Object argument) {
        if (screen instanceof ListHandler) {
            ((ListHandler) screen).setItem(argument);
        }
        showScreen(screen);
    }

    /**
     * AbortException, which a cancelled transfer throws, is ignored. Other errors request two
     * garbage collections and then show an Error alert: OutOfMemoryError gets its own message key,
     * and anything else gets Error.SystemError with the class name and the throwable.
     */
    public final void handleError(Throwable throwable) {
        if (throwable instanceof AbortException) {
            return;
        }
        System.gc();
        System.gc();
        String key;
        LocalizedText message;
        if (throwable instanceof OutOfMemoryError) {
            key = "Error";
            message = LocalizedText.ofKey("Error.OutOfMemoryError");
        } else {
            key = "Error";
            message = LocalizedText.ofKeyWithArgs("Error.SystemError", new Object[]{throwable.getClass().getName(), throwable});
        }
        showAlert(key, message, -2, null);
    }

    /**
     * OK-only dialog. The timeout and listener go straight to TimedRequest.start, with no command
     * or data.
     */
    public static void showAlert(String title, LocalizedText localizedText, int timeout, DialogListener listener) {
        TimedRequest request = new TimedRequest();
        request.setMenuId("Yes");
        request.addCommand("OK");
        request.setTitle(title);
        request.setMessage(localizedText);
        request.start(timeout, listener, null, null);
    }

    /**
     * CallHistoryController passes a ForwardEntry as data here and reads it as the item in
     * onDialogResult.
     */
    public static void showConfirm(String title, LocalizedText localizedText, int timeout, DialogListener listener, String command, Object data) {
        TimedRequest request = new TimedRequest();
        request.setMenuId("YesNo");
        request.addCommand("OK");
        request.addCommand("Cancel");
        request.setTitle(title);
        request.setMessage(localizedText);
        request.start(timeout, listener, command, data);
    }

    public final void exit() {
        this.midlet.notifyDestroyed();
    }

    /**
     * Under MIDP, a true result from platformRequest means the MIDlet must exit before the request
     * is served, so exit follows.
     */
    public final void openUrl(String url) throws ConnectionNotFoundException {
        if (this.midlet.platformRequest(url)) {
            exit();
        }
    }

    public final String getAppProperty(String key) {
        return this.midlet.getAppProperty(key);
    }

    public final void vibrate(int duration) {
        this.display.vibrate(duration);
    }

    /**
     * Sets the current Displayable again. When free calling is on and home is the top screen, it
     * moves to screen 2 before the alert sound plays.
     */
    public final void onIncomingCall() {
        refreshDisplay();
        UIElement currentScreen = currentScreen();
        if (ConfigManager.getBoolean("FreeCalling.enable") && isScreenFor(currentScreen, "14")) {
            navigate("2");
        }
        AlertPlayer.playAlert("onIncomingCall");
    }

    /**
     * A locked record opens its detail screen (10). Otherwise the message list (4) opens with
     * refresh, but only when home is the top screen.
     */
    public final void onIncomingMessage(CallRecord record) {
        refreshDisplay();
        if (record.isLocked()) {
            navigateWith("10", record);
        } else if (isScreenFor(currentScreen(), "14")) {
            navigateWith("4", Boolean.TRUE);
        }
        AlertPlayer.playAlert("onIncomingMessage");
    }

    public final void setSplashStatus(String status) {
        ((SplashScreen) getScreen("1")).updateHint(status);
    }

    public final void setHeaderTitle(LocalizedText localizedText) {
        if (this.appHeader != null) {
            this.appHeader.setTitleModel(localizedText);
        }
    }

    /**
     * Shows screen 5 with a TargetHolder wrapping the attachment and returns the screen's
     * waitForResult.
     */
    public final boolean showRegistration(Attachment attachment) {
        RegisterScreen registerScreen = (RegisterScreen) getScreen("5");
        registerScreen.onHide();
        navigateWith("5", new TargetHolder(true, attachment));
        return registerScreen.waitForResult();
    }

    /**
     * This flow and the next two use showScreen directly, so the navigation stack is not changed.
     */
    public final KeyedValue askActivationCode() {
        ActivationScreen activationScreen = (ActivationScreen) getScreen("6");
        activationScreen.reset();
        showScreen(activationScreen);
        return activationScreen.takeResult();
    }

    /**
     * Shows the agreement screen (7) and returns its isAccepted result.
     */
    public final boolean checkConnection() {
        AgreementScreen agreementScreen = (AgreementScreen) getScreen("7");
        showScreen(agreementScreen);
        return agreementScreen.isAccepted();
    }

    public final boolean showNoConnectivity() {
        NoConnectivityScreen noConnectivityScreen = (NoConnectivityScreen) getScreen("8");
        noConnectivityScreen.resetWait();
        showScreen(noConnectivityScreen);
        return noConnectivityScreen.waitForResult();
    }

    public final void showSplash() {
        showScreen(getScreen("1"));
    }

    /**
     * Builds an outgoing CallRecord with a new id from the shared id source. Null attachments
     * leave the record's default in place.
     */
    public static CallRecord createMessage(String name, String text, Attachment[] attachments, MessageAd header) {
        CallRecord record = new CallRecord(false, MidletHolder.getIdSource().nextId());
        record.setName(name);
        record.setHeader(header);
        record.setText(text);
        if (attachments != null) {
            record.setAttachments(attachments);
        }
        return record;
    }

    /**
     * Brings mainView back if another Displayable is current. A ListHandler's items, its title,
     * go to the header before the content is set.
     */
    public final synchronized void showScreen(UIElement screen) {
        if (this.display.getCurrent() != this.mainView) {
            this.display.setCurrent(this.mainView);
        }
        if (screen instanceof ListHandler) {
            setHeaderTitle(((ListHandler) screen).getHeaderTitle());
        }
        this.mainView.setContent(screen);
    }

    /**
     * Reads the top of the stack, not what is displayed, so a screen shown only through showScreen
     * is not reported.
     */
    public final synchronized UIElement currentScreen() {
        if (this.screenStack.isEmpty()) {
            return null;
        }
        return getScreen((String) this.screenStack.peek());
    }

    /**
     * A MenuBarCanvas is laid out again after it becomes current.
     */
    public final void showDisplayable(Displayable displayable) {
        this.display.setCurrent(displayable);
        if (displayable instanceof MenuBarCanvas) {
            ((MenuBarCanvas) displayable).relayoutToSize();
        }
    }

    /**
     * Anything that is not a UIElement is cast to Displayable, so other types raise
     * ClassCastException.
     */
    public final synchronized void show(Object screen) {
        if (screen instanceof UIElement) {
            showScreen((UIElement) screen);
        } else {
            showDisplayable((Displayable) screen);
        }
    }

    public final void hideCurrent() {
        this.display.setCurrent(null);
    }

    private void refreshDisplay() {
        this.display.setCurrent(this.display.getCurrent());
    }
}
