package unnamed;

/**
 * Work run off the display thread behind a wait screen titled by the task's name key. The wait
 * screen offers Cancel when cancel is set. After execute, the screen shown before (or nextScreen)
 * comes back and finish runs on the display thread.
 */
public abstract class BackgroundTask extends NamedTask implements ProgressListener, PropertyListener {
    public boolean cancel;
    public UIElement nextScreen;
    private boolean cancelled;
    private int total;
    private final TimedRequest waitScreen = new TimedRequest();

    public BackgroundTask(String name, boolean background, boolean cancel) {
        this(name, background, cancel, null);
    }

    public BackgroundTask(String name, boolean background, boolean cancel, UIElement nextScreen) {
        super(name);
        this.cancel = cancel;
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
        waitScreen.setMessage(LocalizedText.ofKey(name));
        if (cancel) {
            waitScreen.addCommand("Cancel");
        }
        Bootstrap.runOnUi(new Runnable() {
            public void run() {
                waitScreen.start(-2, BackgroundTask.this, null, null);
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
                if (cancelled) {
                    return;
                }
                waitScreen.complete("Done");
                if (nextScreen != null) {
                    Bootstrap.getScreenManager().showScreen(nextScreen);
                }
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

    public void onPropertyChanged(String key, Object value) {
        if ("Cancel".equals(key)) {
            cancelled = true;
            onCancel();
        }
    }

    public void onStart(int total, String size) {
        this.total = total;
        showProgress(size);
    }

    public void onProgress(int done) {
        if (total > 0) {
            showProgress(done * 100 / total + "%");
        }
    }

    private void showProgress(final String progress) {
        Bootstrap.runOnUi(new Runnable() {
            public void run() {
                waitScreen.setMessage(LocalizedText.ofLiteral(Messages.getMessage(name) + " " + progress));
                waitScreen.relayout();
            }
        });
    }
}
