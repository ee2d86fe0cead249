package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrap {

  public static String ellipsize(String s, final Font font, final int availWidth, final boolean removeDoubleSpaces) {
    if (s != null && s.length() > 50) {
      s = s.substring(0, 50);
    }
    if (s != null && s.length() != 0) {
      if (availWidth == 0) {
        return s;
      }
      final int[] charWidths;
      if ((charWidths = measureWidths(s, font))[0] <= availWidth) {
        return s;
      }
      final int length = s.length();
      final int limit = availWidth - font.stringWidth("...");
      boolean afterSpace = false;
      int totalWidth = 0;
      final StringBuffer sb = new StringBuffer("");
      for (int i = 0; i < length; ++i) {
        final char c;
        if ((c = s.charAt(i)) == ' ' && removeDoubleSpaces) {
          if (afterSpace) {
            continue;
          }
          afterSpace = true;
        }
        else {
          afterSpace = false;
        }
        totalWidth += charWidths[i + 1];
        if (totalWidth >= limit) {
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
    final int[] charWidths = new int[end - pos + 1];
    int totalWidth = 0;
    int slot = 1;
    while (pos < end) {
      final char c = text.charAt(pos);
      if (c == '\u0001') {
        charWidths[slot++] = 0;
        if (++pos < end) {
          final char smiley = text.charAt(pos);
          totalWidth += charWidths[slot++] = Smileys.getSmileyWidth(smiley);
        }
      }
      else if (c == '\u0002' || c == '\u0003') {
        int zeroSlot = slot;
        while (true) {
          charWidths[zeroSlot] = 0;
          if (++pos >= end || text.charAt(pos) == '\u0004') {
            break;
          }
          zeroSlot = slot++;
        }
        // The opening marker and the '\u0004' after the hidden part take a slot each, left 0.
        slot += 2;
        char c2;
        while (++pos < end && (c2 = text.charAt(pos)) != '\u0004') {
          totalWidth += (charWidths[slot++] = font.charWidth(c2));
        }
        // The closing '\u0004' keeps its slot, left 0.
        slot++;
      }
      else {
        totalWidth += (charWidths[slot++] = font.charWidth(c));
      }
      ++pos;
    }
    charWidths[0] = totalWidth;
    return charWidths;
  }

  public static String[] wrapLines(final String s, final Font font, final int availWidth) {

    if (availWidth <= 0) {
      return new String[]{""};
    }
    final int[] charWidths;
    if ((charWidths = measureWidths(s, font))[0] > availWidth || (s != null && s.indexOf('\n') != -1)) {
      final Vector<String> lines = new Vector<String>();
      int lineWidth = 0;
      int lineStart = 0;
      int breakPos = 0;
      int widthBeforeBreak = 0;
      boolean spaceSeen = false;
      final int length = s.length();
      for (int i = 0; i < length; ++i) {
        final char c;
        if ((c = s.charAt(i)) == '\n') {
          lines.addElement(s.substring(lineStart, i));
          lineStart = i + 1;
          lineWidth = 0;
          breakPos = -1;
        }
        else {
          final int charWidth;
          if ((lineWidth += (charWidth = charWidths[i + 1])) >= availWidth) {
            if (c != ' ' && breakPos != -1) {
              lines.addElement(s.substring(lineStart, breakPos));
              lineStart = breakPos;
              lineWidth -= widthBeforeBreak;
              breakPos = -1;
            }
            else {
              lines.addElement(s.substring(lineStart, i));
              while (i < length) {
                if (s.charAt(i) != ' ') {
                  break;
                }
                ++i;
              }
              if (i >= length) {
                lineStart = length;
                break;
              }
              lineStart = i;
              lineWidth = charWidths[i + 1];
              breakPos = -1;
            }
          }
          else if (c == ' ') {
            spaceSeen = true;
            breakPos = -1;
          }
          else if (spaceSeen) {
            spaceSeen = false;
            breakPos = i;
            widthBeforeBreak = lineWidth - charWidth;
          }
        }
      }
      if (lineStart < s.length()) {
        lines.addElement(s.substring(lineStart));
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
