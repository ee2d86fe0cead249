/*
 * Shows one message as a two-line row: name and date on top, with status, cost, body and two icons
 * below. bind fills the row from a MessageRecord. It takes the sender's name from the contact book
 * and picks a status icon, which may be a contact picture, a fixed image or one named by
 * direction. It then sets the attachment, cost and extra icons.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MessageRow extends Button {

    private Label nameLabel;
    private Label dateLabel;
    private Label costLabel;
    private Label bodyLabel;
    private Icon statusIcon;
    private Icon attachIcon;
    private Icon extraIcon;
    private ContactBook contactNames;
    private String style;

    /**
     * Cell counts match the addRow calls in the constructor: two cells for name and date, then
     * five for status, cost, body, extra and attach.
     */
    static private final TileLayout ROW_LAYOUT = new TileLayout(0, 1, new WeightedLayout[] {
        new WeightedLayout(2, 0, new LayoutCell[] {
            new LayoutCell(1, 0, 6),
            new LayoutCell(0, 0, 10),
        }),
        new WeightedLayout(2, 0, new LayoutCell[] {
            new LayoutCell(0, 0, 6),
            new LayoutCell(0, 0, 6),
            new LayoutCell(1, 0, 6),
            new LayoutCell(0, 0, 10),
            new LayoutCell(0, 0, 10),
        }),
    });

    public MessageRow(final ContactBook contactNames) {
        super();
        layout = ROW_LAYOUT;
        this.contactNames = contactNames;
        nameLabel = new Label();
        dateLabel = new Label();
        dateLabel.addStyle("date");
        dateLabel.addStyle("plain");
        statusIcon = new Icon();
        attachIcon = new Icon();
        costLabel = new Label();
        costLabel.addStyle("italic");
        bodyLabel = new Label();
        extraIcon = new Icon();
        addRow(new Component[] { nameLabel, dateLabel });
        addRow(new Component[] { statusIcon, costLabel, bodyLabel, extraIcon, attachIcon });
    }

    public final void bind(final MessageRecord record) {
        // Pending records are shown bold and others plain, and the same style goes to both the
        // name and body labels.
        style = record.isPending() ? "bold" : "plain";
        String sender;
        if ((sender = contactNames.getContactName(record.getSender())) == null) {
            sender = record.getSender();
        }
        nameLabel.setText(sender);
        nameLabel.addStyle(style);
        dateLabel.setText(TextUtil.formatRelativeDate(record.getTimestamp()));
        Image icon = null;
        // Only incoming records get a custom icon. A deleted record gets a fixed image. A marked
        // record gets the account's primary address bytes decoded as an image, but only when that
        // part's type is 1 and it holds data.
        if (record.isIncoming()) {
            if (record.isDeleted()) {
                icon = Images.load("/contact/bot.png");
            } else if (record.isMarked()) {
                final AccountInfo info;
                if ((info = App.getAccounts().find(record.getSender())) != null) {
                    final Part part;
                    final byte[] content;
                    if ((part = info.primaryAddress).type == 1 &&
                            (content = part.data) != null && content.length > 0) {
                        icon = Image.createImage(content, 0, content.length);
                    }
                }
            }
        }
        // Any case above that leaves icon null falls back to an image named by getStatusKey. For
        // example, direction 2 with replied set gives /statuses/sentsms.png.
        if (icon == null) {
            icon = Images.load("/statuses/" +
                    getStatusKey(record.direction, record.isReplied()) + ".png");
        }
        statusIcon.image = icon;
        // This is cleared first so that binding a row again does not keep the previous record's
        // attachment icon.
        attachIcon.image = null;
        Part[] parts;
        if ((parts = record.getAttachments()) != null && parts.length > 0) {
            icon = Images.load("/mms/attach.png");
            attachIcon.image = icon;
        }
        bodyLabel.setText(record.getRecipient());
        bodyLabel.addStyle(style);
        // Cost text is set only for replied outgoing records; in any other case the label keeps
        // its earlier text.
        if (record.isReplied() && !record.isIncoming()) {
            costLabel.setText(Strings.format("MessagesScreen.SMSCost",
                    new Object[] { new Integer(record.sequence), new Integer(record.length) }));
        }
        if (record.isHidden()) {
            icon = Images.load("/contact/invitation.png");
        } else if (record.isRead()) {
            icon = Images.load("/statuses/important.png");
        } else {
            icon = null;
        }
        extraIcon.image = icon;
    }

    /**
     * Codes 6, 8, 4, 5 and 0 ignore replied. Codes 1, 2, 3, -2 and -1 get an "sms" suffix when
     * replied is set. Any other code gives an empty status, which becomes just "sms" when replied.
     */
    private static String getStatusKey(final int direction,
            final boolean replied) {
        if (direction == 6) {
            return "sms";
        } else if (direction == 8) {
            return "failedsms";
        } else if (direction == 4) {
            return "smsnocredit";
        } else if (direction == 5) {
            return "userblocked";
        } else if (direction == 0) {
            return "draft";
        } else {
            String status = "";
            if (direction == 1)  {
                status = "sending";
            }
            if (direction == 2) {
                status = "sent";
            }
            if (direction == 3) {
                status = "delivered";
            }
            if (direction == -2) {
                status = "read";
            }
            if (direction == -1) {
                status = "unread";
            }
            return replied ? (status + "sms") : status;
        }
    }
}
