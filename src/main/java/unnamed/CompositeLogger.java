/*
 * Logger that fans each record out to every logger in its array, in array order, passing
 * timestamp, severity, thread and message unchanged.
 */
package unnamed;

import com.zalrinor.framework.util.log.Logger;

public final class CompositeLogger implements Logger
{
    private Logger[] loggers;
    
    public CompositeLogger(final Logger[] loggers) {
        this.loggers = loggers;
    }
    
    public final void log(final long ts, final int severity, final String thread, final String msg) {
        int length;
        // A null array counts as empty, so logging then does nothing.
        if (this.loggers != null) {
            length = this.loggers.length;
        }
        else {
            length = 0;
        }
        for (int i = 0; i < length; ++i) {
            this.loggers[i].log(ts, severity, thread, msg);
        }
    }
}
