package com.zalrinor.framework.util.log;

/**
 * Receives log messages.
 */
public interface Logger {
  void log(long ts, int severity, String thread, String msg);
}
