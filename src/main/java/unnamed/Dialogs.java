/*
 * Shows screens and dialogs by handing a small Runnable to Bootstrap.runOnUi, so the UI call runs
 * there and not on the caller's thread. showAndWait queues an alert whose listener is this object,
 * then blocks the caller on monitor until onDialogResult stores the answer in result and signals.
 * show only queues a displayable and returns at once.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class Dialogs implements DialogListener {
	/**
	 * Reset before each alert and signalled by onDialogResult; showAndWait waits on it.
	 */
	public Monitor monitor = new Monitor();
	/**
	 * Last value passed to onDialogResult; showAndWait returns it.
	 */
	private String result = null;

	/**
	 * The calling thread waits until onDialogResult releases the monitor. The monitor is reset
	 * before the alert is queued.
	 */
	public final String showAndWait(String title, LocalizedText message, int timeout) {
		this.monitor.reset();
		// The mode field picks a displayable (1), a confirm (2) or an alert (3); this constructor
		// fixes mode 3, so only the alert branch runs.
		class UiTask implements Runnable {
			public int mode;
			public String title;
			public LocalizedText message;
			public DialogListener listener;
			public int timeout;
			public Displayable displayable;

			UiTask() {
				this.mode = 3;
			}

			public final void run() {
				ScreenManager screenManager = Bootstrap.getScreenManager();
				switch (this.mode) {
					case 1:
						screenManager.showDisplayable(this.displayable);
						return;
					case 2:
						ScreenManager.showConfirm(this.title, this.message, this.timeout, this.listener, null, null);
						return;
					case 3:
						ScreenManager.showAlert(this.title, this.message, this.timeout, this.listener);
						break;
					default:
						break;
				}
			}
		}

		UiTask task = new UiTask();
		task.title = title;
		task.message = message;
		task.timeout = timeout;
		// Setting the listener to this routes the alert's answer back through onDialogResult.
		task.listener = this;
		Bootstrap.runOnUi(task);
		// blocks until onDialogResult delivers the answer
		this.monitor.await(0L);
		// May be null if the dialog reported null.
		return this.result;
	}

	public static void show(Displayable display) {
		// Same dispatcher with mode fixed to 1, so run only calls showDisplayable.
		class UiTask implements Runnable {
			public int mode;
			public String title;
			public LocalizedText message;
			public DialogListener listener;
			public int timeout;
			public Displayable displayable;

			UiTask() {
				this.mode = 1;
			}

			public final void run() {
				ScreenManager screenManager = Bootstrap.getScreenManager();
				switch (this.mode) {
					case 1:
						screenManager.showDisplayable(this.displayable);
						return;
					case 2:
						ScreenManager.showConfirm(this.title, this.message, this.timeout, this.listener, null, null);
						return;
					case 3:
						ScreenManager.showAlert(this.title, this.message, this.timeout, this.listener);
						break;
					default:
						break;
				}
			}
		}

		UiTask task = new UiTask();
		task.displayable = display;
		// Does not wait for the screen to appear.
		Bootstrap.runOnUi(task);
	}

	/**
	 * role is not read. The result is stored before signal so the woken thread reads the new
	 * value.
	 */
	public final void onDialogResult(String value, Object role) {
		this.result = value;
		this.monitor.signal();
	}
}
