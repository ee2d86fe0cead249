/*
 * The home menu. The constructor adds one button per action key, and adds the forward-numbers
 * button only when FreeCalling.enable is set. onAction maps a pressed key to a navigation through
 * the ScreenManager, and for some keys also sends a configured SMS. The Messages button is a text
 * button whose label is formatted with the unread chat count. getHeaderTitle refreshes that count
 * and returns a welcome title built from the user's name.
 */
package unnamed;

public final class HomeScreen extends DialogScreen implements ListHandler {
    private UIElement messagesItem;

    public HomeScreen() {
        super.setMessage((LocalizedText) null);
        super.setScreenId("HomeScreen");
        super.addIconButton("Contacts", ImageCache.getImage("/home/cntcts.png"));
        messagesItem = super.addTextButton("Messages", LocalizedText.ofKey("HomeScreen.Messages"), ImageCache.getImage("/home/msgs.png"));
        super.addIconButton("AddCredits", ImageCache.getImage("/home/addcrd.png"));
        super.addIconButton("DialNumber", ImageCache.getImage("/home/dial.png"));
        super.addIconButton("CallHistory", ImageCache.getImage("/home/histr.png"));
        if (ConfigManager.getBoolean("FreeCalling.enable")) {
            super.addIconButton("FwdNumbers", ImageCache.getImage("/home/talkinums.png"));
        }
        super.addIconButton("Settings", ImageCache.getImage("/home/stngs.png"));
        super.addIconButton("Help", ImageCache.getImage("/home/help.png"));
    }

    public final void refreshBadges() {
        setMessagesCount(Bootstrap.getChatManager().countUnread());
    }

    public final void onAction(String key) {
        ScreenManager sm = Bootstrap.getScreenManager();
        // Keys are compared by reference with ==. This matches the literal keys passed to the add
        // button calls above, because equal string literals are the same interned instance. An
        // equal string built at runtime would fall through every branch.
        if (key == "Exit") {
            Bootstrap.confirmExit();
            return;
        }
        if (key == "Settings") {
            sm.navigateWith("5", new TargetHolder(false, null));
            return;
        }
        if (key == "Help") {
            // Help and AddCredits both open screen "4", the one Messages opens, and then send the
            // configured system message by SMS.
            sm.navigate("4");
            Bootstrap.sendSms(ConfigManager.getString("SysMsg.Help"));
            return;
        }
        if (key == "AddCredits") {
            sm.navigate("4");
            Bootstrap.sendSms(ConfigManager.getString("SysMsg.AddCredits"));
            return;
        }
        String screenId = null;
        if (key == "Messages") {
            screenId = "4";
        } else if (key == "Contacts") {
            screenId = "11";
        } else if (key == "DialNumber") {
            screenId = "15";
        } else if (key == "CallHistory") {
            screenId = "3";
        } else if (key == "FwdNumbers") {
            screenId = "2";
        }
        // Keys not listed, such as any key not added above, leave screenId null, so nothing
        // happens.
        if (screenId != null) {
            sm.navigate(screenId);
        }
    }

    private void setMessagesCount(int count) {
        // The count is boxed because the label format takes an array of objects.
        super.formatButtonLabel(messagesItem, new Object[]{new Integer(count)});
    }

    public final void setItem(Object item) {
    }

    /**
     * Runs each time this screen is shown, so the unread count is refreshed there too.
     */
    public final LocalizedText getHeaderTitle() {
        refreshBadges();
        return LocalizedText.ofKeyWithArgs("HomeScreen.Welcome", new Object[]{Bootstrap.getPreferences().userName});
    }
}
