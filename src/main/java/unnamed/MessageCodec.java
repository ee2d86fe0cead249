/*
 * Frames protocol messages. writeMessage encodes the body first so its length is known, writes a
 * FrameHeader filled from the message's fields, then writes the body. readMessage reads a header,
 * rejects a version other than this codec's, and lets readBody build the message by type and copy
 * the header fields onto it. encode and decode wrap these around byte arrays. Subclasses supply
 * the version byte and the mapping from type to class. forVersion knows version 1 only, and
 * CURRENT holds that codec.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A frame is a FrameHeader carrying version, type, id, corrId, timestamp, flags and body length,
 * followed by the body bytes.
 */
public abstract class MessageCodec {
    private static final MessageCodec CURRENT = forVersion((byte) 1);

    public static MessageCodec forVersion(byte version) {
        switch (version) {
            case 1:
                return new MessageFactory();
            default:
                // Any other version throws NullPointerException rather than IOException, so
                // callers catching only IOException will not catch it; decodeWithVersion reaches
                // this for a frame with an unknown version.
                throw new NullPointerException("Unknown version: " + version);
        }
    }

    public static MessageCodec getDefault() {
        return CURRENT;
    }

    public final void writeMessage(ProtocolMessage message, DataOutputStream dataOutputStream) throws IOException {
        // The body is serialized before the header is built, because header.length needs its byte
        // count.
        byte[] array = message.toBytes();
        FrameHeader header = new FrameHeader();
        header.version = getVersion();
        header.type = message.getType();
        header.id = message.id;
        header.corrId = message.corrId;
        header.timestamp = message.timestamp;
        header.flags = message.flags;
        header.length = array.length;
        header.write(dataOutputStream);
        dataOutputStream.write(array);
        dataOutputStream.flush();
    }

    public final byte[] encode(ProtocolMessage message) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        writeMessage(message, new DataOutputStream(byteArrayOutputStream));
        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    public final ProtocolMessage readBody(FrameHeader header, DataInputStream dataInputStream) throws IOException {
        ProtocolMessage message = createMessage(header.type);
        // The body is read first, so the header's id, corrId, timestamp and flags overwrite
        // whatever readFrom set.
        message.readFrom(dataInputStream);
        message.id = header.id;
        message.corrId = header.corrId;
        message.timestamp = header.timestamp;
        message.flags = header.flags;
        return message;
    }

    public final ProtocolMessage readMessage(DataInputStream dataInputStream) throws IOException {
        FrameHeader header = new FrameHeader();
        header.read(dataInputStream);
        if (header.version != getVersion()) {
            throw new IOException("Unexpected message protocol version: " + header.version);
        }
        return readBody(header, dataInputStream);
    }

    public final ProtocolMessage decode(byte[] array) throws IOException {
        return readMessage(new DataInputStream(new ByteArrayInputStream(array)));
    }

    public static ProtocolMessage decodeAny(byte[] array) throws IOException {
        // The one-element array is an out-parameter that receives the frame's version; decodeAny
        // discards it.
        byte[] version = new byte[1];
        return decodeWithVersion(array, version);
    }

    public static ProtocolMessage decodeWithVersion(byte[] array, byte[] version) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
        FrameHeader header = new FrameHeader();
        header.read(dataInputStream);
        version[0] = header.version;
        // Unlike readMessage, there is no version check here: the codec is chosen by the frame's
        // own version.
        return forVersion(version[0]).readBody(header, dataInputStream);
    }

    public abstract byte getVersion();

    public abstract ProtocolMessage createMessage(byte type) throws IOException;
}
