package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class DelimitedTokenizer implements Enumeration {
    private int currentPos = 0;
    private int newPos = -1;
    private int maxPos;
    private String str;
    private String delimiters;
    private boolean returnTokens;
    private boolean delimsChanged = false;
    private char maxDelimChar;

    private void computeMaxDelimiter() {
        if (delimiters == null) {
            maxDelimChar = '\u0000';
            return;
        }
        char m = '\u0000';
        for (int i = 0; i < delimiters.length(); i++) {
            char c = delimiters.charAt(i);
            if (m < c) {
                m = c;
            }
        }
        maxDelimChar = m;
    }

    public DelimitedTokenizer(String str, String delim, boolean returnDelims) {
        this.str = str;
        maxPos = str.length();
        delimiters = delim;
        returnTokens = returnDelims;
        computeMaxDelimiter();
    }

    private int skipDelimiters(int pos) {
        if (delimiters == null) {
            throw new NullPointerException();
        }
        int i = pos;
        while (!returnTokens && i < maxPos) {
            char c = str.charAt(i);
            if (c > maxDelimChar || delimiters.indexOf(c) < 0) {
                break;
            }
            i++;
        }
        return i;
    }

    private int scanToken(int pos) {
        int i = pos;
        while (i < maxPos) {
            char c = str.charAt(i);
            if (c > maxDelimChar || delimiters.indexOf(c) < 0) {
                i++;
            } else {
                break;
            }
        }
        if (returnTokens && pos == i) {
            char c2 = str.charAt(i);
            if (c2 <= maxDelimChar && delimiters.indexOf(c2) >= 0) {
                i++;
            }
        }
        return i;
    }

    private boolean advanceToNextToken() {
        newPos = skipDelimiters(currentPos);
        if (newPos < maxPos) {
            return true;
        }
        return false;
    }

    public final String nextToken() {
        if (newPos < 0 || delimsChanged) {
            currentPos = skipDelimiters(currentPos);
        } else {
            currentPos = newPos;
        }
        delimsChanged = false;
        newPos = -1;
        if (currentPos >= maxPos) {
            throw new NoSuchElementException();
        }
        int start = currentPos;
        currentPos = scanToken(currentPos);
        return str.substring(start, currentPos);
    }

    public final boolean hasMoreElements() {
        return advanceToNextToken();
    }

    public final Object nextElement() {
        return nextToken();
    }

    public final int countTokens() {
        int count = 0;
        int i = currentPos;
        while (i < maxPos) {
            int next = skipDelimiters(i);
            if (next >= maxPos) {
                break;
            }
            i = scanToken(next);
            count++;
        }
        return count;
    }
}
