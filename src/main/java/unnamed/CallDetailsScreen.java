/*
 * Shows the details of one call-history item in two groups: participants with a relative date,
 * then an icon, a formatted details line and a status text. The shared VerticalLayout has two
 * FlexLayout rows with two and three cells, as the two groups have two and three elements.
 * showCall refills every label from a CallStatusItem.
 */
package unnamed;

import java.util.Vector;

public final class CallDetailsScreen extends CompositeComponent {
	private TextLabel participantsLabel;
	private TextLabel dateLabel;
	private TextLabel detailsLabel;
	private TextLabel statusLabel;
	private ImageItem iconItem;
	private static final VerticalLayout LAYOUT;

	public CallDetailsScreen() {
		super.layout = LAYOUT;
		this.setStyleName("plain");
		this.participantsLabel = TextLabel.createBlank();
		this.iconItem = new ImageItem();
		this.detailsLabel = TextLabel.createPlain("CallHistory.Details");
		this.statusLabel = TextLabel.createEmpty();
		this.dateLabel = TextLabel.createBlank();
		this.addGroup(new UIElement[]{this.participantsLabel, this.dateLabel});
		this.addGroup(new UIElement[]{this.iconItem, this.detailsLabel, this.statusLabel});
	}

	public final void showCall(final CallStatusItem callStatusItem) {
		final CallStatusMessage data = callStatusItem.data;
		String names = "";
		final Vector entries;
		// Builds a comma-separated participant list, adding the number after a known contact name.
		// Example: entries 555 and 777 with only 555 known as Ann give "Ann (555), 777".
		for (int size = (entries = data.entries).size(), i = 0; i < size; ++i) {
			final String number = (String) entries.elementAt(i);
			String label = Bootstrap.getContactManager().getDisplayName(number);
			if (label == null) {
				label = number;
			} else {
				label = new StringBuffer().append(label)
						.append(" (").append(number).append(")")
						.toString();
			}
			if (i > 0) {
				names = new StringBuffer().append(names).append(", ").toString();
			}
			names = new StringBuffer().append(names).append(label).toString();
		}
		this.participantsLabel.setLiteral(names);
		this.iconItem.image = ImageCache.getImage(callStatusItem.getIconPath());
		this.detailsLabel.setFormatted("CallHistory.Details", new Object[]{
				TextUtil.formatDuration(data.count),
				new Integer(data.total)});
		// The status text key is the prefix plus the kind, so kind 2 gives "CallHistory.Status.2".
		this.statusLabel.setText(new StringBuffer().append(
				"CallHistory.Status.").append(data.kind).toString());
		this.dateLabel.setLiteral(TextUtil.formatRelativeDate(data.timestamp));
	}

	static {
		LAYOUT = new VerticalLayout(0, 1, new FlexLayout[]{
			new FlexLayout(2, 0, new LayoutCell[]{
				new LayoutCell(1, 0, 6),
				new LayoutCell(0, 0, 10)}),
			new FlexLayout(2, 0, new LayoutCell[]{
				new LayoutCell(0, 0, 6),
				new LayoutCell(1, 0, 6),
				new LayoutCell(0, 0, 10)})
		});
	}
}
