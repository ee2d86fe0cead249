package unnamed;

public final class AdStatusSender {
    /**
     * The correlation id comes from the record timestamp. The text is the ad URL only when an ad
     * is given.
     */
    public static void sendMessage(MessageAd messageRecord, AdItem adItem, byte kind) {
        AdStatusMessage textMessage = new AdStatusMessage();
        textMessage.corrId = messageRecord.timestamp;
        textMessage.kind = kind;
        if (adItem != null) {
            textMessage.text = adItem.url;
        }
        Bootstrap.sendMessage(textMessage);
    }

    public static void sendMessage(ContactProfile mmsMessage, AdItem adItem, byte kind) {
        AdStatusMessage textMessage = new AdStatusMessage();
        // The title must parse as a decimal long, or NumberFormatException is thrown.
        textMessage.corrId = Long.parseLong(mmsMessage.phone);
        textMessage.kind = kind;
        if (adItem != null) {
            textMessage.text = adItem.url;
        }
        Bootstrap.sendMessage(textMessage);
    }
}
