/*
 * List row for one call record. The first line shows avatar, phone and time; the second shows the
 * display name and a missed-call icon. setCallInfo fills every field from a CallRecord.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CallLogItem extends ComponentContainer {
	
	private TextItem nameLabel, timeLabel, detailLabel;
	private ImageItem avatar, missedIcon;
	
	private static final ListItemLayout LAYOUT = new ListItemLayout(0, 1, new BoxLayout[] {
		new BoxLayout(2, 0, new LayoutCell[] { new LayoutCell(0, 0, 6), new LayoutCell(1, 0, 6), new LayoutCell(0, 0, 10) }),
		new BoxLayout(2, 0, new LayoutCell[] { new LayoutCell(1, 0, 6), new LayoutCell(0, 0, 10) }) });
	
	public CallLogItem() {
		super.layout = LAYOUT;
		setStyleName("plain");
		nameLabel = new TextItem();
		avatar = new ImageItem();
		detailLabel = new TextItem();
		missedIcon = new ImageItem();
		timeLabel = new TextItem();
		addGroup(new UiComponent[] { this.avatar, this.nameLabel,
				this.timeLabel });
		addGroup(new UiComponent[] { this.detailLabel, this.missedIcon });
	}
	
	public final void setCallInfo(CallRecord call) {
		// A one-element array, so that CountryCodes.findCountry can write a name back into it.
		String[] countryName = new String[] { null };

		String avatarPath;
		if ((avatarPath = call.getAvatar()) != null) {
			String lowerPath;
			// Checked in lower case and in order: "freeringer" comes before "gtalk", and both come
			// before the country lookup.
			if ((lowerPath = avatarPath.toLowerCase()).indexOf("freeringer") >= 0) {
				countryName[0] = " (FreeRinger)";
			} else if (lowerPath.indexOf("gtalk") >= 0) {
				countryName[0] = " (GTalk)";
			} else if (null != CountryCodes
					.findCountry(lowerPath, countryName)) {
				// Whatever findCountry left in the array is wrapped, so "France" becomes "
				// (France)".
				countryName[0] = new StringBuffer().append(" (").append(countryName[0]).append(")").toString();
			}
		}
		// With no avatar or no match, the phone is shown alone.
		this.nameLabel.setText(new StringBuffer().append(call.getPhone()).append(
				countryName[0] != null ? countryName[0] : "").toString());
		this.avatar.image = ImageCache.load(call.getIconPath());
		this.detailLabel.setText(call.getDisplayName());
		Image icon;
		// Missed calls show the time and the missed icon; other calls clear both, so a reused item
		// shows neither.
		if (call.isMissed()) {
			this.nameLabel.setStyleName("bold");
			this.detailLabel.setStyleName("bold");
			this.timeLabel.setText(Formatter.formatDate(call.getTime()));
			icon = ImageCache.load("/call/missed.png");
		} else {
			this.timeLabel.setText((String) null);
			icon = null;
		}
		missedIcon.image = icon;
	}

}
