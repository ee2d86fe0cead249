package unnamed;

public final class MessageSender2 {
    /**
     * The correlation id comes from the record timestamp. The text is the ad URL only when an ad
     * is given.
     */
    public static void sendMessage(MessageAd messageRecord, AdItem adItem, byte b) {
        TextMessage2 textMessage = new TextMessage2();
        textMessage.corrId = messageRecord.timestamp;
        textMessage.kind = b;
        if (adItem != null) {
            textMessage.text = adItem.url;
        }
        Bootstrap.sendMessage(textMessage);
    }

    public static void sendMessage(ContactProfile mmsMessage, AdItem adItem, byte b) {
        TextMessage2 textMessage = new TextMessage2();
        // The title must parse as a decimal long, or NumberFormatException is thrown.
        textMessage.corrId = Long.parseLong(mmsMessage.phone);
        textMessage.kind = b;
        if (adItem != null) {
            textMessage.text = adItem.url;
        }
        Bootstrap.sendMessage(textMessage);
    }
}
