/*
 * Moves attachment bytes to and from a remote store over HTTP, or keeps them inline in the
 * Attachment when the remote store is switched off. After an upload, the attachment's data holds
 * the server's reply, which download turns back into a refid query. A cancel flag shared with
 * HttpTransfer lets another thread stop a transfer: the transfer loops poll the flag, and the
 * current connection is closed in the background.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.HttpConnection;

public final class AttachmentLoader {

    private boolean cancelled = false;
    /**
     * Read once when the class loads, so changing MMS.remote.enable later has no effect on this
     * class.
     */
    private static final boolean remoteEnabled;
    private HttpTransfer activeTransfer;

    static {
        remoteEnabled = Config.getBoolean("MMS.remote.enable");
    }

    public final void uploadAttachment(Attachment attachment, final byte[] data,
                                     final AttachmentTask.ProgressListener callback) throws AppException, CancelledException {
        // size is always the original byte count, even when data is later replaced by the server
        // reply.
        attachment.size = data.length;
        if (!remoteEnabled) {
            attachment.data = data;
        } else {
            HttpTransfer connection = null;
            try {
                String uri = Config.getString("MMS.remote.upload.uri");
                uri = uri + "?id=" + App.getAccount().id + "&type=" + attachment.type;

                // Checked before the transfer object exists, so if cancel came first no connection
                // is opened.
                if (this.cancelled) {
                    throw new CancelledException();
                }

                try {
                    this.activeTransfer = connection = new HttpTransfer(this);
                    connection.open(uri, "POST");
                    connection.setHeader("Content-Type", "application/octet-stream");
                    connection.setHeader("Content-Length", String.valueOf(data.length));

                    connection.writeBody(data, callback);

                    if (this.cancelled) {
                        throw new CancelledException();
                    }

                    // A non-200 status becomes an IOException, which the generic catch below turns
                    // into AttachmentNoAccess.
                    int code = connection.getResponseCode();
                    if (code != HttpConnection.HTTP_OK) {
                        throw new IOException("Unexpected response code: " + code);
                    }

                    // the server answers with a reference to the stored attachment
                    byte[] response = connection.readResponse(null);
                    attachment.remote = true;
                    attachment.data = response;

                } catch (InterruptedIOException ex) {
                    throw new CancelledException();
                } catch (CancelledException ex) {
                    throw ex;
                } catch (Exception ex) {
                    // An exception raised while cancelled, such as one caused by the background
                    // close, is reported as a cancellation, not as an access error.
                    if (this.cancelled) {
                        throw new CancelledException();
                    }
                    Log.error("Error attaching image", ex);
                    throw new AppException("Error.AttachmentNoAccess");
                }

            } finally {
                if (connection != null) {
                    connection.closeStreams();
                }
            }
        }
    }

    public final byte[] downloadAttachment(Attachment attachment,
                                           final AttachmentTask.ProgressListener callback) throws AppException, CancelledException {
        // Inline data is returned directly, and the callback is never called for it.
        if (!attachment.remote) {
            return attachment.data;
        }

        HttpTransfer connection = null;
        try {
            String uri = Config.getString("MMS.remote.download.uri");
            // The stored bytes are decoded with the platform default charset to form the refid.
            uri = uri + "?refid=" + new String(attachment.data);

            try {
                this.activeTransfer = connection = new HttpTransfer(this);
                connection.open(uri, "GET");
                int code = connection.getResponseCode();
                // A 410 status becomes AttachmentExpired. The AppException catch below rethrows it
                // unchanged; that catch must stay ahead of the generic one, which would otherwise
                // turn it into AttachmentNoAccess.
                if (code == 410) {
                    throw new AppException("Error.AttachmentExpired");

                } else if (code != HttpConnection.HTTP_OK) {
                    throw new IOException("Unexpected response code: " + code);
                }

                return connection.readResponse(callback);

            } catch (InterruptedIOException ex) {
                throw new CancelledException();
            } catch (CancelledException e) {
                throw e;
            } catch (AppException e) {
                throw e;
            } catch (Exception ex) {
                // As in upload, a failure that follows cancel is a cancellation.
                if (this.cancelled) {
                    throw new CancelledException();
                }
                Log.error("Error loading image", ex);
                throw new AppException("Error.AttachmentNoAccess");

            }
        } finally {
            if (connection != null) {
                connection.closeStreams();
            }
        }
    }

    /**
     * The flag is set before the connection is closed, so IOExceptions caused by the close are
     * treated as cancellation. The flag is never cleared, so every later remote transfer by this
     * loader ends in CancelledException.
     */
    public final void cancel() {
        this.cancelled = true;
        if (this.activeTransfer != null) {
            this.activeTransfer.cancelAsync();
            this.activeTransfer = null;
        }
    }

    /**
     * Static accessor that HttpTransfer polls.
     */
    public static boolean isCancelled(AttachmentLoader loader) {
        return loader.cancelled;
    }
}
