package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Row for one message. The first line holds the name and time, the second the avatar, cost, body,
 * flag and attachment icons.
 */
public final class MessageRowView extends CompositeComponent {
    private TextLabel nameLabel;
    private TextLabel timeLabel;
    private TextLabel costLabel;
    private TextLabel bodyLabel;
    private ImageItem avatarIcon;
    private ImageItem attachIcon;
    private ImageItem flagIcon;
    private ContactManager contactLookup;
    private String fontStyle;

    private static final VerticalLayout LAYOUT = new VerticalLayout(0, 1,
        new FlexLayout[]{
            new FlexLayout(2, 0,
                new LayoutCell[]{
                    new LayoutCell(1, 0, 6),
                    new LayoutCell(0, 0, 10)
                }),
            new FlexLayout(2, 0,
                new LayoutCell[]{
                    new LayoutCell(0, 0, 6),
                    new LayoutCell(0, 0, 6),
                    new LayoutCell(1, 0, 6),
                    new LayoutCell(0, 0, 10),
                    new LayoutCell(0, 0, 10)
                })
        });

    public MessageRowView(ContactManager cm) {
        layout = LAYOUT;
        contactLookup = cm;
        nameLabel = TextLabel.createBlank();
        timeLabel = TextLabel.createBlank();
        timeLabel.setStyleName("date");
        timeLabel.setStyleName("plain");
        avatarIcon = new ImageItem();
        attachIcon = new ImageItem();
        costLabel = TextLabel.createEmpty();
        costLabel.setStyleName("italic");
        bodyLabel = TextLabel.createBlank();
        flagIcon = new ImageItem();
        UIElement[] row1 = new UIElement[]{nameLabel, timeLabel};
        addGroup(row1);
        UIElement[] row2 = new UIElement[]{avatarIcon, costLabel, bodyLabel, flagIcon, attachIcon};
        addGroup(row2);
    }

    public final void bindMessage(CallRecord msg) {
        boolean unread = msg.isUnread();
        // Unread messages show the name and body in bold.
        fontStyle = unread ? "bold" : "plain";
        String displayName = contactLookup.getDisplayName(msg.getName());
        // Falls back to the raw name when the contact lookup has no display name.
        if (displayName == null) {
            displayName = msg.getName();
        }
        nameLabel.setLiteral(displayName);
        nameLabel.setStyleName(fontStyle);
        timeLabel.setLiteral(TextUtil.formatRelativeDate(msg.getTimestamp()));
        Image avatar = null;
        // Avatar order for incoming messages: starred ones get the bot image; synced ones get the
        // stored profile avatar, only if its type is 1 and it has bytes. Otherwise the status
        // icon is used.
        if (msg.isIncoming()) {
            if (msg.isStarred()) {
                avatar = ImageCache.getImage("/contact/bot.png");
            } else if (msg.isSynced()) {
                ContactProfile profile = Bootstrap.getContactManager().getProfile(msg.getName());
                if (profile != null) {
                    Attachment att = profile.avatar;
                    byte[] data = att.data;
                    if (att.type == 1 && data != null && data.length > 0) {
                        avatar = Image.createImage(data, 0, data.length);
                    }
                }
            }
        }
        if (avatar == null) {
            avatar = ImageCache.getImage("/statuses/" + getStatusKey(msg.status, msg.isSentAsSms()) + ".png");
        }
        avatarIcon.image = avatar;
        // A row bound again keeps no attachment icon or cost from the message it showed before.
        attachIcon.image = null;
        costLabel.setLiteral("");
        Attachment[] slots = msg.getAttachments();
        if (slots != null && slots.length > 0) {
            attachIcon.image = ImageCache.getImage("/mms/attach.png");
        }
        bodyLabel.setLiteral(msg.getText());
        bodyLabel.setStyleName(fontStyle);
        if (msg.isSentAsSms() && !msg.isIncoming()) {
            // The cost line is filled only for outgoing messages sent as SMS.
            costLabel.setFormatted("MessagesScreen.SMSCost", new Object[]{new Integer(msg.smsCount), new Integer(msg.cost)});
        }
        // The invitation icon wins over the important icon. When neither applies, no flag is
        // shown.
        flagIcon.image = msg.isSpecial() ? ImageCache.getImage("/contact/invitation.png") : msg.isImportant() ? ImageCache.getImage("/statuses/important.png") : null;
    }

    /**
     * Maps a status code to an icon name under /statuses/. Codes 1, 2, 3, -2 and -1 get an "sms"
     * suffix when sent as SMS, e.g. 2 gives "sentsms". Unlisted codes give "" or "sms".
     */
    private static String getStatusKey(int status, boolean sentAsSms) {
        if (status == 6) {
            return "sms";
        }
        if (status == 8) {
            return "failedsms";
        }
        if (status == 4) {
            return "smsnocredit";
        }
        if (status == 5) {
            return "userblocked";
        }
        if (status == 0) {
            return "draft";
        }
        String base = "";
        if (status == 1) base = "sending";
        if (status == 2) base = "sent";
        if (status == 3) base = "delivered";
        if (status == -2) base = "read";
        if (status == -1) base = "unread";
        return sentAsSms ? base + "sms" : base;
    }
}
