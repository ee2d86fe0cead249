package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Ad box showing a text, an image and optional
 * browse, call and SMS links.
 *
 * @see		Button
 *
 */
public final class AdTextBox extends Button implements SelectionListener
{
	/**	 Default layout */
	private static final GridLayout MAIN_LAYOUT = new GridLayout(2, 2,
		new LayoutCell[] {
		new LayoutCell(0, 0, 5),
		new LayoutCell(0, 0, 5)
	});

	/** Weighted layout */
	private static final WeightedLayout SIDE_LAYOUT = new WeightedLayout(2, 2,
	new LayoutCell[]
	{
		new LayoutCell(1, 0, 5),
		new LayoutCell(0, 0, 9)
	});

	/** Text box */
	private TextField mainAd;

	/** main ad image */
	private Icon mainImage;

	/** Link */
	private Label browseLink;

	/** Link image */
	private Icon browseImage;

	/** Block with a link in it */
	private Component  browseGroup;


	/** Link */
	private Label callLink;

	/** Link image */
	private Icon callImage;

	/** Block with a link in it */
	private Component  callGroup;


	/** Link */
	private Label smsLink;

	/** Link image */
	private Icon smsImage;

	/** Block with a link in it */
	private Component  smsGroup;


	private AdEntry browseEntry = null;

	private AdEntry callEntry = null;

	private AdEntry smsEntry = null;

	private Header adSource;

	private AccountInfo adItem;


	/**
	 * Creates the ad box with its text, image and link rows.
	 */
	public AdTextBox() {

		// Rows are added in order: text and image, then browse, call, SMS.
		super("text_box", true, MAIN_LAYOUT);

		setStyle("adv");

		// main ad
		mainAd = new TextField(null, null, 256, 0);
		mainAd.focusable = false;
		mainAd.editable = false;
		mainAd.setStyle("adv");
		mainImage = new Icon();

		// browse
		browseLink = new Label();
		browseLink.setStyle("adv_url");
		browseLink.setListener(this);
		browseImage = new Icon();

		// call
		callLink = new Label();
		callLink.setStyle("adv_url");
		callLink.setListener(this);
		callImage = new Icon();

		// sms
		smsLink = new Label();
		smsLink.setStyle("adv_url");
		smsLink.setListener(this);
		smsImage = new Icon();

		// build main
		addGroup(new Component[] { mainAd, mainImage }).layout = SIDE_LAYOUT;

		browseGroup = addGroup(new Component[] { browseImage, browseLink });
		callGroup = addGroup(new Component[] { callImage, callLink });
		smsGroup = addGroup(new Component[] { smsImage, smsLink });

		focusable = true;
	}


	/** Called when ad belongs to account */
	public final void setItem(AccountInfo item) {
		adItem = item;
		adSource = null;
		// Clearing adSource makes later clicks track against this account item.
		applyAd(item.displayName, item.secondaryAddress,
			item.extensions);
	}


	/** Called when ad comes from a header */
	public final void setSource(Header val) {
		adSource = val;
		adItem = null;
		// Clearing adItem makes later clicks track against this header.
		applyAd(val.text, val.image,
			val.links);
	}


	/** Apply ad */
	private void applyAd(String adText, Part advImage, AdEntry[] links) {

		mainAd.text = adText;

		// collect
		browseEntry = null;
		callEntry = null;
		smsEntry = null;

		int count = links.length;

		// If several links share a type, the last one wins; types other than 1, 2 and 3 are
		// ignored.
		for (int i = 0; i < count; i++) {
			switch(links[i].type) {
				case 1: browseEntry = links[i]; break;
				case 2: callEntry = links[i]; break;
				case 3: smsEntry = links[i]; break;
			}
		}

		// browse
		browseGroup.setHidden(browseEntry == null);

		if (browseEntry != null) {
			browseLink.setText(browseEntry.title);
			loadImage(browseEntry.payload, browseImage);
			browseGroup.invalidate();
		}

		smsGroup.setHidden(smsEntry == null);

		if (smsEntry != null) {
			smsLink.setText(smsEntry.title);
			loadImage(smsEntry.payload, smsImage);
			smsGroup.invalidate();
		}

		callGroup.setHidden(callEntry == null);

		if (callEntry != null) {
			callLink.setText(callEntry.title);
			loadImage(callEntry.payload, callImage);
			callGroup.invalidate();
		}

		// image
		loadImage(advImage, mainImage);
	}


	/** Load image */
	private static void loadImage(Part val, Icon target) {

		byte[] image = val.data;
		Image img = null;

		// The image is replaced even when nothing is decoded. A type other than 1, or empty data,
		// clears any earlier image instead of keeping it.
		if (val.type == 1 && image != null && image.length > 0) {
			img = Image.createImage(image, 0, image.length);
		}
		target.image = img;
	}



	/** Handle GUI event */
	public final void onSelected(Component c) {

		Action action;

		if (c == callLink) {
			// count
			if (adSource != null) {
				// Header ads and account ads report the same click with different tracking codes.
				AdTracker.trackSource(adSource, callEntry, (byte)2);
			}
			else if (adItem != null) {
				AdTracker.trackItem(adItem, callEntry, (byte)12);
			}
			// switch
			action = new ServerRequest("CallAd", callEntry.url, false);
		}
		else if (c == browseLink) {
			// count
			if (adSource != null) {
				AdTracker.trackSource(adSource, browseEntry, (byte)3);
			}
			else if (adItem != null) {
				AdTracker.trackItem(adItem, browseEntry, (byte)13);
			}

			action = new Action("BrowseAd", browseEntry.url);
		}
		else if (c == smsLink) {
			// count
			if (adSource != null) {
				AdTracker.trackSource(adSource, smsEntry, (byte)4);
			}
			else if (adItem != null) {
				AdTracker.trackItem(adItem, smsEntry, (byte)14);
			}
			// switch
			action = new Action("SmsAd", "sms://" + smsEntry.url);
		}
		else return;

		App.perform(action);
	}

}
