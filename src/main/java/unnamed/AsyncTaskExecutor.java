/*
 * Runs queued NamedTask objects one after another on a single thread of its own. start must be
 * called once to launch that thread, and stop ends it by queuing a null marker that run treats as
 * the end.
 */
package unnamed;

public final class AsyncTaskExecutor implements Runnable {
    private static int threadCounter = 0;
    public Thread thread;
    private BlockingQueue queue = new BlockingQueue();

    public AsyncTaskExecutor() {
        this(null);
    }

    /**
     * Without a name, the thread gets a numbered default from a counter shared by all executors,
     * for example AsyncTaskExecutor-0 for the first such executor.
     */
    public AsyncTaskExecutor(String name) {
        if (name == null) {
            name = new StringBuffer().append("AsyncTaskExecutor-").append(threadCounter++).toString();
        }
        this.thread = new Thread(this, name);
    }

    public final void start() {
        this.thread.start();
    }

    public final void stop() {
        Thread thread = this.thread;
        // Nothing is queued if the thread was never started or has already ended.
        if (thread != null && thread.isAlive()) {
            this.queue.put(null);
        }
    }

    public final void addTask(NamedTask namedTask) {
        Log.debug(new StringBuffer().append("addTask: ").append(namedTask.name).toString());
        this.queue.put(namedTask);
    }

    public final void run() {
        Log.info("STARTED AsyncTaskExecutor");
        while (true) {
            NamedTask namedTask = (NamedTask) this.queue.take();
            if (namedTask == null) {
                Log.info("STOPPED AsyncTaskExecutor");
                return;
            }
            String taskName = namedTask.name;
            try {
                Log.debug(new StringBuffer().append("Execute task: ").append(taskName).toString());
                namedTask.run();
            } catch (RuntimeException e) {
                Log.logException(new StringBuffer().append("Task name:").append(taskName).toString(), e);
            }
        }
    }
}
