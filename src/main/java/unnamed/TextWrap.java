package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrap {

  public static String ellipsize(String s, final Font font, final int maxWidth, final boolean removeDoubleSpaces) {
    if (s != null && s.length() > 50) {
      s = s.substring(0, 50);
    }
    if (s != null && s.length() != 0) {
      if (maxWidth == 0) {
        return s;
      }
      final int[] widths;
      if ((widths = measureWidths(s, font))[0] <= maxWidth) {
        return s;
      }
      final int length = s.length();
      final int limit = maxWidth - font.stringWidth("...");
      boolean lastWasSpace = false;
      int total = 0;
      final StringBuffer sb = new StringBuffer("");
      for (int i = 0; i < length; ++i) {
        final char c;
        if ((c = s.charAt(i)) == ' ' && removeDoubleSpaces) {
          if (lastWasSpace) {
            continue;
          }
          lastWasSpace = true;
        }
        else {
          lastWasSpace = false;
        }
        total += widths[i + 1];
        if (total >= limit) {
          sb.append("...");
          break;
        }
        sb.append(c);
      }
      return sb.toString();
    }
    return s;
  }

  private static int[] measureWidths(final String s, final Font font) {
    return measureRange(s, font, 0, (s == null) ? 0 : s.length());
  }

  private static int[] measureRange(String text, final Font font, int pos, final int end) {
    final int[] widths = new int[end - pos + 1];
    int total = 0;
    int widthIdx = 1;
    while (pos < end) {
      final char c = text.charAt(pos);
      if (c == '\u0001') {
        widths[widthIdx++] = 0;
        if (++pos < end) {
          final char smiley = text.charAt(pos);
          total += widths[widthIdx++] = Smileys.getSmileyWidth(smiley);
        }
      }
      else if (c == '\u0002' || c == '\u0003') {
        int zeroIdx = widthIdx;
        while (true) {
          widths[zeroIdx] = 0;
          if (++pos >= end || text.charAt(pos) == '\u0004') {
            break;
          }
          zeroIdx = widthIdx++;
        }
        // The opening marker and the '\u0004' after the hidden part take a slot each, left 0.
        widthIdx += 2;
        char c2;
        while (++pos < end && (c2 = text.charAt(pos)) != '\u0004') {
          total += (widths[widthIdx++] = font.charWidth(c2));
        }
        // The closing '\u0004' keeps its slot, left 0.
        widthIdx++;
      }
      else {
        total += (widths[widthIdx++] = font.charWidth(c));
      }
      ++pos;
    }
    widths[0] = total;
    return widths;
  }

  public static String[] wrapLines(final String s, final Font font, final int maxWidth) {

    if (maxWidth <= 0) {
      return new String[]{""};
    }
    final int[] widths;
    if ((widths = measureWidths(s, font))[0] > maxWidth || (s != null && s.indexOf('\n') != -1)) {
      final Vector<String> lines = new Vector<String>();
      int width = 0;
      int start = 0;
      int savePos = 0;
      int widthBeforeBreak = 0;
      boolean inSpace = false;
      final int length = s.length();
      for (int i = 0; i < length; ++i) {
        final char c;
        if ((c = s.charAt(i)) == '\n') {
          lines.addElement(s.substring(start, i));
          start = i + 1;
          width = 0;
          savePos = -1;
        }
        else {
          final int charWidth;
          if ((width += (charWidth = widths[i + 1])) >= maxWidth) {
            if (c != ' ' && savePos != -1) {
              lines.addElement(s.substring(start, savePos));
              start = savePos;
              width -= widthBeforeBreak;
              savePos = -1;
            }
            else {
              lines.addElement(s.substring(start, i));
              while (i < length) {
                final char next;
                if ((next = s.charAt(i)) != ' ') {
                  break;
                }
                ++i;
              }
              if (i >= length) {
                start = length;
                break;
              }
              start = i;
              width = widths[i + 1];
              savePos = -1;
            }
          }
          else if (c == ' ') {
            inSpace = true;
            savePos = -1;
          }
          else if (inSpace) {
            inSpace = false;
            savePos = i;
            widthBeforeBreak = width - charWidth;
          }
        }
      }
      if (start < s.length()) {
        lines.addElement(s.substring(start));
      }
      final String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
    }
    return new String[]{s};
  }

  public static String[] splitLines(String text) {

    if (text != null) {
      final Vector<String> lines = new Vector<String>();
      int start = 0;
      while (true) {
        final int end;
        if ((end = text.indexOf('\n', start)) == -1) {
          break;
        }
        lines.addElement(text.substring(start, end));
        start = end + 1;
      }
      if (start < text.length()) {
        lines.addElement(text.substring(start));
      }
      final String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
    }
    return new String[]{""};
  }
}
