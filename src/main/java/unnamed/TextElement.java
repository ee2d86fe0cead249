package unnamed;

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

	private TextElement(int start, int end, int type) {
		this.x = start;
		this.pixelWidth = end;
		this.type = type;
	}

	public static TextElement ofMarker(int start, int index, char marker) {
		TextElement line = new TextElement(start, index, 3);
		line.marker = marker;
		return line;
	}

	public static TextElement ofType(int top, int height) {
		return new TextElement(top, height, 6);
	}

	public static TextElement create(int yOff, int top, int height, int bottom, int type, int indent,
			int width, ComponentGroup source) {
		// For types other than 4 and 5, source must be non-null; the element is registered with
		// it.
		TextElement line = new TextElement(yOff, height, type);
		// types 4 and 5 are not attached to a group
		switch (type) {
		case 4:
		case 5:
			line.owner = null;
			break;
		default:
			line.owner = source;
			source.addChild(top, bottom, line);
		}
		line.textStart = indent;
		line.textEnd = width;
		return line;
	}

	public final boolean isInline() {
		return type == 0 || type == 2 || type == 1;
	}

	public final boolean isBlock() {
		return type == 0 || type == 2 || type == 1 || type == 4 || type == 5;
	}

	public final void render(TextBoxScreen sink, TextLine page, GraphicsContext gc) {
		boolean theme = false;
		switch (type) {
		case 0:
		case 2:
		case 1:
			// Falls through: owned types take the theme from the owner's selection, while 4 and 5
			// keep false.
			theme = owner.selected;
		case 4:
		case 5:
			int color = sink.getTextBgColor(type, theme);
			int intent = sink.getBgColorFor(theme);
			// Paints only when the colour differs from the background and overlaps the clip. x
			// is x and pixelWidth is the width.
			if (intent != color) {
				int startX = x;
				int startY = page.top;
				int width = pixelWidth;
				int height = page.height;
				if (Rect.intersects(startX, startY, width, height, gc.getClipX(), gc.getClipY(), gc.getClipWidth(), gc.getClipHeight())) {
					gc.setColor(color);
					gc.fillRect(startX, startY, width, height);
				}
			}
			gc.setColor(sink.getTextColor(type, theme));

			gc.setFont(sink.getFont(type));
			String s = sink.initialText;
			if (s != null) {
				// textEnd 10, textStart 2 and a 5-char text draw 3 chars from index 2.
				int goal = Math.min(this.textEnd - textStart, s.length()- textStart);
				gc.drawSubstring(s, textStart, goal, x, page.top, 20);
			}
			break;
		case 3:
			Smileys.drawSmiley(marker, gc, x, page.top, 20);
			break;
		case 6:
			break;
		}
	}
}
