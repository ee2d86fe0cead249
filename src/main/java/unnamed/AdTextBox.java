package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Ad box showing a text, an image and optional
 * browse, call and SMS links.
 *
 * @see		Button
 *
 */
public final class AdTextBox extends CompositeComponent implements ButtonListener
{
	/**	 Default layout */
	private static final TableLayout MAIN_LAYOUT = new TableLayout(2, 2,
		new LayoutCell[] {
		new LayoutCell(0, 0, 5),
		new LayoutCell(0, 0, 5)
	});

	/** Weighted layout */
	private static final FlexLayout SIDE_LAYOUT = new FlexLayout(2, 2,
	new LayoutCell[]
	{
		new LayoutCell(1, 0, 5),
		new LayoutCell(0, 0, 9)
	});

	/** Text box */
	private TextBoxScreen mainAd;

	/** main ad image */
	private ImageItem mainImage;

	/** Link */
	private TextLabel browseLink;

	/** Link image */
	private ImageItem browseImage;

	/** Block with a link in it */
	private UIElement  browseGroup;


	/** Link */
	private TextLabel callLink;

	/** Link image */
	private ImageItem callImage;

	/** Block with a link in it */
	private UIElement  callGroup;


	/** Link */
	private TextLabel smsLink;

	/** Link image */
	private ImageItem smsImage;

	/** Block with a link in it */
	private UIElement  smsGroup;


	private AdItem browseEntry = null;

	private AdItem callEntry = null;

	private AdItem smsEntry = null;

	private MessageAd adSource;

	private ContactProfile adItem;


	/**
	 * Creates the ad box with its text, image and link rows.
	 */
	public AdTextBox() {

		// Rows are added in order: text and image, then browse, call, SMS.
		super("text_box", true, MAIN_LAYOUT);

		setStyleName("adv");

		// main ad
		mainAd = new TextBoxScreen(null, null, 256, 0);
		mainAd.enabled = false;
		mainAd.readOnly = true;
		mainAd.setStyleName("adv");
		mainImage = new ImageItem();

		// browse
		browseLink = TextLabel.createEmpty();
		browseLink.setStyleName("adv_url");
		browseLink.setContainer(this);
		browseImage = new ImageItem();

		// call
		callLink = TextLabel.createEmpty();
		callLink.setStyleName("adv_url");
		callLink.setContainer(this);
		callImage = new ImageItem();

		// sms
		smsLink = TextLabel.createEmpty();
		smsLink.setStyleName("adv_url");
		smsLink.setContainer(this);
		smsImage = new ImageItem();

		// build main
		addGroup(new UIElement[] { mainAd, mainImage }).layout = SIDE_LAYOUT;

		browseGroup = addGroup(new UIElement[] { browseImage, browseLink });
		callGroup = addGroup(new UIElement[] { callImage, callLink });
		smsGroup = addGroup(new UIElement[] { smsImage, smsLink });

		enabled = true;
	}


	/** Called when ad belongs to account */
	public final void setItem(ContactProfile item) {
		adItem = item;
		adSource = null;
		// Clearing adSource makes later clicks track against this account item.
		applyAd(item.name, item.icon,
			item.attachments);
	}


	/** Called when ad comes from a header */
	public final void setSource(MessageAd val) {
		adSource = val;
		adItem = null;
		// Clearing adItem makes later clicks track against this header.
		applyAd(val.text, val.icon,
			val.attachments);
	}


	/** Apply ad */
	private void applyAd(String adText, Attachment advImage, AdItem[] links) {

		mainAd.text = adText;

		// collect
		browseEntry = null;
		callEntry = null;
		smsEntry = null;

		int count = links.length;

		// If several links share a type, the last one wins; types other than 1, 2 and 3 are
		// ignored.
		for (int i = 0; i < count; i++) {
			switch(links[i].kind) {
				case 1: browseEntry = links[i]; break;
				case 2: callEntry = links[i]; break;
				case 3: smsEntry = links[i]; break;
			}
		}

		// browse
		browseGroup.setHidden(browseEntry == null);

		if (browseEntry != null) {
			browseLink.setText(browseEntry.label);
			loadImage(browseEntry.icon, browseImage);
			browseGroup.requestRepaint();
		}

		smsGroup.setHidden(smsEntry == null);

		if (smsEntry != null) {
			smsLink.setText(smsEntry.label);
			loadImage(smsEntry.icon, smsImage);
			smsGroup.requestRepaint();
		}

		callGroup.setHidden(callEntry == null);

		if (callEntry != null) {
			callLink.setText(callEntry.label);
			loadImage(callEntry.icon, callImage);
			callGroup.requestRepaint();
		}

		// image
		loadImage(advImage, mainImage);
	}


	/** Load image */
	private static void loadImage(Attachment val, ImageItem target) {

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
	public final void onButtonPressed(UIElement c) {

		RequestTask action;

		if (c == callLink) {
			// count
			if (adSource != null) {
				// Header ads and account ads report the same click with different tracking codes.
				AdStatusSender.sendMessage(adSource, callEntry, (byte)2);
			}
			else if (adItem != null) {
				AdStatusSender.sendMessage(adItem, callEntry, (byte)12);
			}
			// switch
			action = new CallRequestTask("CallAd", callEntry.url, false);
		}
		else if (c == browseLink) {
			// count
			if (adSource != null) {
				AdStatusSender.sendMessage(adSource, browseEntry, (byte)3);
			}
			else if (adItem != null) {
				AdStatusSender.sendMessage(adItem, browseEntry, (byte)13);
			}

			action = new RequestTask("BrowseAd", browseEntry.url);
		}
		else if (c == smsLink) {
			// count
			if (adSource != null) {
				AdStatusSender.sendMessage(adSource, smsEntry, (byte)4);
			}
			else if (adItem != null) {
				AdStatusSender.sendMessage(adItem, smsEntry, (byte)14);
			}
			// switch
			action = new RequestTask("SmsAd", "sms://" + smsEntry.url);
		}
		else return;

		Bootstrap.runTask(action);
	}

}
