/*
 * Wraps a list widget. On a key with game action 8 it queues a task that reports the wrapped
 * widget's selected component to handler. The key always goes on to the wrapped widget too, and a
 * hidden panel returns false without queuing anything.
 */
package unnamed;

public final class ListPanel extends WidgetWrapper {

	public SelectionHandler handler;

	public ListPanel() {
		super(null, true);
	}

	public final boolean isVisibleAt(int keyCode, int gameAction) {
		if (!this.hidden) {
			AsyncTaskExecutor executor;
			if (gameAction == 8 && this.handler != null
					&& (executor = UiComponent.getEventQueue()) != null) {
				TimedTask task =

						new TimedTask("UIList.keyPressed") {
							private final ListPanel panel;

							{
								this.panel = ListPanel.this;
							}

							public final void run() {
								ListPanel.getHandler(this.panel)
										.onSelected(this.panel.wrapped.getSelectedComponent());
							}

						};
				executor.addTask(task);
			}

			return this.wrapped.isVisibleAt(keyCode, gameAction);
		} else {
			return false;
		}
	}

	/**
	 * The queued task reads handler through this when it runs, so the handler set at that time is
	 * the one called.
	 */
	public static SelectionHandler getHandler(ListPanel panel) {
		return panel.handler;
	}

}
