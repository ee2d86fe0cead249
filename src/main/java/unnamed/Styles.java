/*
 * Keeps a table of named PropertyBag styles. The constructor builds a "system" style from the
 * device's Display colors, then loads the platform resource and then the custom one. Each resource
 * key is split at its first dot into a style name and a property, and later files write into the
 * same bags. The constructor stores itself as the instance getInstance returns, so it must run
 * first. getStyle throws for an unknown name, while findStyle returns null.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Styles {
	private static Styles instance;
	private Hashtable styles = new Hashtable();
	
	public Styles(MIDlet midlet, String platformStyles, String customStyles) {
		instance = this;
		Display display = Display.getDisplay(midlet);
		PropertyBag style;
		(style = new PropertyBag("system")).setValue("bg.color", new Integer(display.getColor(Display.COLOR_BACKGROUND)));
		style.setValue("fg.color", new Integer(display.getColor(Display.COLOR_FOREGROUND)));
		style.setValue("border.color", new Integer(display.getColor(Display.COLOR_BORDER)));
		style.setValue("bg.focus.color", new Integer(display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND)));
		style.setValue("fg.focus.color", new Integer(display.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND)));
		style.setValue("border.focus.color", new Integer(display.getColor(Display.COLOR_HIGHLIGHTED_BORDER)));
		this.styles.put("system", style);
		if(platformStyles != null) {
			this.loadStyles(platformStyles);
		}
		if(customStyles != null) {
			this.loadStyles(customStyles);
		}
	}

	public static Styles getInstance() {
		if(instance == null) {
			throw new IllegalStateException("Styles are not initialized");
		}
		return instance;
	}

	public final PropertyBag getStyle(String styleName) {
		PropertyBag style;
		if((style = (PropertyBag) this.styles.get(styleName)) == null) {
			throw new IllegalStateException(new StringBuffer().append("Style \"").append(styleName).append("\" is not defined").toString());
		}
		return style;
	}

	public final PropertyBag findStyle(String styleName) {
		return (PropertyBag) this.styles.get(styleName);
	}

	/**
	 * Parses "key=value" pairs separated by ';' into a new style. Values go through
	 * StyleRegistry.parseValue.
	 */
	public static PropertyBag parseStyle(String styleName, String values) {
		PropertyBag style = new PropertyBag(styleName);
		if(values != null) {
			String[] keyValuePairs = TextUtil.splitByChar(values, ';');
			int pairsCount = keyValuePairs.length;

			for(int pairIndex = 0; pairIndex < pairsCount; ++pairIndex) {
				try {
					String[] keyValue;
					String key = (keyValue = TextUtil.splitByChar(keyValuePairs[pairIndex], '='))[0];
					String value = keyValue[1];
					style.setValue(key, StyleRegistry.parseValue(key, value));
				} catch (Throwable t) {
					// malformed pairs are skipped
				}
			}
		}

		return style;
	}

	/**
	 * Example: key "list.bg.color" sets property "bg.color" of style "list", creating the style if
	 * absent.
	 */
	private void loadStyles(String filename) {
		ResourceTable properties;
		(properties = new ResourceTable()).loadResource(filename);
		Enumeration keys = properties.keys();

		while(keys.hasMoreElements()) {
			String key;
			String value = properties.getString(key = (String) keys.nextElement());
			int dotIndex;
			// A key with no dot or a leading dot throws IllegalStateException and stops the load.
			if((dotIndex = key.indexOf(".")) == -1 || dotIndex == 0) {
				throw new IllegalStateException(new StringBuffer().append("Invalid property \"").append(key).append("\"").toString());
			}

			String styleName = key.substring(0, dotIndex);
			String propName = key.substring(dotIndex + 1);
			PropertyBag style;
			if((style = this.findStyle(styleName)) == null) {
				style = new PropertyBag(styleName);
				this.styles.put(styleName, style);
			}

			// A blank property part only creates the style.
			if(propName != null && propName.trim().length() > 0) {
				style.setValue(propName, StyleRegistry.parseValue(propName, value));
			}
		}

		properties.clear();
	}
}
