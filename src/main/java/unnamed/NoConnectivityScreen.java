package unnamed;

/**
 * Screen displayed if no connectivity could be established.
 */
public final class NoConnectivityScreen extends FormScreen implements ButtonListener, ListHandler
{
	/**
	 * Layout used in content.
	 */
	private static final TableLayout contentLayout = new TableLayout(2, 2, new LayoutCell[]
	        { new LayoutCell(1, 0, 3) });

	/**
	 * Custom Layout.
	 */
	private static final FlexLayout hintStyle = new FlexLayout(2, 2, new LayoutCell[]
	        { new LayoutCell(0, 0, 6) });

	/**
	 * Handle to the label.
	 */
	private TextLabel urlLabel;

	/**
	 * Monitor.
	 */
	private Monitor waiter;

	/**
	 * Ctor.
	 */
	public NoConnectivityScreen()
	{
		super(null, contentLayout);
		waiter = new Monitor();

		setStyleName("bold");
		setScreenId("NoConnectivityScreen");

		// Controls
		TextLabel hint = TextLabel.createPlain("NoConnectivityScreen.Hint");
		hint.setStyleName("hint");
		hint.wrap = true;
		addItem(hint);

		this.urlLabel = TextLabel.createPlain("NoConnectivityScreen.Url");
		this.urlLabel.setStyleName("url");
		this.urlLabel.setContainer(this);
		CompositeComponent row = new CompositeComponent(hintStyle);
		row.addChild(this.urlLabel);
		addItem(row);
	}

	/**
	 * {@inheritDoc}
	 */
	public void onAction(final String action)
	{
		// "Retry" always signals. "TestConnection" signals only when the connection check passes;
		// otherwise the screen keeps waiting.
		if (action == "Retry")
			waiter.signal();
		if (action == "TestConnection")
		{
			if (Bootstrap.checkConnection())
			{
				waiter.signal();
			}
		}
		else if (action == "Exit")
		{
			// Exit fails the monitor, which waitForResult reports as false.
			waiter.fail();
		}
	}

	/**
	 * Makes the wait pending again, before the screen is shown and waited on.
	 */
	public void resetWait()
	{
		waiter.reset();
	}

	/**
	 * Wait for the user's decision.
	 * @return true if signalled
	 */
	public boolean waitForResult()
	{
		// Returns true only when the monitor was signalled, not failed.
		return waiter.await(0);
	}

	/**
	 * Title key.
	 * @return the title key
	 */
	public String getTitle()
	{
		return "NoConnectivityScreen.Title";
	}

	public void setItem(final Object item)
	{
	}

	/**
	 * Open help for the URL label.
	 * @param target the pressed element
	 */
	public void onButtonPressed(final UIElement target)
	{
		// The pressed element is ignored; the URL label's resolved text is always opened.
		Bootstrap.runTask(new RequestTask("BrowseHelp", this.urlLabel.resolveText()));
	}
}
