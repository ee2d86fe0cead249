/*
 * Writes each log entry to standard output as "date level [thread] message".
 */
package com.zalrinor.framework.util.log;

import java.util.Date;

import unnamed.Log;

public class ConsoleLogger implements Logger {

  public final void log(long ts, int severity, String thread, String msg) {
    StringBuffer log = new StringBuffer();
    log.append(new Date(ts)).append(" ").append(Log.levelName(severity)).
      append(" [").append(thread).append("] ").append(msg);
    System.out.println(log.toString());
  }
}
