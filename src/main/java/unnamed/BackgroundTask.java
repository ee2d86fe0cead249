package unnamed;

/**
 * Work run off the display thread behind a WaitProcessThread.WaitScreen titled by the message of
 * the task's name key. The wait screen offers Cancel when cancellable is set and shows a progress bar
 * in place of its spinner when showsProgress is set. Its Cancel calls cancel.
 * After execute, nextScreen (by default the screen shown before) comes back and finish runs on the
 * display thread.
 */
public abstract class BackgroundTask extends NamedTask implements ProgressListener {
    public boolean showsProgress;
    public boolean cancellable;
    public UIElement nextScreen;
    private WaitProcessThread.WaitScreen waitScreen;

    public BackgroundTask(String name, boolean showsProgress, boolean cancellable) {
        this(name, showsProgress, cancellable, null);
    }

    public BackgroundTask(String name, boolean showsProgress, boolean cancellable, UIElement nextScreen) {
        super(Messages.getMessage(name));
        this.showsProgress = showsProgress;
        this.cancellable = cancellable;
        this.nextScreen = nextScreen;
    }

    public abstract void execute(ProgressListener listener) throws AbortException, FileException;

    public void finish() throws FileException {
    }

    public void onCancel() {
    }

    public final void start() {
        new Thread(this, name).start();
    }

    public void run() {
        final ScreenManager screens = Bootstrap.getScreenManager();
        waitScreen = new WaitProcessThread.WaitScreen(this);
        Bootstrap.runOnUi(new Runnable() {
            public void run() {
                if (nextScreen == null) {
                    nextScreen = screens.mainView.getContent();
                }
                screens.show(waitScreen);
            }
        });
        Throwable failure = null;
        try {
            execute(this);
        } catch (Throwable t) {
            failure = t;
        }
        final Throwable error = failure;
        Bootstrap.runOnUi(new Runnable() {
            public void run() {
                // A wait screen without its model was closed by its Cancel (see cancel).
                if (waitScreen.model == null) {
                    return;
                }
                waitScreen.close();
                // The wait screen may not be current yet (setCurrent is carried out later), so the
                // main view is set current here whatever getCurrent says.
                screens.showDisplayable(screens.mainView);
                screens.showScreen(nextScreen);
                try {
                    if (error != null) {
                        throw error;
                    }
                    finish();
                } catch (FileException e) {
                    ScreenManager.showAlert("Error", LocalizedText.ofLiteral(e.getMessage()), -2, null);
                } catch (Throwable t) {
                    Bootstrap.getScreenManager().handleError(t);
                }
            }
        });
    }

    /**
     * The wait screen's Cancel; most tasks override onCancel.
     */
    public void cancel() {
        onCancel();
    }

    public void onStart(int total, String size) {
        waitScreen.setProgressText(total, size);
    }

    public void onProgress(int done) {
        waitScreen.setProgress(done);
    }
}
