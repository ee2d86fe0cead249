package unnamed;

/**
 * Screen displaying the license agreement.
 */
public final class AgreementScreen extends FormScreen implements ListHandler
{
	/**
	 * Layout used in content.
	 */
	private static final TableLayout contentLayout = new TableLayout(2, 2, new LayoutCell[]
	        { new LayoutCell(1, 0, 3) });

	/**
	 * Custom Layout.
	 */
	private static final FlexLayout urlRowLayout = new FlexLayout(2, 2, new LayoutCell[]
	        { new LayoutCell(0, 0, 6) });

	/**
	 * Handle to the label.
	 */
	private TextLabel tacLabel;

	/**
	 * Monitor.
	 */
	private Monitor waiter;

	/**
	 * Ctor.
	 */
	public AgreementScreen()
	{
		super(null, contentLayout);
		waiter = new Monitor();

		setStyleName("bold");

		setScreenId("AgreementScreen");

		// Controls
		TextLabel hint = TextLabel.createPlain("AgreementScreen.Hint");
		hint.setStyleName("hint");
		hint.wrap = true;
		addItem(hint);

		this.tacLabel = TextLabel.createPlain("AgreementScreen.Url");
		this.tacLabel.setStyleName("url");
		CompositeComponent row = new CompositeComponent(urlRowLayout);
		row.addChild(this.tacLabel);
		addItem(row);
	}

	/**
	 * {@inheritDoc}
	 */
	public void onAction(final String action)
	{
		// Agree signals and Decline fails the monitor. TAC only opens the terms text, and waiting
		// goes on.
		if (action == "Agree")
			waiter.signal();
		else if (action == "Decline")
			waiter.fail();
		else if (action == "TAC") {
			Bootstrap.runTask(new RequestTask("BrowseTaC", this.tacLabel.resolveText()));
		}
	}

	/**
	 * Wait for the user's decision.
	 * @return true if accepted
	 */
	public boolean isAccepted()
	{
		// Returns true only after Agree.
		return waiter.await(0);
	}

	/**
	 * Title key.
	 * @return the title key
	 */
	public String getTitle()
	{
		return "AgreementScreen.Title";
	}

	public void setItem(final Object item)
	{
	}
}
