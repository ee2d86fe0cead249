package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A piece of a text line. Types 0–2 belong to a group, 3 draws a smiley, 4 and 5 draw text without
 * an owner, and 6 draws nothing.
 */
public final class TextElement {
	public int type;
	public int x;
	public int pixelWidth;
	private char marker;
	public int textStart;
	public int textEnd;
	public ComponentGroup owner;

	private TextElement(int x, int pixelWidth, int type) {
		this.x = x;
		this.pixelWidth = pixelWidth;
		this.type = type;
	}

	public static TextElement ofMarker(int x, int pixelWidth, char marker) {
		TextElement element = new TextElement(x, pixelWidth, 3);
		element.marker = marker;
		return element;
	}

	public static TextElement ofSpace(int x, int pixelWidth) {
		return new TextElement(x, pixelWidth, 6);
	}

	public static TextElement create(int x, int top, int pixelWidth, int height, int type, int textStart,
			int textEnd, ComponentGroup source) {
		// For types other than 4 and 5, source must be non-null; the element is registered with
		// it.
		TextElement element = new TextElement(x, pixelWidth, type);
		// types 4 and 5 are not attached to a group
		switch (type) {
		case 4:
		case 5:
			element.owner = null;
			break;
		default:
			element.owner = source;
			source.addChild(top, height, element);
		}
		element.textStart = textStart;
		element.textEnd = textEnd;
		return element;
	}

	public final boolean isInline() {
		return type == 0 || type == 2 || type == 1;
	}

	public final boolean isBlock() {
		return type == 0 || type == 2 || type == 1 || type == 4 || type == 5;
	}

	public final void render(TextBoxScreen screen, TextLine line, GraphicsContext gc) {
		boolean selected = false;
		switch (type) {
		case 0:
		case 2:
		case 1:
			// Falls through: owned types take selected from the owner, while 4 and 5
			// keep false.
			selected = owner.selected;
		case 4:
		case 5:
			int color = screen.getTextBgColor(type, selected);
			int bgColor = screen.getBgColorFor(selected);
			// Paints only when the colour differs from the background and overlaps the clip. The
			// element spans x to x + pixelWidth.
			if (bgColor != color) {
				int startX = x;
				int startY = line.top;
				int width = pixelWidth;
				int height = line.height;
				if (Rect.intersects(startX, startY, width, height, gc.getClipX(), gc.getClipY(), gc.getClipWidth(), gc.getClipHeight())) {
					gc.setColor(color);
					gc.fillRect(startX, startY, width, height);
				}
			}
			gc.setColor(screen.getTextColor(type, selected));

			gc.setFont(screen.getFont(type));
			String s = screen.initialText;
			if (s != null) {
				// textEnd 10, textStart 2 and a 5-char text draw 3 chars from index 2.
				int length = Math.min(this.textEnd - textStart, s.length()- textStart);
				gc.drawSubstring(s, textStart, length, x, line.top, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case 3:
			Smileys.drawSmiley(marker, gc, x, line.top, Graphics.TOP | Graphics.LEFT);
			break;
		case 6:
			break;
		}
	}
}
