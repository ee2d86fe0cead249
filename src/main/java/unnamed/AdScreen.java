/*
 * Shows one message advertisement as a header (text and image) above up to three rows, each an
 * icon and a link for browsing, calling or sending an SMS. setAds fills the screen from a
 * MessageAd: it sorts the attachments by kind, hides the rows that have no attachment and loads
 * their images. onButtonPressed reads the same fields, so setAds must run before any link is
 * pressed. A press reports a status code through AdStatusSender and hands a RequestTask to
 * Bootstrap.runTask.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AdScreen extends CompositeComponent implements ButtonListener {
	
	/**
	 * Static, so every AdScreen shares it as the layout of the inner composite that holds the
	 * header group and the three rows.
	 */
	private static final TableLayout singleRowSpec = new TableLayout(2, 2, new LayoutCell[] { new LayoutCell(0, 0, 5), new LayoutCell(0, 0, 5) });
	/**
	 * Used only for the header group of text and image; the three link rows keep the default
	 * layout.
	 */
	private static final FlexLayout twoRowSpec = new FlexLayout(2, 2, new LayoutCell[] { new LayoutCell(1, 0, 5), new LayoutCell(0, 0, 9) });
	
	private TextBoxScreen headerText;
	private ImageItem headerImage;
	
	private TextLabel browseLink;
	private ImageItem browseImage;
	private UIElement browseRow;
	private AdItem browseAd = null;
	
	private TextLabel callLink;
	private ImageItem callImage;
	private UIElement callRow;
	private AdItem callAd = null;
	
	private TextLabel smsLink;
	private ImageItem smsImage;
	private UIElement smsRow;
	private AdItem smsAd = null;
	
	private MessageAd adSet;

	public AdScreen() {
		super("text_box", true, ContainerLayout.INSTANCE);
		setStyleName("adv");
		
		CompositeComponent cc;
		(cc = new CompositeComponent()).layout = AdScreen.singleRowSpec;

		headerText = new TextBoxScreen(null, null, 256, 0);
		headerText.setStyleName("adv");
		headerImage = new ImageItem();

		browseLink = TextLabel.createEmpty();
		browseLink.setStyleName("adv_url");
		browseLink.setContainer(this);

		browseImage = new ImageItem();

		callLink = TextLabel.createEmpty();
		callLink.setStyleName("adv_url");
		callLink.setContainer(this);

		callImage = new ImageItem();

		smsLink = TextLabel.createEmpty();
		smsLink.setStyleName("adv_url");
		smsLink.setContainer(this);

		smsImage = new ImageItem();
		// addGroup returns the new group, so its layout can be set in the same statement.
		cc.addGroup(new UIElement[] { headerText, headerImage }).layout = AdScreen.twoRowSpec;
		browseRow = cc.addGroup(new UIElement[] { browseImage, browseLink });
		callRow = cc.addGroup(new UIElement[] { callImage, callLink });
		smsRow = cc.addGroup(new UIElement[] { smsImage, smsLink });
		addChild(cc);
	}
	
	public final void setAds(MessageAd adSet) {
		this.adSet = adSet;
		headerText.text = adSet.text;

		// Cleared first so that ads from an earlier MessageAd do not survive into this one.
		this.browseAd = null;
		this.callAd = null;
		this.smsAd = null;
		int i = 0;

		// If two attachments share a kind, the later one wins; kinds other than 1, 2 and 3 are
		// skipped.
		for (AdItem[] ads = adSet.attachments; i < ads.length; ++i) {
			AdItem ad;
			switch ((ad = ads[i]).kind) {
			case 1:
				this.browseAd = ad;
				break;
			case 2:
				this.callAd = ad;
				break;
			case 3:
				this.smsAd = ad;
			}
		}
		// Each row depends only on whether its ad exists.
		this.smsRow.postSetHidden(this.smsAd == null);

		if (this.smsAd != null) {
			this.smsLink.setText(this.smsAd.label);
			AdScreen.loadAdImage(this.smsAd.icon, this.smsImage);
			this.smsLink.requestRepaint();
		}
		this.callRow.postSetHidden(this.callAd == null);

		if (this.callAd != null) {
			this.callLink.setText(this.callAd.label);
			AdScreen.loadAdImage(this.callAd.icon, this.callImage);
			this.callLink.requestRepaint();
		}
		this.browseRow.postSetHidden(this.browseAd == null);

		if (this.browseAd != null) {
			this.browseLink.setText(this.browseAd.label);
			AdScreen.loadAdImage(this.browseAd.icon, this.browseImage);
			this.browseLink.requestRepaint();
		}
		// The header image comes from the MessageAd itself, not from an attachment.
		AdScreen.loadAdImage(adSet.icon, headerImage);
	}
	
	/**
	 * Sets the item's image to null unless the attachment is of type 1 and has data. For example,
	 * type 1 with a zero-length array gives null, and type 2 gives null whatever its data.
	 */
	private static void loadAdImage(Attachment attachment, ImageItem item) {
		byte[] data;

		item.image = attachment.type == 1 && (data = attachment.data) != null
				&& data.length > 0 ? Image.createImage(data, 0, data.length)
				: null;
	}

	/**
	 * Links are matched by identity; any other element returns without doing anything.
	 */
	public final void onButtonPressed(UIElement c) {
		String what;
		RequestTask req;
		if (c == this.callLink) {
			AdStatusSender.sendMessage(this.adSet, this.callAd, (byte) 2);
			what = "CallAd";
			req = new CallRequestTask(what, this.callAd.url, false);
		} else if (c == this.browseLink) {
			AdStatusSender.sendMessage(this.adSet, this.browseAd, (byte) 3);
			what = "BrowseAd";
			req = new RequestTask(what, this.browseAd.url);
		} else {
			if (c != this.smsLink) {
				return;
			}
			AdStatusSender.sendMessage(this.adSet, this.smsAd, (byte) 4);
			what = "SmsAd";
			req = new RequestTask(what, new StringBuffer().append("sms://").append(
					this.smsAd.url).toString());
		}
		Bootstrap.runTask(req);
	}

}
