/*
 * Runs queued Task objects one after another on a single worker thread. Tasks enter through
 * addTask, and the thread starts only when start is called. stop enqueues a null marker that makes
 * run leave its loop.
 */
package unnamed;

public final class TaskExecutor implements Runnable {

    /**
     * Shared across instances and used only to name threads that get no name; it is not
     * synchronized.
     */
    private static int threadCount = 0;
    public Thread thread;
    private BlockingQueue taskQueue;

    public TaskExecutor() {
        this(null);
    }

    public TaskExecutor(String name) {
        this.taskQueue = new BlockingQueue();
        if (name == null) {
            name = "AsyncTaskExecutor-" + (threadCount++);
        }
        this.thread = new Thread(this, name);
    }

    public final void start() {
        this.thread.start();
    }

    public final void stop() {
        Thread worker = this.thread;
        if (worker != null && worker.isAlive()) {
            // a null entry ends the worker loop
            this.taskQueue.put(null);
        }
    }

    /**
     * task.name is read before queuing, so a null task throws here; only stop can enqueue the null
     * marker.
     */
    public final void addTask(NamedTask task) {
        Log.debug("addTask: " + task.name);
        this.taskQueue.put(task);
    }

    public final void run() {
        Log.info("STARTED AsyncTaskExecutor");
        while (true) {
            NamedTask task = (NamedTask) this.taskQueue.take();
            if (task == null) {
                break;
            }
            String taskName = task.name;
            try {
                Log.debug("Execute task: " + taskName);
                // A RuntimeException is logged and the loop moves on to the next task; an Error
                // ends the thread.
                task.run();
            } catch (RuntimeException ex) {
                Log.logException("Task name:" + taskName, ex);
            }
        }
        Log.info("STOPPED AsyncTaskExecutor");
    }
}
