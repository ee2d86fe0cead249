/*
 * Static logging front end with a level threshold. Messages at or above the threshold go to the
 * current Logger with a timestamp, a level index and the calling thread's name. Levels run 0 to 3,
 * from DEBUG to ERROR.
 */
package unnamed;

import com.zalrinor.framework.util.log.ConsoleLogger;
import com.zalrinor.framework.util.log.Logger;

public final class AppLog {
	
	private static final String[] levelNames = { "DEBUG", "INFO", "WARN", "ERROR" };
	private static int level = 0;
	private static Logger logger = new ConsoleLogger();

	public static void setLogger(Logger logger) {
		AppLog.logger = logger;
	}
	
	/**
	 * Matching ignores case; an unknown name gives 0, which is DEBUG.
	 */
	public static int levelFromName(String name) {
		for (int i = 0; i < AppLog.levelNames.length; i++) {
			if (AppLog.levelNames[i].equals(name.toUpperCase())) {
				return i;
			}
		}
		return 0;
	}

	public static void setLevel(int level) {
		AppLog.level = level;
	}

	/**
	 * Only 0 to 3 are valid; other values throw ArrayIndexOutOfBoundsException.
	 */
	public static String levelName(int level) {
		return AppLog.levelNames[level];
	}

	public static void debug(String text) {
		AppLog.write(0, text);
	}

	public static void info(String text) {
		AppLog.write(1, text);
	}

	public static void warn(String text) {
		AppLog.write(2, text);
	}

	public static void error(String text) {
		AppLog.write(3, text);
	}

	public static void logException(String msg, Throwable t) {
		AppLog.error(new StringBuffer().append(msg).append(" : ").append(t.toString()).toString());
		t.printStackTrace();
	}

	/**
	 * With the threshold at 2, info (1) is dropped and warn (2) is logged.
	 */
	private static void write(int level, String text) {
		if (level >= AppLog.level) {
			AppLog.logger.log(System.currentTimeMillis(), level, Thread.currentThread().toString(), text);
		}
	}

}
