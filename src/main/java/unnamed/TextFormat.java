package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextFormat {
	
	public static String truncate(String text, Font font, int maxWidth, boolean removeDoubleSpaces) {
		if (text != null && text.length() > 50) {
			text = text.substring(0, 50);
		}
		if (text == null || text.length() == 0 || maxWidth == 0) {
			return text;
		}
		int[] widths;
		if ((widths = TextFormat.charWidths(text, font))[0] < maxWidth) {
			return text;
		}
		boolean lastWasSpace = false;
		int total = 0;
		int length = text.length();
		maxWidth -= font.stringWidth("...");
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if (removeDoubleSpaces && c == ' ') {
				if (lastWasSpace) {
					continue;
				}
				lastWasSpace = true;
			} else {
				lastWasSpace = false;
			}
			total += widths[i + 1];
			if (total >= maxWidth) {
				result.append("...");
				break;
			}
			result.append(c);
		}
		return result.toString();
	}
	
	private static int[] charWidths(String text, Font font) {
		return TextFormat.charWidthsRange(text, font, 0, text == null ? 0 : text.length());
	}

	private static int[] charWidthsRange(String text, Font font, int start, int end) {
		int[] widths = new int[end - start + 1];
		int widthIdx = 1;
		int total = 0;
		char c;
		for (int i = start; i < end; i++) {
			if ((c = text.charAt(i)) == '\u0001') {
				widths[widthIdx++] = 0;
				if (++i >= end) {
					continue;
				}
				widths[widthIdx++] = SmileyRenderer.getSmileyWidth(text.charAt(i));
				total += widths[widthIdx - 1];
			} else if (c == '\u0002' || c == '\u0003') {
				int zeroIdx = widthIdx;
				while (true) {
					widths[zeroIdx] = 0;
					if (++i >= end || text.charAt(i) == '\004') {
						break;
					}
					zeroIdx = widthIdx++;
				}
				// The opening marker and the '\004' after the hidden part take a slot each, left 0.
				widthIdx += 2;
				while (++i < end && (c = text.charAt(i)) != '\004') {
					widths[widthIdx++] = font.charWidth(c);
					total += widths[widthIdx - 1];
				}
				// The closing '\004' keeps its slot, left 0.
				widthIdx++;
			} else {
				widths[widthIdx++] = font.charWidth(c);
				total += widths[widthIdx - 1];
			}
		}
		widths[0] = total;
		return widths;
	}
	
	public static String[] wrap(String text, Font font, int maxWidth) {
		String[] result;
		if (maxWidth <= 0) {
			result = new String[] { "" };
		} else {
			int[] widths;
			if ((widths = TextFormat.charWidths(text, font))[0] > maxWidth
					|| text != null && text.indexOf('\n') != -1) {
				Vector v = new Vector();
				int width = 0;
				int start = 0;
				int savePos = 0;
				int saveWidth = 0;
				boolean inSpace = false;
				int length = text.length();
				char c;
				for (int pos = 0; pos < length; pos++) {
					if ((c = text.charAt(pos)) == '\n') {
						v.addElement(text.substring(start, pos));
						start = pos + 1;
						width = 0;
						savePos = -1;
					} else {
						width += widths[pos + 1];
						if (width >= maxWidth) {
							if (c != ' ' && savePos != -1) {
								v.addElement(text.substring(start, savePos));
								start = savePos;
								width -= saveWidth;
								savePos = -1;
							} else {
								v.addElement(text.substring(start, pos));
								while (pos < length && (c = text.charAt(pos)) == ' ') {
									pos++;
								}
								if (pos >= length) {
									start = length;
									break;
								}
								start = pos;
								width = widths[pos + 1];
								savePos = -1;
							}
						} else if (c == ' ') {
							inSpace = true;
							savePos = -1;
						} else if (inSpace) {
							inSpace = false;
							savePos = pos;
							saveWidth = width - widths[pos + 1];
						}
					}
				}
				if (start < text.length()) {
					v.addElement(text.substring(start));
				}
				result = new String[v.size()];
				v.copyInto(result);
			} else {
				result = new String[] { text };
			}
		}
		return result;
	}
	
}
