/*
 * A two-row list cell for a forward entry. The first row holds the icon, title and time, and the
 * second holds the forward number and a missed-call icon. bindCallLog fills these from the entry
 * and appends a source tag to the title. It styles the row bold and shows the date and icon only
 * when the entry is enabled.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CallLogRow extends CompositeComponent {
    private TextLabel titleLabel;
    private TextLabel timeLabel;
    private TextLabel detailLabel;
    private ImageItem iconView;
    private ImageItem missedIcon;

    private static final VerticalLayout LAYOUT = new VerticalLayout(0, 1,
        new FlexLayout[]{
            new FlexLayout(2, 0,
                new LayoutCell[]{
                    new LayoutCell(0, 0, 6),
                    new LayoutCell(1, 0, 6),
                    new LayoutCell(0, 0, 10)
                }),
            new FlexLayout(2, 0,
                new LayoutCell[]{
                    new LayoutCell(1, 0, 6),
                    new LayoutCell(0, 0, 10)
                })
        });

    public CallLogRow() {
        layout = LAYOUT;
        setStyleName("plain");
        titleLabel = TextLabel.createBlank();
        iconView = new ImageItem();
        detailLabel = TextLabel.createBlank();
        missedIcon = new ImageItem();
        timeLabel = TextLabel.createBlank();
        addGroup(new UIElement[]{iconView, titleLabel, timeLabel});
        addGroup(new UIElement[]{detailLabel, missedIcon});
    }

    public final void bindCallLog(ForwardEntry entry) {
        // filled by findCountry with the matched country
        String[] country = {null};
        // The number is lowercased so the FreeRinger and GTalk checks ignore case. Those checks
        // run before the country lookup, so a number like "user@gtalk" gets " (GTalk)" and never a
        // country suffix.
        String number = entry.getRealNumber();
        if (number != null) {
            String lowerNumber = number.toLowerCase();
            if (lowerNumber.indexOf("freeringer") >= 0) {
                country[0] = " (FreeRinger)";
            } else if (lowerNumber.indexOf("gtalk") >= 0) {
                country[0] = " (GTalk)";
            } else if (null != CountryCodes.findCountry(lowerNumber, country)) {
                country[0] = " (" + country[0] + ")";
            }
        }
        // With no number or no match, country[0] stays null and the title is the bare label.
        titleLabel.setLiteral(entry.getLabel() + (country[0] != null ? country[0] : ""));
        iconView.image = ImageCache.getImage(entry.getIconPath());
        detailLabel.setLiteral(entry.getForwardNumber());
        if (entry.isEnabled()) {
            titleLabel.setStyleName("bold");
            detailLabel.setStyleName("bold");
            timeLabel.setLiteral(TextUtil.formatRelativeDate(entry.getTimestamp()));
            missedIcon.image = ImageCache.getImage("/call/missed.png");
        } else {
            // Both branches set the time text and the missed icon, so nothing from an earlier bind
            // of this row remains.
            timeLabel.setLiteral(null);
            missedIcon.image = null;
        }
    }
}
