package unnamed;

/**
 * Base class for named tasks
 */
public abstract class NamedTask
    implements Runnable {

    /**
     * Name of the task
     */
    public String name;

    /**
     * The name is stored as given; null is not rejected.
     */
    public NamedTask(String name) {
        this.name = name;
    }

    public abstract void run();
}
