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
   * Matching ignores the case of s. Unknown names give 0, the DEBUG level, and s must be non-null.
   */
  public static int levelOf(final String s) {
    for (int i = 0; i < Log.LEVEL_NAMES.length; ++i) {
      if (Log.LEVEL_NAMES[i].equals(s.toUpperCase())) {
        return i;
      }
    }
    return 0;
  }

  public static void setLevel(final int level) {
    Log.level = level;
  }

  /**
   * n must be 0 to 3.
   */
  public static String levelName(final int n) {
    return Log.LEVEL_NAMES[n];
  }

  public static void debug(final String s) {
    write(0, s);
  }

  public static void info(final String s) {
    write(1, s);
  }

  public static void warn(final String s) {
    write(2, s);
  }

  public static void error(final String s) {
    write(3, s);
  }

  /**
   * The stack trace is printed whatever the current level.
   */
  public static void logException(final String s, final Throwable t) {
    error(s + " : " + t.toString());
    t.printStackTrace();
  }

  /**
   * Messages below the level are dropped; for example, level 2 keeps WARN and ERROR. The logger
   * must be non-null.
   */
  private static void write(final int n, final String s) {
    if (n >= Log.level) {
      Log.logger.log(System.currentTimeMillis(), n, Thread.currentThread().toString(), s);
    }
  }

  static {
    LEVEL_NAMES = new String[] { "DEBUG", "INFO", "WARN", "ERROR" };
    Log.level = 0;
    Log.logger = new ConsoleLogger();
  }
}
