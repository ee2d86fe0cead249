package unnamed;

import java.io.IOException;

/**
 * Codec of protocol version 1: maps each type byte to its message class.
 */
public final class MessageFactory extends MessageCodec {

    public final byte getVersion() {
        return 1;
    }

    public final Message2 createMessage(byte b) throws IOException {
        switch (b) {
            case 1: return new IdMessage();
            case 2: return new ByteProperty();
            case 3: return new EmptyProperty();
            case 4: return new EmptyMessage();
            case 5: return new TextMessage();
            case 6: return new ByteValueMessage();
            case 7: return new AddressRecord();
            case 8: return new ServerRequest();
            case 9: return new MessageType09();
            case 10: return new StringRecord2();
            case 11: return new StringRecord();
            case 12: return new FlagRecord();
            case 13: return new PropertyStore();
            case 14: return new ExArrayMessage();
            case 15: return new TextMessage2();
            case 16: return new MessageFragment();
            case 18: return new BytesElement();
            case 19: return new DeliveryRecord();
            case 20: return new MessageList();
            case 21: return new PropertiesMessage();
            case 22: return new ByteMessage();
            case 23: return new CallbackMessage();
            case 24: return new SyncMessage();
            case 25: return new MessageType25();
            case 26: return new PayloadMessage();
            default: throw new IOException("Unknown message type: " + b);
        }
    }
}
