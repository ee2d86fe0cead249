/*
 * A message of type 19 that carries a one-byte code and an enabled flag.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Status indicator.
 */
public final class StatusRecord extends Message implements Persistable {

    public byte code;

    public boolean enabled;

    public final byte getType() {
        return 19;
    }

    /**
     * The fields are read in the order write emits them: the code byte, then the boolean.
     */
    public final void read(DataInputStream in) throws IOException {
        code = in.readByte();
        enabled = in.readBoolean();
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeByte(code);
        out.writeBoolean(enabled);
    }
}
