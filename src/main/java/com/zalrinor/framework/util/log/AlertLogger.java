/*
 * Turns severity-3 log entries into an on-screen error alert. Entries of any other severity are
 * ignored.
 */
package com.zalrinor.framework.util.log;

import unnamed.Bootstrap;
import unnamed.LocalizedText;
import unnamed.ScreenManager;

public class AlertLogger implements Logger {

  public final void log(long ts, int severity, String thread, String msg) {
    // Alerts are skipped until Bootstrap has a screen manager.
    if (severity == 3 && Bootstrap.getScreenManager() != null) {
      ScreenManager.showAlert("Error", LocalizedText.ofLiteral(msg),
    		       -2, null);
    } // end of if ()

  }

}
