/*
 * Passes each log call to every logger in the array, in order; a null array logs nothing. The
 * array is held as given, not copied.
 */
package unnamed;

import com.zalrinor.framework.util.log.Logger;

public final class MultiLogger implements Logger {

	private Logger[] loggers;

	public MultiLogger(Logger[] loggers) {
		this.loggers = loggers;
	}

	public final void log(long time, int level, String thread, String text) {
		int count = this.loggers != null ? this.loggers.length : 0;
		for (int i = 0; i < count; i++) {
			this.loggers[i].log(time, level, thread, text);
		}
	}

}
