// Service stand-in (stubs/, not the real service): one phone's state on the stand-in server.
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import unnamed.ForwardCallMessage;
import unnamed.TextMessage;
import unnamed.ContactMessage;
import unnamed.ProtocolMessage;
import unnamed.MessageCodec;
import unnamed.MessageFragmenter;
import unnamed.SerializableRecord;

/**
 * One phone known to the service stand-in (see ServiceServer): its registration, credits,
 * profile, contacts, forward numbers, stored texts, the ids it sent (to drop repeats) and the
 * messages to it not yet ACKed. A phone that was written to before it registered has key 0.
 */
final class ServiceUser {

    /** A message to the phone: its frames (itself, or its fragments) not yet ACKed. */
    static final class Pending {
        final ArrayList<ProtocolMessage> frames = new ArrayList<ProtocolMessage>();
        /** When the last frame is ACKed, this phone gets DELIVERY_STATUS 3 for its text notifyId. */
        String notifyPhone;
        long notifyId;
    }

    /** A stored text with its status as the client keeps it (CallRecord.status). */
    static final class Stored {
        byte status;
        TextMessage text;
    }

    static final int MAX_SEEN = 5000;
    static final int MAX_STORED = 200;

    final String phone;
    long key;
    String code;
    int credits;
    Hashtable profile = new Hashtable();
    final LinkedHashMap<String, ContactMessage> contacts = new LinkedHashMap<String, ContactMessage>();
    final LinkedHashMap<String, ForwardCallMessage> forwards = new LinkedHashMap<String, ForwardCallMessage>();
    final ArrayList<Stored> stored = new ArrayList<Stored>();
    final LinkedHashSet<Long> seen = new LinkedHashSet<Long>();
    final ArrayList<Pending> pending = new ArrayList<Pending>();

    /** The open session, null while offline. */
    ServiceServer.Link link;
    /** Fragments from the phone waiting for the rest. */
    MessageFragmenter fragments;

    ServiceUser(String phone, int credits) {
        this.phone = phone;
        this.credits = credits;
    }

    boolean registered() {
        return key != 0;
    }

    /** False when the phone sent this id before. */
    boolean firstSeen(long id) {
        if (!seen.add(Long.valueOf(id))) {
            return false;
        }
        if (seen.size() > MAX_SEEN) {
            Iterator<Long> it = seen.iterator();
            it.next();
            it.remove();
        }
        return true;
    }

    void store(TextMessage text, byte status) {
        Stored s = new Stored();
        s.status = status;
        s.text = text;
        stored.add(s);
        if (stored.size() > MAX_STORED) {
            stored.remove(0);
        }
    }

    /** The stored text the phone sent with this id (status 0 or more), or null. */
    Stored sent(long id) {
        for (Stored s : stored) {
            if (s.status >= 0 && s.text.id == id) {
                return s;
            }
        }
        return null;
    }

    /** The stored text the phone received with this corrId (status below 0), or null. */
    Stored received(long corrId) {
        for (Stored s : stored) {
            if (s.status < 0 && s.text.corrId == corrId) {
                return s;
            }
        }
        return null;
    }

    /** True when this phone keeps the other phone as a contact with Block on (flag 2). */
    boolean blocks(String otherPhone) {
        for (ContactMessage c : contacts.values()) {
            if (otherPhone.equals(Service.digits(c.description)) && c.hasFlag((byte) 2)) {
                return true;
            }
        }
        return false;
    }

    String name() {
        String name = (String) profile.get("name");
        return name == null || name.length() == 0 ? phone : name;
    }

    void write(DataOutputStream out, MessageCodec codec) throws IOException {
        out.writeUTF(phone);
        out.writeLong(key);
        SerializableRecord.writeString(out, code);
        out.writeInt(credits);
        SerializableRecord.writeMap(out, profile);
        out.writeInt(contacts.size());
        for (ContactMessage c : contacts.values()) {
            writeFrame(out, codec, c);
        }
        out.writeInt(forwards.size());
        for (ForwardCallMessage a : forwards.values()) {
            writeFrame(out, codec, a);
        }
        out.writeInt(stored.size());
        for (Stored s : stored) {
            out.writeByte(s.status);
            writeFrame(out, codec, s.text);
        }
        out.writeInt(seen.size());
        for (Long id : seen) {
            out.writeLong(id.longValue());
        }
        out.writeInt(pending.size());
        for (Pending p : pending) {
            SerializableRecord.writeString(out, p.notifyPhone);
            out.writeLong(p.notifyId);
            out.writeInt(p.frames.size());
            for (ProtocolMessage m : p.frames) {
                writeFrame(out, codec, m);
            }
        }
    }

    static ServiceUser read(DataInputStream in, MessageCodec codec) throws IOException {
        ServiceUser u = new ServiceUser(in.readUTF(), 0);
        u.key = in.readLong();
        u.code = SerializableRecord.readString(in);
        u.credits = in.readInt();
        u.profile = SerializableRecord.readMap(in);
        for (int i = in.readInt(); i > 0; i--) {
            ContactMessage c = (ContactMessage) readFrame(in, codec);
            u.contacts.put(c.description, c);
        }
        for (int i = in.readInt(); i > 0; i--) {
            ForwardCallMessage a = (ForwardCallMessage) readFrame(in, codec);
            u.forwards.put(a.label, a);
        }
        for (int i = in.readInt(); i > 0; i--) {
            byte status = in.readByte();
            u.store((TextMessage) readFrame(in, codec), status);
        }
        for (int i = in.readInt(); i > 0; i--) {
            u.seen.add(Long.valueOf(in.readLong()));
        }
        for (int i = in.readInt(); i > 0; i--) {
            Pending p = new Pending();
            p.notifyPhone = SerializableRecord.readString(in);
            p.notifyId = in.readLong();
            for (int j = in.readInt(); j > 0; j--) {
                p.frames.add(readFrame(in, codec));
            }
            u.pending.add(p);
        }
        return u;
    }

    static void writeFrame(DataOutputStream out, MessageCodec codec, ProtocolMessage m) throws IOException {
        byte[] frame = codec.encode(m);
        out.writeInt(frame.length);
        out.write(frame);
    }

    static ProtocolMessage readFrame(DataInputStream in, MessageCodec codec) throws IOException {
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return codec.decode(frame);
    }
}
