/*
 * Builds an AdStatusMessage that reports an ad status kind and hands it to Bootstrap.sendMessage.
 * The correlation id comes either from the ad's timestamp or from a profile's phone number, and
 * the text carries the ad item's url only when an item is given.
 */
package unnamed;

public final class AdStatusSender {
    public static void sendMessage(MessageAd messageAd, AdItem adItem, byte kind) {
        AdStatusMessage message = new AdStatusMessage();
        message.corrId = messageAd.timestamp;
        message.kind = kind;
        if (adItem != null) {
            message.text = adItem.url;
        }
        Bootstrap.sendMessage(message);
    }

    public static void sendMessage(ContactProfile profile, AdItem adItem, byte kind) {
        AdStatusMessage message = new AdStatusMessage();
        // The phone must parse as a decimal long, or NumberFormatException is thrown.
        message.corrId = Long.parseLong(profile.phone);
        message.kind = kind;
        if (adItem != null) {
            message.text = adItem.url;
        }
        Bootstrap.sendMessage(message);
    }
}
