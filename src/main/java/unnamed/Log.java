/*
 * Static logging front end: debug, info, warn and error map to levels 0 to 3 and pass through
 * write, which drops records below the current threshold and forwards the rest, with the current
 * time and thread name, to the installed Logger. The threshold starts at 0 and the logger at a
 * console logger, and both can be replaced at any time.
 */
package unnamed;

import com.zalrinor.framework.util.log.ConsoleLogger;
import com.zalrinor.framework.util.log.Logger;

public final class Log {

  private static final String[] LEVEL_NAMES;
  private static int level;
  private static Logger logger;

  public static void setLogger(final Logger logger) {
    Log.logger = logger;
  }

  /**
   * Matching ignores the case of name. Unknown names give 0, the DEBUG level, and name must be non-null.
   */
  public static int levelOf(final String name) {
    for (int i = 0; i < Log.LEVEL_NAMES.length; ++i) {
      if (Log.LEVEL_NAMES[i].equals(name.toUpperCase())) {
        return i;
      }
    }
    return 0;
  }

  public static void setLevel(final int level) {
    Log.level = level;
  }

  /**
   * level must be 0 to 3.
   */
  public static String levelName(final int level) {
    return Log.LEVEL_NAMES[level];
  }

  public static void debug(final String message) {
    write(0, message);
  }

  public static void info(final String message) {
    write(1, message);
  }

  public static void warn(final String message) {
    write(2, message);
  }

  public static void error(final String message) {
    write(3, message);
  }

  /**
   * The stack trace goes straight to standard error, outside the installed logger and regardless
   * of level.
   */
  public static void logException(final String message, final Throwable t) {
    error(message + " : " + t.toString());
    t.printStackTrace();
  }

  private static void write(final int level, final String message) {
    // Example: with the level set to 2, debug and info are dropped while warn and error pass.
    if (level >= Log.level) {
      Log.logger.log(System.currentTimeMillis(), level, Thread.currentThread().toString(), message);
    }
  }

  static {
    LEVEL_NAMES = new String[] { "DEBUG", "INFO", "WARN", "ERROR" };
    Log.level = 0;
    Log.logger = new ConsoleLogger();
  }
}
