/*
 * Sends severity-3 log entries to the server as text messages named "LOGGER". Any failure while
 * sending is swallowed.
 */
package com.zalrinor.framework.util.log;

import unnamed.Bootstrap;
import unnamed.TextMessage;

public class ServerLogger implements Logger {

  private boolean logging;

  public ServerLogger () {
    logging = false;
  }

  public final synchronized void log(long ts, int severity,
                                     String thread, String msg) {
    // Synchronized methods are reentrant. If sending logs a severity-3 error on the same thread,
    // this flag stops the recursion.
    if (severity != 3 || logging) {
      return;
    } // end of if ()
    logging = true;
    try {
      TextMessage entry = new TextMessage();
      entry.setFlag((short) 1, true);
      entry.text = new StringBuffer().append("thread=").append(thread).
                       append(", msg=").append(msg).toString();
      entry.name = "LOGGER";

      Bootstrap.sendEnvelope(entry);
    } // end of try
    catch (Throwable e) {}
    finally {
      // The flag is reset even when sending throws, so later errors are still reported.
      logging = false;
    }
  }

}
