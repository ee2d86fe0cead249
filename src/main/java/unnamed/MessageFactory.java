/*
 * Maps each protocol type byte to a new instance of its message class, for codec version 1. Each
 * class shown here reports the same byte from getType: for example, byte 16 gives a
 * MessageFragment, whose getType returns 16.
 */
package unnamed;

import java.io.IOException;

/**
 * Codec of protocol version 1: maps each type byte to its message class.
 */
public final class MessageFactory extends MessageCodec {

    /**
     * Fixed version byte; the type table below belongs to this version.
     */
    public final byte getVersion() {
        return 1;
    }

    public final ProtocolMessage createMessage(byte type) throws IOException {
        // No case exists for 17, so that byte falls to the default like any unlisted value.
        switch (type) {
            case 1: return new LoginRequestMessage();
            case 2: return new LoginResponseMessage();
            case 3: return new PingMessage();
            case 4: return new AcknowledgementMessage();
            case 5: return new TextMessage();
            case 6: return new DeliveryStatusMessage();
            case 7: return new ForwardCallMessage();
            case 8: return new ServerRequest();
            case 9: return new ForwardCallsMessage();
            case 10: return new DialEventMessage();
            case 11: return new CellIdMessage();
            case 12: return new ContactMessage();
            case 13: return new PropertyStore();
            case 14: return new ContactsMessage();
            case 15: return new AdStatusMessage();
            case 16: return new MessageFragment();
            case 18: return new LoopbackMessage();
            case 19: return new UpdateStatusMessage();
            case 20: return new MessageList();
            case 21: return new RegisterRequestMessage();
            case 22: return new RegisterResponseMessage();
            case 23: return new CallbackMessage();
            case 24: return new CallStatusMessage();
            case 25: return new ProfilesMessage();
            case 26: return new PayloadMessage();
            // Unlisted bytes, including 0 and negatives, throw IOException instead of returning
            // null.
            default: throw new IOException("Unknown message type: " + type);
        }
    }
}
