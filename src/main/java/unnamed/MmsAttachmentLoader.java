/*
 * Moves MMS attachment bytes to and from a remote server over HTTP, or keeps them inline when
 * remote storage is off in config. upload and download each build a URL, open a new HttpTransfer
 * and close it in a finally block; the transfer is also kept in activeTransfer so cancel can close
 * it from another thread. A shared cancelled flag is checked before connecting, between steps and
 * inside the read and write loops. After a remote upload, attachment.data holds the server's
 * reference id and enabled is true, which download relies on to fetch the bytes back.
 */
package unnamed;

import com.zalrinor.fcop.FileUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class MmsAttachmentLoader
{
	/**
	 * Set by cancel and never cleared, so once a loader is cancelled every later upload or
	 * download on it fails with AppException.
	 */
	private boolean cancelled;
  /**
   * Read once when the class loads; when the key is absent, upload stores the bytes inline and
   * never touches the network.
   */
  private static final boolean remoteEnabled = Config.hasKey("MMS.remote.enable");
  private static final String serverAddress = Config.getString("Comm.server");
  /**
   * The most recent transfer, kept only so cancel can close it; cancel clears it.
   */
  private HttpTransfer activeTransfer;

	///////////////////////////////////////////////////////////////////////////
	// Uploading
	///////////////////////////////////////////////////////////////////////////

	public final void upload(MediaContent attachment, byte[] data, WaitProcessThread.WaitScreen progress)
	throws ConfigException, AppException
	{   
		// Recorded on both the inline and remote paths, since it comes before the remoteEnabled
		// check.
		attachment.priority = data.length; // save file length

    // enabled is not set here; download returns data directly only while enabled is false.
    if (!remoteEnabled) {
      attachment.data = data;
      return;
    }

		HttpTransfer connector = null;
		try {
			String uploadUrl = Config.getString("MMS.remote.upload.uri")
			  					+ "?id=" + App.getCurrentUser().id + "&type="
								+ attachment.kind;

			// Checked before any connection is opened; open checks the flag again.
			if (cancelled) throw new AppException();

			try {
        connector = activeTransfer = new HttpTransfer(this);
				connector.open(uploadUrl, "POST");
				connector.setHeader("Content-Type", "application/octet-stream");
				connector.setHeader("Content-Length", String.valueOf(data.length));
				connector.writeBody(data, progress);

				// Catches a cancel that arrives after the whole body has been written but before
				// the response is read.
				if (cancelled) throw new AppException();

				int responseCode = connector.getResponseCode();
				if (responseCode!=HttpConnection.HTTP_OK)
          throw new IOException("Unexpected response code: " + responseCode);

				// The response body is read without progress and replaces the file bytes; it is
				// the reference id that download later sends as refid.
				data = connector.readBody(null);

        // Attachment enabled (response after successful upload is the reference id)
        attachment.enabled = true;
        attachment.data = data;
			}
      catch (InterruptedIOException e) {
        // A timed-out or interrupted transfer is reported the same way as a cancellation.
        throw new AppException();
      }
      catch(AppException e) {
        throw e;
      }
      catch (Exception e) {
				// Closing the connection from cancel makes a blocked call throw an IOException;
				// with the flag set it is reported as cancellation, not as an access error.
				if (cancelled) throw new AppException();
        AppLog.logException("Error attaching image", e);
        throw new ConfigException(Messages.get("Error.AttachmentNoAccess"));
			}
		}
		finally {
			if (connector!=null) {
				connector.close();
      }
    }
  }

	///////////////////////////////////////////////////////////////////////////
	// Downloading
	///////////////////////////////////////////////////////////////////////////

	public final byte[] download(MediaContent attachment, WaitProcessThread.WaitScreen progress)
	  throws ConfigException, AppException
	{
		// If attachment is disabled, it contains actual data
		if (!attachment.enabled) {
			// The bytes stored inline by upload are returned as they are, with no network use.
			return attachment.data;
		}

		HttpTransfer connector = null;
		try {
			// The stored reference id bytes are turned back into a string with the platform
			// default charset.
			String downloadUrl = Config.getString("MMS.remote.download.uri")
				+ "?refid=" + new String(attachment.data);

			try {
        connector = activeTransfer = new HttpTransfer(this);
				connector.open(downloadUrl, "GET");

        int responseCode = connector.getResponseCode();
        
        // 410 means the server no longer holds the attachment and gets its own message; the
        // ConfigException catch below rethrows it so the generic handler does not replace it.
        if (responseCode==HttpConnection.HTTP_GONE)
				{
					throw new ConfigException(Messages.get("Error.AttachmentExpired"));
				}
				if (responseCode!=HttpConnection.HTTP_OK)
				{
					// Any other non-200 code falls into the generic catch and becomes the
					// no-access ConfigException.
					throw new IOException("Unexpected response code: " + responseCode);
				}

				return connector.readBody(progress);
			}
      catch (InterruptedIOException e) {
        throw new AppException();
      }
      catch(AppException e) {
        throw e;
      }
      catch(ConfigException e) {
        throw e;
      }
      catch(Exception e) {
        AppLog.logException("Error loading image", e);
        throw new ConfigException(Messages.get("Error.AttachmentNoAccess"));
      }
		}
		finally {
			if (connector!=null) connector.close();
    }
  }

	///////////////////////////////////////////////////////////////////////////
	// HTTP Connection
	///////////////////////////////////////////////////////////////////////////

	private final class HttpTransfer
	{
    private HttpConnection connection;
    private DataInputStream input;
    private DataOutputStream output;
    private final MmsAttachmentLoader owner;

    private HttpTransfer(final MmsAttachmentLoader owner) {
      this.owner = owner;
    }

 		private void open(final String path, final String method)
			throws IOException, AppException
		{
			// Closes any connection and streams left from an earlier open on this instance before
			// they are replaced.
			close(); // sanitation
			
			if (owner.isCancelled()) { // don't touch the network
				throw new AppException();
			}
			connection = (HttpConnection)Connector.open(
				App.buildUrl(owner.getServerAddress(), path));
			connection.setRequestMethod(method);
		}

		private void setHeader(final String key, final String value)
			throws IOException
		{
			connection.setRequestProperty(key, value);
		}

		private int getResponseCode()
			throws IOException
		{
			return connection.getResponseCode();
		}

		private byte[] readBody(final WaitProcessThread.WaitScreen progress)
			throws IOException, AppException
		{
			byte[] buffer;
			input = ((InputConnection)connection).openDataInputStream();
			
			// Here we are just like BufferedReader. Except that image is BINARY not TEXT.
			final int capacity = (int)((ContentConnection)connection).getLength();
			// getLength gives -1 when the server sent no length. With a known length and no
			// progress screen the body is read in one readFully call; with a progress screen it
			// still goes through the chunked loop, so progress and cancellation are seen every
			// 1024 bytes.
			if (capacity != -1) {
				// Length known - allocate exact amount
				if (progress != null) {
					progress.setProgressText(capacity, FileUtils.formatSize(capacity));
				}
				buffer = new byte[capacity];
				if (progress == null) {
					input.readFully(buffer); // use built-in method optimized for native
					return buffer;           // implementation
				}
			} else { // Otherwise allocate reasonable buffer and resize as needed
				buffer = new byte[32768];
			}

			// 1. Set aside buffer of minimum size
			// 2. Loop through data calling read for as much as fits
			// 3. If read returns -1, we know we've reached end.
			// 4. Stop early too, if cancelled before END.
			// 5. When returning data, create a new array of the exact size and copy
			//    the data read into it
			int recvCount = 0, total = 0;
			while (!owner.isCancelled())
			{
				// Make sure there is a sizable buffer
				final int READ_LENGTH = 1024;
				// Keeps room for a full 1024-byte read after total; for example a 32768-byte
				// buffer with total 32000 grows to 64768 and the 32000 bytes are copied across. A
				// known-length buffer under 1024 bytes grows on the first pass.
				if (buffer.length < total + READ_LENGTH) {
					byte[] temp = new byte[total + 32768]; // room for 32K past the data read so far
					System.arraycopy(buffer, 0, temp, 0, buffer.length);
					buffer = temp;
				}

				try {
					// read may return fewer than 1024 bytes; only positive counts advance total,
					// and -1 ends the loop.
					recvCount = input.read(buffer, total, READ_LENGTH);
				}
				catch (IOException e) {
					if (owner.isCancelled())
						throw new AppException();
					throw e;
				}
				if (recvCount>0) {
					total += recvCount;
					if (progress != null)
						progress.setProgress(total);
				}
					
				if (recvCount==-1)
					break; // EOF
      }

      // The loop also ends on cancellation, so partial data is never returned.
      if (owner.isCancelled()) throw new AppException();

      // Trims the buffer to the bytes actually received.
      byte[] result = new byte[total];
			System.arraycopy(buffer, 0, result, 0, total);
			return result;
		}

		private void writeBody(final byte[] data, final WaitProcessThread.WaitScreen progress)
			throws IOException, AppException
		{
			output = ((OutputConnection)connection).openDataOutputStream();
			// Without a progress screen the whole body goes out in one write, so cancellation is
			// only seen before and after it.
			if (progress == null) {
				try {
					output.write(data);
				}
				catch (IOException e) {
					if (owner.isCancelled())
						throw new AppException();
					throw e;
				}
				if (owner.isCancelled())
					throw new AppException();
			}
			else {
				int base = 0;
				progress.setProgressText(data.length, FileUtils.formatSize(data.length));
        while (!owner.isCancelled() && base<data.length) {
					// write in fixed chunks (so we can run and exit immediately)
					int left = data.length - base;
					// Chunks of at most 1024 bytes, each flushed, so progress moves and cancel is
					// checked between them; 2500 bytes go out as 1024, 1024 and 452.
					if (left > 1024) {
						left = 1024;
					}
					try {
						output.write(data, base, left);
						output.flush();
					}
					catch (IOException e) {
						if (owner.isCancelled())
							throw new AppException();
						throw e;
					}
					base += left;
					progress.setProgress(base);
				}
				if (owner.isCancelled())
					throw new AppException();
			}
			output.flush();
		}

		private void cancelAsync()
		{
			// Closing runs on its own thread so the caller of cancel does not wait on a close that
			// may block.
			new Thread("CancelAttach") { public final void run() { close(); } }.start();
		}

		private void close()
		{
			// Cancelling closes from a separate thread, so the fields are
			// read and cleared under a lock
			Object mutex = this;

			Connection temp;
			// Each field is read and cleared under the lock but closed outside it, so a slow close
			// does not hold the lock; close errors are ignored.
			synchronized(mutex) { temp = this.connection; }
			if (temp!=null) {
				try { temp.close(); }
				catch(Throwable e) {/* no errors when closing */}
				synchronized(mutex) { this.connection = null; }
			}

			DataInputStream tempIn;
			synchronized(mutex) { tempIn = this.input; }
			if (tempIn!=null) {
				try { tempIn.close(); }
				catch(Throwable e) {/* no errors when closing */}
				synchronized(mutex) { this.input = null; }
			}

			DataOutputStream tempOut;
			synchronized(mutex) { tempOut = this.output; }
			if (tempOut!=null) {
				try { tempOut.close(); }
				catch(Throwable e) {/* no errors when closing */}
				synchronized(mutex) { this.output = null; }
			}
    }
  }
  
  private boolean isCancelled() { return cancelled; }
  private static String getServerAddress() { return serverAddress; }

  public final void cancel()
  {
    // The flag is set before closing, so the IOException the close causes in the working thread is
    // treated as cancellation.
    cancelled = true;
    if (activeTransfer != null) {
      activeTransfer.cancelAsync();
      activeTransfer = null;
    }
  }
}
