/*
 * Wraps one HTTP connection and its streams for AttachmentLoader, copying the body and response in
 * 1 KB chunks with progress callbacks. Every step polls the owner's cancel flag, and an
 * IOException that arrives while the flag is set is rethrown as CancelledException. closeStreams
 * releases everything and may run from the owner's finally block and from the background cancel
 * thread at the same time. open must come before setHeader, writeBody, getResponseCode and
 * readResponse, since they all use the connection it creates.
 */
package unnamed;

import com.zalrinor.fcop.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTransfer {

    private HttpConnection connection;
    private DataInputStream input;
    private DataOutputStream output;
    private final AttachmentLoader owner;

    HttpTransfer(AttachmentLoader attachmentLoader) {
        this.owner = attachmentLoader;
    }

    /**
     * Closes anything left from an earlier request before opening, and refuses to open once
     * cancelled. The address comes from App.buildUrl, using the Comm.server setting and uri.
     */
    void open(String uri, String method) throws IOException, CancelledException {
        closeStreams();
        if (AttachmentLoader.isCancelled(this.owner))
            throw new CancelledException();
        connection = (HttpConnection) Connector.open(App.buildUrl(Config.getString("Comm.server"), uri));
        connection.setRequestMethod(method);
    }

    void setHeader(String header, String value) throws IOException {
        connection.setRequestProperty(header, value);
    }

    int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    byte[] readResponse(AttachmentTask.ProgressListener callback) throws IOException, CancelledException {
        byte[] responseBuf = null;
        input = connection.openDataInputStream();

        // ContentConnection.getLength returns -1 when the length is unknown; the long is narrowed
        // to int.
        int inputSize = (int) connection.getLength();
        if (inputSize != -1) {
            if (callback != null) {
                callback.onStart(inputSize, FileUtils.formatSize(inputSize));
            }
            // With a known length and no callback, the body is read with one readFully call into a
            // buffer of exact size.
            responseBuf = new byte[inputSize];
            if (callback == null) {
                input.readFully(responseBuf);
                return responseBuf;
            }
        } else {
            responseBuf = new byte[32768];
        }
        // Chunked path: reads up to 1024 bytes at a time until end of stream or cancel. The buffer
        // grows to totalRead + 32768 whenever fewer than 1024 bytes of room remain. Example: with
        // a known length of 5000, at totalRead 4000 only 1000 bytes remain, so the buffer grows to
        // 36768.
        int bufferSize = 1024;
        int totalRead = 0;
        while (!AttachmentLoader.isCancelled(owner)) {
            if (responseBuf.length < totalRead + bufferSize) {
                byte[] biggerBuf = new byte[totalRead + 32768];
                System.arraycopy(responseBuf, 0, biggerBuf, 0, responseBuf.length);
                responseBuf = biggerBuf;
            }

            int bytesRead;
            try {
                bytesRead = input.read(responseBuf, totalRead, bufferSize);
            } catch (IOException ex) {
                if (AttachmentLoader.isCancelled(owner))
                    throw new CancelledException();
                else
                    throw ex;
            }

            // A read of 0 bytes neither adds data nor stops the loop; only -1 ends it.
            if (bytesRead > 0) {
                totalRead += bytesRead;
                if (callback != null) {
                    callback.onProgress(totalRead);
                }
            }
            if (bytesRead == -1) {
                break;
            }
        }

        if (AttachmentLoader.isCancelled(owner)) {
            throw new CancelledException();
        }

        // The result is trimmed to the bytes actually read, so its length can differ from the
        // announced length.
        byte[] resultBuf = new byte[totalRead];
        System.arraycopy(responseBuf, 0, resultBuf, 0, totalRead);
        return resultBuf;
    }

    void writeBody(byte[] body, final AttachmentTask.ProgressListener callback) throws IOException, CancelledException {
        output = connection.openDataOutputStream();

        // Without a callback, the whole body goes out in one write.
        if (callback == null) {

            try {
                output.write(body);
            } catch (IOException ex) {
                if (AttachmentLoader.isCancelled(owner))
                    throw new CancelledException();
                else
                    throw ex;
            }
            if (AttachmentLoader.isCancelled(owner))
                throw new CancelledException();
        } else {
            // Each chunk of at most 1024 bytes is flushed and reported with the running total: a
            // 2500-byte body reports 1024, 2048 and 2500. An empty body reports only onStart.
            int totalUploaded = 0;
            callback.onStart(body.length, FileUtils.formatSize(body.length));
            while (!AttachmentLoader.isCancelled(owner)) {
                int bufferSize = 1024;
                if (totalUploaded >= body.length)
                    break;

                int bytesToWrite = body.length - totalUploaded;
                if (bytesToWrite > bufferSize) {
                    bytesToWrite = bufferSize;
                }

                try {
                    output.write(body, totalUploaded, bytesToWrite);
                    output.flush();
                } catch (IOException ex) {
                    if (AttachmentLoader.isCancelled(owner))
                        throw new CancelledException();

                    else
                        throw ex;
                }

                totalUploaded += bytesToWrite;
                callback.onProgress(totalUploaded);
            }
            if (AttachmentLoader.isCancelled(owner)) {
                throw new CancelledException();
            }
        }

        // Final flush, run on both paths.
        output.flush();
    }

    /**
     * Closing runs on a separate thread named CancelAttach, so cancel returns without waiting for
     * a close that may block.
     */
    void cancelAsync() {
        Thread closer = new Thread("CancelAttach") {

            public final void run() {
                HttpTransfer.this.closeStreams();
            }
        };
        closer.start();
    }

    /**
     * Connection, input and output are handled in that order. Each field is read under the lock
     * but closed outside it, so a slow close does not hold the monitor. Errors from close are
     * ignored, and the field is then set to null, so a second call finds nulls and does nothing.
     */
    void closeStreams() {
        DataInputStream in = null;
        Connection conn = null;
        DataOutputStream out = null;
        synchronized (this) {
            conn = this.connection;
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (Throwable t) {
            }
            synchronized (this) {
                this.connection = null;
            }
        }

        synchronized (this) {
            in = this.input;
        }
        if (in != null) {
            try {
                in.close();
            } catch (Throwable t) {
            }
            synchronized (this) {
                this.input = null;
            }
        }

        synchronized (this) {
            out = this.output;
        }
        if (out != null) {
            try {
                out.close();
            } catch (Throwable t) {
            }
            synchronized (this) {
                this.output = null;
            }
        }
    }
}
