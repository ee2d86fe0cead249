/*
 * Forwards log entries to the persistent log history when they are at or above a configured
 * threshold.
 */
package com.zalrinor.framework.util.log;

import unnamed.Bootstrap;
import unnamed.ConfigManager;
import unnamed.Log;
import unnamed.LogHistory;

public class RMSLogger implements Logger {

  private int level;

  public RMSLogger () {
    // The threshold is read once, at construction.
    level = Log.levelOf(ConfigManager.getString("Log.RMSlogger.level"));
  }

  public final void log(long ts, int severity, String thread, String msg) {
    // Entries below the threshold are dropped. Entries are also dropped while no log history
    // exists.
    if (level > severity) {
      return;
    } // end of if ()
    LogHistory logHistory = Bootstrap.getLogHistory();
    if (logHistory == null) {
      return;
    } // end of if ()
    logHistory.logMessage(ts, severity, thread, msg);
  }

}
