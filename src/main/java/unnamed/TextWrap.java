package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrap {

  public static String ellipsize(String s, final Font font, final int n, final boolean b) {
    if (s != null && s.length() > 50) {
      s = s.substring(0, 50);
    }
    if (s != null && s.length() != 0) {
      if (n == 0) {
        return s;
      }
      final int[] array;
      if ((array = measureWidths(s, font))[0] <= n) {
        return s;
      }
      final int length = s.length();
      final int n2 = n - font.stringWidth("...");
      boolean b2 = false;
      int n3 = 0;
      final StringBuffer sb = new StringBuffer("");
      for (int i = 0; i < length; ++i) {
        final char char1;
        if ((char1 = s.charAt(i)) == ' ' && b) {
          if (b2) {
            continue;
          }
          b2 = true;
        }
        else {
          b2 = false;
        }
        n3 += array[i + 1];
        if (n3 >= n2) {
          sb.append("...");
          break;
        }
        sb.append(char1);
      }
      return sb.toString();
    }
    return s;
  }

  private static int[] measureWidths(final String s, final Font font) {
    return measureRange(s, font, 0, (s == null) ? 0 : s.length());
  }

  private static int[] measureRange(String trim, final Font font, int n, final int n2) {
    final int[] array = new int[n2 - n + 1];
    int n3 = 0;
    int n4 = 1;
    while (n < n2) {
      final char char1 = trim.charAt(n);
      if (char1 == '\u0001') {
        array[n4++] = 0;
        if (++n < n2) {
          final char char2 = trim.charAt(n);
          n3 += array[n4++] = Smileys.getSmileyWidth(char2);
        }
      }
      else if (char1 == '\u0002' || char1 == '\u0003') {
        int n5 = n4;
        while (true) {
          array[n5] = 0;
          if (++n >= n2 || trim.charAt(n) == '\u0004') {
            break;
          }
          n5 = n4++;
        }
        // The opening marker and the '\u0004' after the hidden part take a slot each, left 0.
        n4 += 2;
        char char2;
        while (++n < n2 && (char2 = trim.charAt(n)) != '\u0004') {
          n3 += (array[n4++] = font.charWidth(char2));
        }
        // The closing '\u0004' keeps its slot, left 0.
        n4++;
      }
      else {
        n3 += (array[n4++] = font.charWidth(char1));
      }
      ++n;
    }
    array[0] = n3;
    return array;
  }

  public static String[] wrapLines(final String s, final Font font, final int n) {

    if (n <= 0) {
      return new String[]{""};
    }
    final int[] array;
    if ((array = measureWidths(s, font))[0] > n || (s != null && s.indexOf(10) != -1)) {
      final Vector<String> obj = new Vector<String>();
      int n3 = 0;
      int n4 = 0;
      int n5 = 0;
      int widthBeforeBreak = 0;
      boolean b = false;
      final int length = s.length();
      for (int i = 0; i < length; ++i) {
        final char char1;
        if ((char1 = s.charAt(i)) == '\n') {
          obj.addElement(s.substring(n4, i));
          n4 = i + 1;
          n3 = 0;
          n5 = -1;
        }
        else {
          final int n6;
          if ((n3 += (n6 = array[i + 1])) >= n) {
            if (char1 != ' ' && n5 != -1) {
              obj.addElement(s.substring(n4, n5));
              n4 = n5;
              n3 -= widthBeforeBreak;
              n5 = -1;
            }
            else {
              obj.addElement(s.substring(n4, i));
              while (i < length) {
                final char char2;
                if ((char2 = s.charAt(i)) != ' ') {
                  break;
                }
                ++i;
              }
              if (i >= length) {
                n4 = length;
                break;
              }
              n4 = i;
              n3 = array[i + 1];
              n5 = -1;
            }
          }
          else if (char1 == ' ') {
            b = true;
            n5 = -1;
          }
          else if (b) {
            b = false;
            n5 = i;
            widthBeforeBreak = n3 - n6;
          }
        }
      }
      if (n4 < s.length()) {
        obj.addElement(s.substring(n4));
      }
      final String[] array2 = new String[obj.size()];
      obj.copyInto(array2);
      return array2;
    }
    return new String[]{s};
  }

  public static String[] splitLines(String substring) {

    if (substring != null) {
      final Vector<String> obj = new Vector<String>();
      int n = 0;
      while (true) {
        final int n2;
        if ((n2 = substring.indexOf(10, n)) == -1) {
          break;
        }
        obj.addElement(substring.substring(n, n2));
        n = n2 + 1;
      }
      if (n < substring.length()) {
        obj.addElement(substring.substring(n));
      }
      final String[] array = new String[obj.size()];
      obj.copyInto(array);
      return array;
    }
    return new String[]{""};
  }
}
