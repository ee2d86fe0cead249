package unnamed;

/**
 * A contact card as message text: a contact is sent as a card message (flag 256) and a received
 * card is read back into a contact.
 */
public final class VCardCodec {

    /**
     * A new message, without recipient, carrying the contact's card.
     */
    public static CallRecord buildVCard(ProfileItem contact) {
        StringBuffer card = new StringBuffer("BEGIN:VCARD\nVERSION:2.1\n");
        append(card, "FN:", contact.getLabel());
        append(card, "TEL;CELL:", contact.getTitle());
        append(card, "EMAIL:", contact.getSubtitle());
        card.append("END:VCARD");
        CallRecord message = ScreenManager.createMessage(null, card.toString(), null, null);
        message.setContactCard(true);
        return message;
    }

    /**
     * The contact on the card the message carries; lines it does not know are skipped.
     */
    public static ProfileItem parseVCard(CallRecord message) {
        ProfileItem contact = new ProfileItem();
        String[] lines = TextUtil.splitByToken(message.getText(), "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).toUpperCase();
            String value = line.substring(colon + 1);
            if (key.equals("FN") || key.equals("N") && contact.getLabel() == null) {
                contact.setLabel(value.replace(';', ' ').trim());
            } else if (key.startsWith("TEL")) {
                contact.setTitle(TextUtil.digitsOnly(value));
            } else if (key.startsWith("EMAIL")) {
                contact.setSubtitle(value);
            }
        }
        return contact;
    }

    private static void append(StringBuffer card, String key, String value) {
        if (value != null && value.length() > 0) {
            card.append(key).append(value).append('\n');
        }
    }
}
