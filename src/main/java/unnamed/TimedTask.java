package unnamed;

/**
 * A scheduled task with timeout support (in milliseconds).
 */
public abstract class TimedTask implements Runnable {

    /** The task's name. */
    public String name;

    private long timeoutMillis;
    private long startMillis;

    public TimedTask(String taskName) {
        this(taskName, 0);
    }

    /**
     * A timeout of zero or less means the task never expires; the clock starts at construction.
     */
    public TimedTask(String taskName, int millis) {
        timeoutMillis = millis;
        startMillis = System.currentTimeMillis();
        name = taskName;
    }

    /**
     * Checks if the task has timed out.
     *
     * @return true if the task has timed out
     */
    public final boolean isExpired() {
        // Strictly after start plus timeout.
        return (timeoutMillis > 0)
                && ((startMillis + timeoutMillis) < System.currentTimeMillis());
    }

    public abstract void run();

}
