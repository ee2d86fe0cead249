/*
 * Renders an ad as a tree of UI elements built from a JSON layout description. loadSession and
 * loadAdRequest clear earlier ad data, then applyAd sorts the ad's items into browse, call and SMS
 * slots by kind and parses the LAYOUT header, falling back to a built-in layout when the header is
 * absent or fails. parseLayout rebuilds the named layouts and styles, then buildElement walks the
 * root node recursively, turning nodes with cells into CompositeComponents and item nodes into
 * text labels or images. Clickable elements carry an AdItem in data and report to onButtonPressed,
 * which sends a status report and starts a call, browse or SMS task.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AdView extends CompositeComponent implements ButtonListener {

    private TextLabel textElement;
    private ImageItem mainIcon;
    private TextLabel browseLink;
    private ImageItem browseIcon;
    private TextLabel callLink;
    private ImageItem callIcon;
    private TextLabel smsLink;
    private ImageItem smsIcon;
    /**
     * browseAd, callAd and smsAd hold the last item of kind 1, 2 and 3 from applyAd; buildItem
     * stores them in element data and onButtonPressed compares that data against them by
     * reference.
     */
    private AdItem browseAd;
    private AdItem callAd;
    private AdItem smsAd;
    private String adText;
    private Attachment adIcon;
    private String adName;
    /**
     * Maps layout names to the Layout that parseLayouts built, looked up by a group's "layout"
     * attribute.
     */
    private Hashtable layouts;
    /**
     * Maps style names to the PropertyBag made from each style string; applyStyle falls back to a
     * plain style name for names missing here.
     */
    private Hashtable styles;
    /**
     * After a load only the source just passed is set; it decides whether onButtonPressed reports
     * through the request or through the session.
     */
    private MessageAd adRequest;
    private ContactProfile adSession;
    /**
     * Parallel name and id tables read by getEnum: the name at index i maps to the id at the same
     * index, so each pair must keep the same length and order.
     */
    private static String[] ITEM_NAMES;
    private static int[] ITEM_IDS;
    private static String[] CLICK_NAMES;
    private static int[] CLICK_IDS;
    private static String[] LAYOUT_TYPE_NAMES;
    private static int[] LAYOUT_TYPE_IDS;
    private static String[] MODE_NAMES;
    private static int[] MODE_IDS;
    private static String[] VALIGN_NAMES;
    private static int[] VALIGN_VALUES;
    private static String[] ALIGN_NAMES;
    private static int[] ALIGN_VALUES;

    /**
     * Starts with no ad; the outer view is unpadded, while the root that parseLayout adds is
     * padded.
     */
    public AdView() {
        super("adv1", true, ContainerLayout.INSTANCE);
        this.browseAd = null;
        this.callAd = null;
        this.smsAd = null;
        this.adText = null;
        this.adIcon = null;
        this.padded = false;
    }

    /**
     * Session ads use the profile name as the ad text.
     */
    public final void loadSession(final ContactProfile adSession) {
        this.clearState();
        this.adSession = adSession;
        this.applyAd(adSession.name, adSession.icon, adSession.attachments, adSession.headers);
    }

    public final void loadAdRequest(final MessageAd adRequest) {
        this.clearState();
        this.adRequest = adRequest;
        this.applyAd(adRequest.text, adRequest.icon, adRequest.attachments, adRequest.headers);
    }

    /**
     * Clears only the ad data; UI elements and parsed tables are cleared by resetAll, which
     * parseLayout calls.
     */
    private void clearState() {
        this.adRequest = null;
        this.adSession = null;
        this.browseAd = null;
        this.callAd = null;
        this.smsAd = null;
        this.adIcon = null;
        this.adText = null;
    }

    private void resetAll() {
        this.layouts = null;
        this.styles = null;
        this.textElement = null;
        this.mainIcon = null;
        this.browseLink = null;
        this.browseIcon = null;
        this.callLink = null;
        this.callIcon = null;
        this.smsLink = null;
        this.smsIcon = null;
        this.removeAllChildren();
    }

    /**
     * A later item of the same kind replaces an earlier one, and kinds other than 1 to 3 are
     * ignored. items and headers must be non-null.
     */
    private void applyAd(final String adText, final Attachment adIcon, final AdItem[] items, final Hashtable headers) {
        this.adIcon = adIcon;
        this.adText = adText;
        // Example: items of kinds 1, 3, 1 leave browseAd at the third item, smsAd at the second
        // and callAd null.
        for (int length = items.length, i = 0; i < length; ++i) {
            switch (items[i].kind) {
                case 1: {
                    this.browseAd = items[i];
                    continue;
                }
                case 2: {
                    this.callAd = items[i];
                    continue;
                }
                case 3: {
                    this.smsAd = items[i];
                    continue;
                }
            }
        }
        final String layout;
        // A LAYOUT header that parses is used alone; on any exception it is logged and the
        // built-in layout below replaces it.
        if ((layout = (String)headers.get("LAYOUT")) != null) {
            try {
                this.parseLayout(layout);
                return;
            }
            catch (Exception ex) {
                Log.logException("Failed ad layout " + this.adName, ex);
            }
        }
        // Built-in layout: a two-column table whose first row is a fill-then-wrap box holding the
        // text and the icon, the icon clicking to the browse item, followed by image-and-link rows
        // for URL, phone and SMS.
        this.parseLayout("{name:\"System layout1\",layouts:{tab1:{type:TABLE,cells:[{mode:WRAP},{mode:WRAP}]},row2:{type:HBOX,cells:[{mode:FILL},{mode:WRAP}]}},root:{layout:tab1,cells:[{layout:row2, cells:[{item:TEXT},{item:ICON,click:URL}]},{cells:[{item:URL_IMG},{item:URL}]},{cells:[{item:PHONE_IMG},{item:PHONE}]},{cells:[{item:SMS_IMG},{item:SMS}]}]}}");
    }

    private void parseLayout(final String json) {
        // Clearing first means a fallback parse after a failed custom layout keeps no elements or
        // tables from the failed attempt.
        this.resetAll();
        // The JSON root must be an object; absent layouts or styles give null here, which
        // parseLayouts and parseStyles turn into empty tables.
        final Hashtable table = (Hashtable)JsonParser.parse(json);
        this.adName = getStringOr(table, "name", "Unknown");
        this.layouts = parseLayouts(getTable(table, "layouts"));
        this.styles = parseStyles(getTable(table, "styles"));
        final UIElement buildElement;
        // root is required. A root that builds to nothing, such as one whose items all lack ad
        // data, adds no child and leaves the view empty.
        if ((buildElement = this.buildElement(getTable(table, "root"), "adv")) != null) {
            buildElement.padded = true;
            buildElement.enabled = true;
            this.addChild(buildElement);
        }
    }

    /**
     * Only type 1 attachments with non-empty data are decoded; anything else leaves the image
     * null. Image.createImage throws when the bytes are not a decodable image.
     */
    private static void loadIcon(final Attachment attachment, final ImageItem imageItem) {
        final byte[] data = attachment.data;
        Image image = null;
        if (attachment.type == 1 && data != null && data.length > 0) {
            image = Image.createImage(data, 0, data.length);
        }
        imageItem.image = image;
    }

    /**
     * The pressed element is matched by reference against the three current ad items. Each action
     * is first reported through whichever of request or session is set, and then the task runs.
     * An element whose "click" names an item the ad lacks carries no item and does nothing.
     */
    public final void onButtonPressed(final UIElement uiElement) {
        final AdItem adItem = (AdItem)uiElement.data;
        if (adItem == null) return;
        if (adItem == this.callAd) {
            if (this.adRequest != null) {
                AdStatusSender.sendMessage(this.adRequest, this.callAd, (byte)2);
            }
            else if (this.adSession != null) {
                // For a session call the number goes out as a one-element list through
                // Bootstrap.sendCallback instead of a status message.
                final Vector<String> vector = new Vector<String>();
                vector.addElement(this.callAd.url);
                Bootstrap.sendCallback(vector);
            }
            // The call task is built without normalization, so the item's url goes into the tel:
            // URI exactly as given.
            Bootstrap.runTask(new CallRequestTask("CallAd", this.callAd.url, false));
        }
        else if (adItem == this.browseAd) {
            if (this.adRequest != null) {
                AdStatusSender.sendMessage(this.adRequest, this.browseAd, (byte)3);
            }
            else if (this.adSession != null) {
                AdStatusSender.sendMessage(this.adSession, this.browseAd, (byte)13);
            }
            Bootstrap.runTask(new RequestTask("BrowseAd", this.browseAd.url));
        }
        else {
            if (adItem != this.smsAd) {
                return;
            }
            if (this.adRequest != null) {
                AdStatusSender.sendMessage(this.adRequest, this.smsAd, (byte)4);
            }
            else if (this.adSession != null) {
                AdStatusSender.sendMessage(this.adSession, this.smsAd, (byte)14);
            }
            Bootstrap.runTask(new RequestTask("SmsAd", "sms://" + this.smsAd.url));
        }
    }

    /**
     * The "style" attribute wins over defaultStyle. A name defined in the layout's "styles"
     * applies its properties, any other name is set as a style name, and null applies nothing.
     */
    private void applyStyle(final UIElement uiElement, final Hashtable hashtable, final String defaultStyle) {
        String style;
        if ((style = getStringOr(hashtable, "style", defaultStyle)) != null) {
            final PropertyBag propertyBag;
            if ((propertyBag = (PropertyBag)this.styles.get(style)) != null) {
                uiElement.addAttributes(propertyBag);
                return;
            }
            uiElement.setStyleName(style);
        }
    }

    /**
     * A node with "cells" is a group and gets defaultStyle. Otherwise it must have "item", and
     * items use their own default style from buildItem.
     */
    private UIElement buildElement(final Hashtable hashtable, final String defaultStyle) {
        UIElement uiElement;
        if (hashtable.get("cells") != null) {
            if ((uiElement = this.buildGroup(hashtable)) != null) {
                this.applyStyle(uiElement, hashtable, defaultStyle);
            }
        }
        else {
            if (hashtable.get("item") == null) {
                throw new IllegalStateException("No cells or item");
            }
            uiElement = this.buildItem(hashtable);
        }
        return uiElement;
    }

    /**
     * Returns null when no cell produced an element, so groups with nothing to show drop out of
     * the tree.
     */
    private CompositeComponent buildGroup(final Hashtable hashtable) {
        CompositeComponent compositeComponent = null;
        final Vector vector;
        // Slots for cells that built nothing stay null in the array passed to addChildren, so
        // children keep their cell positions.
        final UIElement[] array = new UIElement[(vector = getVector(hashtable, "cells")).size()];
        boolean built = false;
        for (int i = 0; i < array.length; ++i) {
            final UIElement element;
            // Nested nodes get a null default style, so only the root group receives the adv
            // default.
            if ((element = this.buildElement((Hashtable)vector.elementAt(i), null)) != null) {
                array[i] = element;
                built = true;
            }
        }
        if (built) {
            (compositeComponent = new CompositeComponent()).addChildren(array);
            final String layoutName;
            final Layout value;
            // An absent or unknown "layout" name leaves the layout unset.
            if ((value = (((layoutName = getString(hashtable, "layout")) != null) ? ((Layout)this.layouts.get(layoutName)) : null)) != null) {
                compositeComponent.layout = value;
            }
        }
        return compositeComponent;
    }

    /**
     * Builds one element for the item id, or null when the ad lacks the data it shows; an absent
     * or unknown item name throws in getEnum before the switch is reached.
     */
    private UIElement buildItem(final Hashtable hashtable) {
        UIElement uiElement = null;
        final int itemType = itemType(hashtable, "item");
        final String defaultStyle;
        switch (itemType) {
            case 1: {
                // Null or empty ad text yields no element.
                if (this.adText != null && this.adText.length() > 0) {
                    defaultStyle = "adv_text";
                    uiElement = (this.textElement = TextLabel.createLiteral(this.adText));
                    this.textElement.wrap = true;
                    break;
                }
                defaultStyle = null;
                break;
            }
            case 2: {
                if (this.smsAd != null) {
                    defaultStyle = "adv_url";
                    uiElement = (this.smsLink = TextLabel.createLiteral(this.smsAd.label));
                    // Link labels get their ad item as data here, so the click block below skips
                    // them and a click attribute on them has no effect.
                    this.smsLink.setContainer(this);
                    this.smsLink.data = this.smsAd;
                    this.smsLink.enabled = true;
                    break;
                }
                defaultStyle = null;
                break;
            }
            case 3: {
                if (this.callAd != null) {
                    defaultStyle = "adv_url";
                    uiElement = (this.callLink = TextLabel.createLiteral(this.callAd.label));
                    this.callLink.setContainer(this);
                    this.callLink.data = this.callAd;
                    this.callLink.enabled = true;
                    break;
                }
                defaultStyle = null;
                break;
            }
            case 4: {
                if (this.browseAd != null) {
                    defaultStyle = "adv_url";
                    uiElement = (this.browseLink = TextLabel.createLiteral(this.browseAd.label));
                    this.browseLink.setContainer(this);
                    this.browseLink.data = this.browseAd;
                    this.browseLink.enabled = true;
                    break;
                }
                defaultStyle = null;
                break;
            }
            case 5: {
                // Unlike the three action icons, the main icon is dropped when loadIcon leaves no
                // image, while action icons are kept even without one.
                if (this.adIcon != null) {
                    defaultStyle = "adv_icon";
                    loadIcon(this.adIcon, this.mainIcon = new ImageItem());
                    uiElement = this.mainIcon;
                    if (((ImageItem)uiElement).image == null) {
                        uiElement = null;
                    }
                    break;
                }
                defaultStyle = null;
                break;
            }
            case 6: {
                if (this.smsAd != null) {
                    defaultStyle = "adv_icon";
                    loadIcon(this.smsAd.icon, this.smsIcon = new ImageItem());
                    uiElement = this.smsIcon;
                    break;
                }
                defaultStyle = null;
                break;
            }
            case 7: {
                if (this.callAd != null) {
                    defaultStyle = "adv_icon";
                    loadIcon(this.callAd.icon, this.callIcon = new ImageItem());
                    uiElement = this.callIcon;
                    break;
                }
                defaultStyle = null;
                break;
            }
            case 8: {
                if (this.browseAd != null) {
                    defaultStyle = "adv_icon";
                    loadIcon(this.browseAd.icon, this.browseIcon = new ImageItem());
                    uiElement = this.browseIcon;
                    break;
                }
                defaultStyle = null;
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported advertizing element " + itemType);
            }
        }
        // Only elements still without data reach the click block: the text, the main icon and the
        // action icons.
        if (uiElement != null) {
            if (uiElement.data == null) {
                final int clickType = clickType(hashtable, "click");
                // An absent click gives 4 and leaves the element inert, so an action image without
                // a click attribute does nothing even though it has its own ad.
                if (clickType != 4) {
                    uiElement.setContainer(this);
                    uiElement.enabled = true;
                    // Example: ICON with click URL gives clickType 3; itemType 5 matches no image
                    // case, so data becomes browseAd, which is null when the ad has no kind 1
                    // item, and onButtonPressed then ignores the press.
                    if (uiElement instanceof ImageItem) {
                        uiElement.padded = true;
                    }
                    // Image items point at their own ad; otherwise the "click" attribute decides.
                    uiElement.data = (itemType != 6 && clickType != 1)
                            ? ((itemType != 7 && clickType != 2)
                                    ? ((itemType != 8 && clickType != 3) ? null : this.browseAd)
                                    : this.callAd)
                            : this.smsAd;
                }
            }
            // Style is applied to every built item, inert ones included.
            this.applyStyle(uiElement, hashtable, defaultStyle);
        }
        return uiElement;
    }

    private static int itemType(final Hashtable hashtable, final String key) {
        return getEnum(hashtable, key, AdView.ITEM_NAMES, AdView.ITEM_IDS, Integer.MIN_VALUE);
    }

    /**
     * click is optional: absence gives 4, which buildItem treats as not clickable, while a name
     * outside SMS, PHONE and URL throws.
     */
    private static int clickType(final Hashtable hashtable, final String key) {
        return getEnum(hashtable, key, AdView.CLICK_NAMES, AdView.CLICK_IDS, 4);
    }

    /**
     * Each style value must be a string and is parsed by Styles.parseStyle under its own name; an
     * absent styles object gives an empty table.
     */
    private static Hashtable parseStyles(final Hashtable hashtable) {
        final Hashtable result = new Hashtable();
        if (hashtable != null) {
            final Enumeration keys = hashtable.keys();
            while (keys.hasMoreElements()) {
                final String name;
                result.put(name = (String)keys.nextElement(), Styles.parseStyle(name, (String)hashtable.get(name)));
            }
        }
        return result;
    }

    /**
     * type and each cell's mode are mandatory and cells must be present; padding defaults to 2 on
     * each axis.
     */
    private static Hashtable parseLayouts(final Hashtable hashtable) {
        final Hashtable result = new Hashtable();
        if (hashtable != null) {
            final Enumeration keys = hashtable.keys();
            while (keys.hasMoreElements()) {
                final String name;
                final Hashtable table = getTable(hashtable, name = (String)keys.nextElement());
                final int type = getEnum(table, "type", AdView.LAYOUT_TYPE_NAMES, AdView.LAYOUT_TYPE_IDS, Integer.MIN_VALUE);
                final int vpadding = getInt(table, "vpadding", 2);
                final int hpadding = getInt(table, "hpadding", 2);
                final Vector vector;
                final LayoutCell[] array = new LayoutCell[(vector = getVector(table, "cells")).size()];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = parseCell((Hashtable)vector.elementAt(i));
                }
                Layout layout = null;
                // getEnum has already rejected names other than TABLE, HBOX and VBOX, so ids 1 to
                // 3 map them to TableLayout, FlexLayout and WeightedLayout.
                switch (type) {
                    case 1: {
                        layout = new TableLayout(vpadding, hpadding, array);
                        break;
                    }
                    case 2: {
                        layout = new FlexLayout(vpadding, hpadding, array);
                        break;
                    }
                    case 3: {
                        layout = new WeightedLayout(vpadding, hpadding, array);
                        break;
                    }
                }
                result.put(name, layout);
            }
        }
        return result;
    }

    /**
     * Example: valign BOTTOM and align RIGHT give 32 | 8 = 40; with neither set the defaults give
     * 2 | 4 = 6. size defaults to 0.
     */
    private static LayoutCell parseCell(final Hashtable hashtable) {
        final int mode = cellMode(hashtable);
        final int align = cellVAlign(hashtable) | cellAlign(hashtable);
        final int size = getInt(hashtable, "size", 0);
        return new LayoutCell(mode, size, align);
    }

    private static int cellMode(final Hashtable hashtable) {
        return getEnum(hashtable, "mode", AdView.MODE_NAMES, AdView.MODE_IDS, Integer.MIN_VALUE);
    }

    private static int cellVAlign(final Hashtable hashtable) {
        return getEnum(hashtable, "valign", AdView.VALIGN_NAMES, AdView.VALIGN_VALUES, 2);
    }

    private static int cellAlign(final Hashtable hashtable) {
        return getEnum(hashtable, "align", AdView.ALIGN_NAMES, AdView.ALIGN_VALUES, 4);
    }

    /**
     * Gives null for an absent key; a present value that is not an object makes the cast throw
     * ClassCastException.
     */
    private static Hashtable getTable(final Hashtable hashtable, final String key) {
        return (key != null) ? ((Hashtable)hashtable.get(key)) : null;
    }

    private static Vector getVector(final Hashtable hashtable, final String key) {
        return (Vector) hashtable.get(key);
    }

    /**
     * A present value must be an Integer, or the cast throws ClassCastException.
     */
    private static int getInt(final Hashtable hashtable, final String key, final int defaultValue) {
        final Object value;
        if ((value = hashtable.get(key)) == null) {
            return defaultValue;
        }
        return ((Integer) value).intValue();
    }

    private static String getString(final Hashtable hashtable, final String key) {
        return (String)hashtable.get(key);
    }

    private static String getStringOr(final Hashtable hashtable, final String key, final String defaultValue) {
        final String value;
        if ((value = (String)hashtable.get(key)) != null) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Integer.MIN_VALUE as default marks the key mandatory. Matching is exact and case-sensitive,
     * and a present but unlisted name throws even when a default exists, so valign "top" fails
     * with "valign is invalid".
     */
    private static int getEnum(final Hashtable hashtable, final String key, final String[] names, final int[] ids, final int defaultValue) {
        final String value;
        if ((value = (String)hashtable.get(key)) == null) {
            if (defaultValue == Integer.MIN_VALUE) {
                throw new IllegalStateException(key + " is mandatory");
            }
            return defaultValue;
        }
        else {
            for (int length = names.length, i = 0; i < length; ++i) {
                if (value.equals(names[i])) {
                    return ids[i];
                }
            }
            throw new IllegalStateException(key + " is invalid");
        }
    }

    static {
        // Item ids are not in name order: ICON is 5 and SMS is 2, matching the case numbers in
        // buildItem.
        AdView.ITEM_NAMES = new String[] { "TEXT", "ICON", "SMS", "PHONE", "URL", "SMS_IMG", "PHONE_IMG", "URL_IMG" };
        AdView.ITEM_IDS = new int[] { 1, 5, 2, 3, 4, 6, 7, 8 };
        AdView.CLICK_NAMES = new String[] { "SMS", "PHONE", "URL" };
        AdView.CLICK_IDS = new int[] { 1, 2, 3 };
        AdView.LAYOUT_TYPE_NAMES = new String[] { "TABLE", "HBOX", "VBOX" };
        AdView.LAYOUT_TYPE_IDS = new int[] { 1, 2, 3 };
        AdView.MODE_NAMES = new String[] { "WRAP", "FILL", "SIZE", "PERCENT" };
        AdView.MODE_IDS = new int[] { 0, 1, 2, 3 };
        AdView.VALIGN_NAMES = new String[] { "TOP", "VCENTER", "BOTTOM" };
        // parseCell ORs a vertical and a horizontal value, so the two sets use distinct bits: 16,
        // 2 and 32 against 4, 1 and 8.
        AdView.VALIGN_VALUES = new int[] { 16, 2, 32 };
        AdView.ALIGN_NAMES = new String[] { "LEFT", "HCENTER", "RIGHT" };
        AdView.ALIGN_VALUES = new int[] { 4, 1, 8 };
    }
}
