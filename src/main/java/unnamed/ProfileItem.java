package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A storable record wrapping a flag record with a label, title and subtitle.
 *
 */
public final class ProfileItem extends StorableRecord {

    /** The underlying record */
    public ContactMessage data = new ContactMessage();

    /** Indicates if this item has been modified */
    public boolean dirty = false;

    /**
     * Gets this entry's identifier.
     *
     * @return String the record identifier
     */
    public final String getRecordId() {
        // The record id is the title (data.description). Two items with the same title share an
        // id, and a null title gives a null id.
        return getTitle();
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
        // Only data is stored; the dirty flag is not part of the written form.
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
        // Replaces data with the instance read. The cast throws ClassCastException if the stream
        // holds a different message type.
        this.data = (ContactMessage) MessageCodec.getDefault().readMessage(in);
    }

    /**
     * Gets the label string.
     *
     * @return String the item's label
     */
    public final String getLabel() {
        // The label is stored in data.name, the title in data.description and the subtitle in
        // data.url.
        return data.name;
    }

    /**
     * Sets the label.
     *
     * @param label the label to set
     */
    public final void setLabel(final String label) {
        this.data.name = label;
    }

    /**
     * Gets the title.
     *
     * @return String the item's title
     */
    public final String getTitle() {
        return data.description;
    }

    /**
     * Sets the title.
     *
     * @param title the title to set
     */
    public final void setTitle(final String title) {
        data.description = title;
    }

    /**
     * Gets the subtitle.
     *
     * @return String the item's subtitle
     */
    public final String getSubtitle() {
        return data.url;
    }

    /**
     * Sets the subtitle.
     *
     * @param subtitle the subtitle to set
     */
    public final void setSubtitle(final String subtitle) {
        data.url = subtitle;
    }

    /**
     * Checks if this profile is currently blocked.
     *
     * @return boolean if this profile is blocked
     */
    public final boolean isBlocked() {
        // Flag values used here are 1 for hidden, 2 for blocked and 4 for read-only; each setter
        // touches only its own flag.
        return data.hasFlag((byte) 2);
    }

    /**
     * Blocks or unblocks this profile.
     *
     * @param blocked true to block, false to unblock
     */
    public final void setBlocked(final boolean blocked) {
        data.setFlag((byte) 2, blocked);
    }

    /**
     * Gets if this profile is to remain hidden.
     *
     * @return boolean if this profile should remain hidden
     */
    public final boolean isHidden() {
        return data.hasFlag((byte) 1);
    }

    /**
     * Sets if this profile is to remain hidden.
     *
     * @param hidden true if this item should be hidden, false otherwise
     */
    public final void setHidden(final boolean hidden) {
        data.setFlag((byte) 1, hidden);
    }

    /**
     * Indicates if this item is read-only.
     *
     * @return boolean the read-only flag
     */
    public final boolean isReadOnly() {
        // Read-only can only be read here; this class offers no setter for it.
        return data.hasFlag((byte) 4);
    }
}
