/*
 * Wraps one HttpConnection to the configured server for a single attachment request. The call
 * order is openConnection, then setHeader, then writeBody and/or getResponseCode with
 * readResponse, and closeStreams last. Each step checks the owning AttachmentTransfer's cancelled
 * flag. An IOException raised after a cancel is rethrown as AbortException, so callers can tell a
 * user cancel from a network failure. cancelInBackground closes the connection and streams on a
 * separate thread; an I/O call that then fails is reported as an abort because the flag is already
 * set.
 */
package unnamed;

import com.zalrinor.fcop.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AttachmentConnection {
    private HttpConnection http;
    private DataInputStream input;
    private DataOutputStream output;
    private final AttachmentTransfer owner;

AttachmentConnection(AttachmentTransfer attachmentTransfer) {
    this.owner = attachmentTransfer;
}

    /**
     * Whatever an earlier request left open is closed first. A cancel seen here stops before any
     * connection is opened.
     */
    void openConnection(String path, String method) throws IOException, AbortException {
        closeStreams();
        if (AttachmentTransfer.isCancelled(this.owner)) {
            throw new AbortException();
        }
        this.http = (HttpConnection) Connector.open(Bootstrap.buildHttpUrl(ConfigManager.getString("Comm.server"), path));
        this.http.setRequestMethod(method);
    }

    void setHeader(String name, String value) throws IOException {
        this.http.setRequestProperty(name, value);
    }

    int getResponseCode() throws IOException {
        return this.http.getResponseCode();
    }

/**
 * Reads the whole body and returns an array trimmed to the bytes actually read. With a known
 * length and no listener, reads stop at the declared length, and a shorter body raises
 * EOFException. With a listener, the declared length only sizes the first buffer and feeds
 * onStart, and reading runs to end of stream.
 */
byte[] readResponse(ProgressListener progressListener) throws IOException, AbortException {
    this.input = this.http.openDataInputStream();
    long declaredLength = this.http.getLength();
    // A length that is unknown, negative or above Integer.MAX_VALUE is treated as -1, meaning no
    // declared length.
    int contentLength = (declaredLength < 0 || declaredLength > Integer.MAX_VALUE) ? -1 : (int) declaredLength;

    byte[] responseBuffer;
    if (contentLength != -1) {
        if (progressListener != null) {
            progressListener.onStart(contentLength, FileUtils.formatSize(contentLength));
        }
        // The first buffer is at most 32768 bytes even when the declared length is larger; it
        // grows below as needed.
        responseBuffer = new byte[Math.min(contentLength, 32768)];
    } else {
        responseBuffer = new byte[32768];
    }

    int totalRead = 0;
    int chunkSize = 1024;

    while (!AttachmentTransfer.isCancelled(this.owner)) {
        if (contentLength != -1 && progressListener == null && totalRead >= contentLength) {
            break;
        }
        int toRead = chunkSize;
        // Example: contentLength 2500 with no listener gives requests of 1024, 1024, then 452, and
        // the loop stops at totalRead 2500 without waiting for end of stream.
        if (contentLength != -1 && progressListener == null && contentLength - totalRead < toRead) {
            toRead = contentLength - totalRead;
        }
        // grow the buffer when the next chunk would not fit
        if (responseBuffer.length < totalRead + toRead) {
            // The new size, totalRead + 32768, always fits the next chunk of at most 1024 bytes.
            // For example, at totalRead 32000 a 32768-byte buffer cannot take 1024 more, so it is
            // replaced by one of 64768 bytes.
            byte[] newBuffer = new byte[totalRead + 32768];
            System.arraycopy(responseBuffer, 0, newBuffer, 0, totalRead);
            responseBuffer = newBuffer;
        }
        int bytesRead;
        try {
            bytesRead = this.input.read(responseBuffer, totalRead, toRead);
        } catch (IOException ioEx) {
            if (AttachmentTransfer.isCancelled(this.owner)) {
                throw new AbortException();
            } else {
                throw ioEx;
            }
        }

        // A read of 0 bytes leaves the count unchanged, and the loop tries again.
        if (bytesRead > 0) {
            totalRead += bytesRead;
            if (progressListener != null) {
                progressListener.onProgress(totalRead);
            }
        }

        if (bytesRead == -1) {
            break;
        }
    }

    // A cancel wins even over a complete body: the data read so far is dropped and AbortException
    // is thrown.
    if (AttachmentTransfer.isCancelled(this.owner)) {
        throw new AbortException();
    }

    if (contentLength != -1 && progressListener == null && totalRead < contentLength) {
        throw new EOFException();
    }

    // The unused tail of the working buffer is dropped, so the result's length is the byte count.
    byte[] exactLengthBuffer = new byte[totalRead];
    System.arraycopy(responseBuffer, 0, exactLengthBuffer, 0, totalRead);
    return exactLengthBuffer;
}

    /**
     * Without a listener, the body goes out in one write. With a listener, it is sent in 1024-byte
     * slices, each flushed, with onProgress after each slice. Example: 2500 bytes go as 1024, 1024
     * and 452, with progress 1024, 2048 and 2500. A cancel stops the loop between slices and ends
     * in AbortException.
     */
    void writeBody(byte[] body, ProgressListener progressListener) throws IOException, AbortException {
        this.output = this.http.openDataOutputStream();

        if (progressListener == null) {
            try {
                this.output.write(body);
            } catch (IOException ioEx) {
                if (AttachmentTransfer.isCancelled(this.owner)) {
                    throw new AbortException();
                } else {
                    throw ioEx;
                }
            }
            if (AttachmentTransfer.isCancelled(this.owner)) {
                throw new AbortException();
            }
        } else {
            int sentBytes = 0;
            int chunkSize = 1024;

            progressListener.onStart(body.length, FileUtils.formatSize(body.length));

            while (!AttachmentTransfer.isCancelled(this.owner) && sentBytes < body.length) {
                int remaining = body.length - sentBytes;
                if (remaining > chunkSize) {
                    remaining = chunkSize;
                }

                try {
                    this.output.write(body, sentBytes, remaining);
                    this.output.flush();
                } catch (IOException ioEx) {
                    if (AttachmentTransfer.isCancelled(this.owner)) {
                        throw new AbortException();
                    } else {
                        throw ioEx;
                    }
                }

                sentBytes += remaining;
                progressListener.onProgress(sentBytes);
            }

            if (AttachmentTransfer.isCancelled(this.owner)) {
                throw new AbortException();
            }
        }

        this.output.flush();
    }

    /**
     * The close runs on a new thread named CancelAttach, so the caller of cancel does not wait for
     * it.
     */
    void cancelInBackground() {
        new Thread("CancelAttach") {
            private final AttachmentConnection connection;

            {
                this.connection = AttachmentConnection.this;
            }

            public final void run() {
                this.connection.closeStreams();
            }
        }.start();
    }

    /**
     * Closes the connection, then the input stream, then the output stream, each on its own. Any
     * Throwable from a close is swallowed, so the remaining ones are still closed. Each field is
     * read and cleared under the object's lock, but close itself runs outside the lock. A second
     * call finds all fields null and does nothing.
     */
    void closeStreams() {
        // Close HTTP connection
        HttpConnection httpConnection;
        synchronized (this) {
            httpConnection = this.http;
        }
        if (httpConnection != null) {
            try {
                httpConnection.close();
            } catch (Throwable t) {
                // ignore
            }
            synchronized (this) {
                this.http = null;
            }
        }

        // Close input stream
        DataInputStream dataInputStream;
        synchronized (this) {
            dataInputStream = this.input;
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (Throwable t) {
                // ignore
            }
            synchronized (this) {
                this.input = null;
            }
        }

        // Close output stream
        DataOutputStream dataOutputStream;
        synchronized (this) {
            dataOutputStream = this.output;
        }
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (Throwable t) {
                // ignore
            }
            synchronized (this) {
                this.output = null;
            }
        }
    }
}
