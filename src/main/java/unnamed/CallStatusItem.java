package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a call status record.
 *
 */
public final class CallStatusItem extends StorableRecord {

    /** Status details */
    public CallStatusMessage data = new CallStatusMessage();

    /**
     * Creates a CallStatusItem to be deserialized later.
     */
    public CallStatusItem() {
    }

    /**
     * Creates a CallStatusItem with the given detail info.
     * @param detail the record to wrap in this container
     */
    public CallStatusItem(final CallStatusMessage detail) {
        // Keeps the given object itself, not a copy, so later changes to detail show through this
        // item.
        data = detail;
    }

    /**
     * Gets this entry's identifier.
     *
     * @return the record identifier
     */
    public final String getRecordId() {
        // The id is the decimal text of corrId; for example, corrId 42 gives "42".
        return String.valueOf(data.corrId);
    }

    /**
     * Writes this object to the given stream.
     *
     * @param out the output stream to which to 
     *      write this object
     * @throws IOException if an I/O problem occurs
     *      while writing this object
     */
    public final void writeTo(final DataOutputStream out) throws IOException {
        MessageCodec.getDefault().writeMessage(this.data, out);
    }

    /**
     * Reads this object from the given stream.
     *
     * @param in the input stream from which to read
     *      this object
     * @throws IOException if an I/O problem occurs while
     *      reading this object
     */
    public final void readFrom(final DataInputStream in) throws IOException {
        // The cast throws ClassCastException if the stream holds another message type.
        this.data = (CallStatusMessage) MessageCodec.getDefault().readMessage(in);
    }

    /**
     * Gets this item's icon name.
     *
     * @return String the icon path
     */
    public final String getIconPath() {
        // Only kind 0 gets the success icon. Every other value, including unknown ones, gets the
        // failure icon.
        switch (data.kind) {
        case 0:
            return "/call/okcall.png";

        default:
            return "/call/failedcall.png";
        }
    }
}
