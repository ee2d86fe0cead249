/*
 * Moves an attachment's bytes to and from a remote store over HTTP when MMS.remote.enable is set;
 * that setting is read once, when the class initializes. Otherwise the bytes stay inline in the
 * Attachment. Upload POSTs the raw bytes and keeps the returned reference id in attachment.data,
 * and download GETs by that id. cancel sets a flag that AttachmentConnection checks between steps,
 * and closes the current connection in the background. Failures after a cancel surface as
 * AbortException; other failures are logged and become FileException with a message key.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class AttachmentTransfer {
    /**
     * Once set, the flag is never cleared, so a cancelled instance aborts every later transfer.
     */
    private boolean cancelled = false;
    private static final boolean remoteEnabled = ConfigManager.getBoolean("MMS.remote.enable");
    /**
     * The connection currently in use, kept so that cancel can reach it; cancel sets it back to
     * null.
     */
    private AttachmentConnection connection;

    public final void uploadAttachment(Attachment attachment, byte[] data, ProgressListener progressListener) throws FileException, AbortException {
        // size is always recorded. Without remote storage the bytes stay inline and remote stays
        // unset, so downloadAttachment returns them as they are.
        attachment.size = data.length;
        if (!remoteEnabled) {
            attachment.data = data;
            return;
        }
        // The local reference is what the finally block closes, since cancel may null the field in
        // the meantime.
        AttachmentConnection connection = null;
        try {
            String uploadUrl = new StringBuffer().append(ConfigManager.getString("MMS.remote.upload.uri")).append("?id=").append(Bootstrap.getPreferences().accountId).append("&type=").append(attachment.type).toString();
            if (this.cancelled) {
                throw new AbortException();
            }
            try {
                this.connection = connection = new AttachmentConnection(this);

                connection.openConnection(uploadUrl, "POST");

                connection.setHeader("Content-Type", "application/octet-stream");
                connection.setHeader("Content-Length", String.valueOf(data.length));

                connection.writeBody(data, progressListener);
                // Checked again because a cancel can arrive after writeBody has returned normally.
                if (this.cancelled) {
                    throw new AbortException();
                }
                int responseCode = connection.getResponseCode();
                // On 200 the response body is a reference id. It replaces data and sets remote,
                // and a download later sends it as refid.
                if (responseCode == 200) {
                    // With a null listener, readResponse enforces the declared length, so a
                    // truncated id raises EOFException and ends as FileException.
                    byte[] attachmentId = connection.readResponse(null);
                    attachment.remote = true;
                    attachment.data = attachmentId;
                    return;
                }
                throw new IOException(new StringBuffer().append("Unexpected response code: ").append(responseCode).toString());
            } catch (InterruptedIOException e) {
                throw new AbortException();
            } catch (AbortException e) {
                throw e;
            } catch (Exception e) {
                if (this.cancelled) {
                    throw new AbortException();
                }
                Log.logException("Error attaching image", e);
                throw new FileException("Error.AttachmentNoAccess");
            }
        } finally {
            if (connection != null) {
                connection.closeStreams();
            }
        }
    }

    public final byte[] downloadAttachment(Attachment attachment, ProgressListener progressListener) throws FileException, AbortException {
        // An inline attachment returns its own array, not a copy.
        if (!attachment.remote) {
            return attachment.data;
        }
        AttachmentConnection connection = null;
        try {
            // The stored id bytes are turned back into a String with the platform default charset
            // to form the refid parameter.
            String downloadUrl = new StringBuffer().append(ConfigManager.getString("MMS.remote.download.uri")).append("?refid=").append(new String(attachment.data)).toString();
            try {
                this.connection = connection = new AttachmentConnection(this);
                connection.openConnection(downloadUrl, "GET");

                int responseCode = connection.getResponseCode();
                // 410 maps to Error.AttachmentExpired, which the FileException catch below passes
                // through unchanged; any other non-200 code ends as Error.AttachmentNoAccess.
                if (responseCode == 410) {
                    throw new FileException("Error.AttachmentExpired");
                } else if (responseCode != 200) {
                    throw new IOException(new StringBuffer().append("Unexpected response code: ").append(responseCode).toString());
                } else {
                    return connection.readResponse(progressListener);
                }
            } catch (InterruptedIOException e) {
                throw new AbortException();
            } catch (AbortException e) {
                throw e;
            } catch (FileException e) {
                throw e;
            } catch (Exception e) {
                // As in upload, a failure that follows cancel is reported as an abort.
                if (this.cancelled) {
                    throw new AbortException();
                }
                Log.logException("Error loading image", e);
                throw new FileException("Error.AttachmentNoAccess");
            }
        } finally {
            if (connection != null) {
                connection.closeStreams();
            }
        }
    }

    /**
     * The flag is set first, so a stream error caused by the background close is reported as an
     * abort. Later calls find the field null and only set the flag again.
     */
    public final void cancel() {
        this.cancelled = true;
        if (this.connection != null) {
            this.connection.cancelInBackground();
            this.connection = null;
        }
    }

    /**
     * Static accessor through which AttachmentConnection reads the flag.
     */
    public static boolean isCancelled(AttachmentTransfer attachmentTransfer) {
        return attachmentTransfer.cancelled;
    }
}
