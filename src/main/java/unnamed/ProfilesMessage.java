/*
 * Carries contact profiles as message type 25, written as a count followed by each profile's own
 * fields and read back in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contact profiles sent by the server.
 */
public final class ProfilesMessage extends ProtocolMessage implements Persistable {

    public ContactProfile[] contacts = new ContactProfile[0];

    public final byte getType() {
        return 25;
    }

    public final void readFrom(final DataInputStream in) throws IOException {
        ContactProfile[] read = new ContactProfile[in.readInt()];
        for (int i = 0; i < read.length; i++) {
            read[i] = new ContactProfile();
            read[i].readFrom(in);
        }
        // Contacts is replaced only after all profiles are read, so a failed read keeps the
        // previous array.
        contacts = read;
    }

    public final void write(final DataOutputStream out) throws IOException {
        out.writeInt(contacts.length);
        for (int i = 0; i < contacts.length; i++) {
            contacts[i].write(out);
        }
    }
}
