package unnamed;

import javax.microedition.lcdui.Image;

public final class AdScreen extends ContainerItem implements SelectionHandler {
	
	/**
	 * One row per ad: an image cell and a link cell, with the same cell spec for both.
	 */
	private static final ColumnLayout singleRowSpec = new ColumnLayout(2, 2, new LayoutCell[] { new LayoutCell(0, 0, 5), new LayoutCell(0, 0, 5) });
	private static final BoxLayout twoRowSpec = new BoxLayout(2, 2, new LayoutCell[] { new LayoutCell(1, 0, 5), new LayoutCell(0, 0, 9) });
	
	private TextBoxScreen headerText;
	private ImageItem headerImage;
	
	private HomeScreen browseLink;
	private ImageItem browseImage;
	private UiComponent browseRow;
	private AdEntry browseAd = null;
	
	private HomeScreen callLink;
	private ImageItem callImage;
	private UiComponent callRow;
	private AdEntry callAd = null;
	
	private HomeScreen smsLink;
	private ImageItem smsImage;
	private UiComponent smsRow;
	private AdEntry smsAd = null;
	
	private ContactRecord adSet;

	public AdScreen() {
		super("text_box", true);
		setStyleName("adv");
		
		ComponentContainer cc;
		(cc = new ComponentContainer()).layout = AdScreen.singleRowSpec;

		// Header text capped at 256 characters.
		headerText = new TextBoxScreen(null, null, null, 256, 0);
		headerText.setStyleName("adv");
		headerImage = new ImageItem();

		browseLink = new HomeScreen();
		browseLink.setStyleName("adv_url");
		browseLink.footer.listener = this;

		browseImage = new ImageItem();

		callLink = new HomeScreen();
		callLink.setStyleName("adv_url");
		callLink.footer.listener = this;

		callImage = new ImageItem();

		smsLink = new HomeScreen();
		smsLink.setStyleName("adv_url");
		smsLink.footer.listener = this;

		smsImage = new ImageItem();
		// The header group gets its own two-cell spec, while every ad row keeps the single-row
		// spec from the container.
		cc.addGroup(new UiComponent[] { headerText, headerImage }).layout = AdScreen.twoRowSpec;
		browseRow = cc.addGroup(new UiComponent[] { browseImage, browseLink });
		callRow = cc.addGroup(new UiComponent[] { callImage, callLink });
		smsRow = cc.addGroup(new UiComponent[] { smsImage, smsLink });
		setContent(cc);
		attachTo(new RoundedBox());
	}
	
	/**
	 * Rebinds every row from the given set. Each slot is reset first, so an ad missing from the
	 * new set hides its row instead of leaving the old one showing.
	 */
	public final void setAds(ContactRecord adSet) {
		this.adSet = adSet;
		headerText.setText(adSet.title);

		this.browseAd = null;
		this.callAd = null;
		this.smsAd = null;
		int i = 0;

		// If several attachments share a kind, the last one wins. Kinds other than 1, 2 and 3 are
		// ignored.
		for (AdEntry[] ads = adSet.attachments; i < ads.length; ++i) {
			AdEntry ad;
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
		// The SMS row is hidden whenever ads are disabled, even if an SMS ad is present. The call
		// and browse rows depend only on whether their ad exists.
		this.smsRow.postSetHidden(!App.isAdsEnabled() || this.smsAd == null);

		if (App.isAdsEnabled() && this.smsAd != null) {
			this.smsLink.content.setText(this.smsAd.label);
			AdScreen.loadAdImage(this.smsAd.content, this.smsImage);
			this.smsLink.refocus();
		}
		this.callRow.postSetHidden(this.callAd == null);

		if (this.callAd != null) {
			this.callLink.content.setText(this.callAd.label);
			AdScreen.loadAdImage(this.callAd.content, this.callImage);
			this.callLink.refocus();
		}
		this.browseRow.postSetHidden(this.browseAd == null);

		if (this.browseAd != null) {
			this.browseLink.content.setText(this.browseAd.label);
			AdScreen.loadAdImage(this.browseAd.content, this.browseImage);
			this.browseLink.refocus();
		}
		// The header image is reloaded on every call, so a set with no usable profile image clears
		// the old one.
		AdScreen.loadAdImage(adSet.profile, headerImage);
	}
	
	/**
	 * Only kind 1 with non-empty data makes an image; anything else sets the item's image to null.
	 */
	private static void loadAdImage(MediaContent mc, ImageItem item) {
		byte[] data;

		item.image = mc.kind == 1 && (data = mc.data) != null
				&& data.length > 0 ? Image.createImage(data, 0, data.length)
				: null;
	}

	/**
	 * Events from components other than the three link contents are ignored. Each branch reports
	 * the ad with its own code (2 call, 3 browse, 4 SMS) before launching.
	 */
	public final void onSelected(UiComponent c) {
		String what;
		CallRequest req;
		if (c == this.callLink.content) {
			Notifier.notify(this.adSet, this.callAd, (byte) 2);
			what = "CallAd";
			// False skips the country-code formatting in TelUrl.
			req = new TelUrl(this.callAd.target, false);
		} else if (c == this.browseLink.content) {
			Notifier.notify(this.adSet, this.browseAd, (byte) 3);
			what = "BrowseAd";
			req = new CallRequest(this.browseAd.target);
		} else {
			if (c != this.smsLink.content) {
				return;
			}
			Notifier.notify(this.adSet, this.smsAd, (byte) 4);
			what = "SmsAd";
			req = new CallRequest(new StringBuffer().append("sms://").append(
					this.smsAd.target).toString());
		}
		App.launch(what, req);
	}

}
