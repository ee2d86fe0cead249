/*
 * Parses JSON-like text into Hashtable, Vector, String, Integer and Boolean values, with null for
 * null. parse stores a new parser in the static field current, which every static parse method
 * reads, so parses must not overlap. nextToken scans one token at a time, and parseValue
 * dispatches on the token type, recursing for objects and arrays. Only non-negative integers are
 * read, bare words become strings, and a quote inside a string is written doubled.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class JsonParser {
	private static final int JSON_EOF = 0;
	private static final int JSON_STRING = 1;
	private static final int JSON_NUMBER = 2;
	private static final int JSON_TRUE = 3;
	private static final int JSON_FALSE = 4;
	private static final int JSON_NULL = 5;
	private static final int JSON_CURLY_OPEN = 6;
	private static final int JSON_CURLY_CLOSE = 7;
	private static final int JSON_SQUARE_OPEN = 8;
	private static final int JSON_SQUARE_CLOSE = 9;
	private static final int JSON_COLON = 10;
	private static final int JSON_COMMA = 11;
	private static final int JSON_ERROR = 12;

	private static JsonParser current;
	private String text;
	private int position = -1;
	private int tokenStart;
	private String stringValue;

	public static Object parse(String text) throws IllegalStateException {
		current = new JsonParser(text);
		
		int c;
		
		// Empty or whitespace-only text gives null.
		if ((c = current.nextToken())!=JSON_EOF) return parseValue(c);
		else return null;
	}
	
	private static Hashtable parseObject() {
		Hashtable table = new Hashtable();
		int t;
		
		// "{}" yields an empty table.
		if ((t=current.nextToken())==JSON_CURLY_CLOSE) return table;
		while (true) {
			// Keys may be quoted or bare words, since bare words also tokenize as strings; {a:1}
			// maps "a" to 1.
			if (t!=JSON_STRING) throw new IllegalStateException("Invalid field name "+current.tokenText()+" in position "+current.tokenStart);
			
			Object key = parseValue(t);
			
			if ((t=current.nextToken())!=JSON_COLON) throw new IllegalStateException("Expected : instead of "+current.tokenText()+" in position "+current.tokenStart);
			
			Object value = parseValue(t=current.nextToken());
			
			// Null values are left out because Hashtable rejects null; {"a":null} gives an empty
			// table.
			if (value!=null) table.put(key, value);
			
			// A token that is neither a comma nor a closer is taken as the next key, and reaching
			// the end of the text throws there.
			if ((t=current.nextToken())==JSON_COMMA)
				t = current.nextToken();
			else if (t==JSON_CURLY_CLOSE)
				return table;
		}
	}
	
	private static Vector parseArray() {
		Vector vector = new Vector();
		int t;
		
		if ((t=current.nextToken())==JSON_SQUARE_CLOSE) return vector;
		while (true) {
			vector.addElement(parseValue(t));
			if ((t=current.nextToken())==JSON_COMMA)
				t = current.nextToken();
			else if (t==JSON_SQUARE_CLOSE)
				return vector;
		}
	}
	
	private static Object parseValue(int c) {
		switch (c) {
		case JSON_CURLY_OPEN: return parseObject();
		case JSON_SQUARE_OPEN: return parseArray();
		case JSON_STRING: return current.tokenText();
		case JSON_NUMBER: return current.parseInteger();
		case JSON_TRUE: return Boolean.TRUE;
		case JSON_FALSE: return Boolean.FALSE;
		case JSON_NULL: return null;
		}
		
		throw new IllegalStateException("Invalid value "+current.tokenText()+" in position "+current.tokenStart);
	}

	private JsonParser(String text) {
		// The appended NUL character marks the end, so nextChar needs no bounds check while
		// scanning; a NUL inside the input also ends scanning.
		this.text = text+'\0';
	}

	private char nextChar() {
		return text.charAt(++position);
	}
	
	private void backChar() {
		position--;
	}
	
	private int nextToken() {
		stringValue = null;
		char c = nextChar();
		while (c==' '||c=='\r'||c=='\t'||c=='\n')
			c=nextChar();
		tokenStart = position;
		if (c=='{')
			return JSON_CURLY_OPEN;
		else if (c=='}')
			return JSON_CURLY_CLOSE;
		else if (c=='[')
			return JSON_SQUARE_OPEN;
		else if (c==']')
			return JSON_SQUARE_CLOSE;
		else if (c==':')
			return JSON_COLON;
		else if (c==',')
			return JSON_COMMA;
		else if (c=='"') {
			c=nextChar();
			StringBuffer b = new StringBuffer();
			while (c!=0) {
				if (c=='"') {
					// a doubled quote stands for one quote inside the string
					char next = nextChar();
					if (next!='"') {
						backChar();
						stringValue = b.toString();
						return JSON_STRING;
					}
					else b.append(next);
				}
				else b.append(c);
				c=nextChar();
			}
			// Reaching the end marker inside a string gives JSON_ERROR.
			return JSON_ERROR;
		} else if ((c>='a'&&c<='z')||(c>='A'&&c<='Z')||c=='_') {
			while ((c>='a'&&c<='z')||(c>='A'&&c<='Z')||c=='_'||Character.isDigit(c))
				c=nextChar();
			// The loop stopped on the first character after the word, so the position steps back
			// and the next call reads that character.
			backChar();
			String s = this.tokenText();
			if ("true".equals(s))
				return JSON_TRUE;
			else if ("false".equals(s))
				return JSON_FALSE;
			else if ("null".equals(s))
				return JSON_NULL;
			else return JSON_STRING;
		} else if (Character.isDigit(c)) {
			// Only digits are read: "-1" gives an error token, and "1.5" reads as 1 followed by an
			// error token at '.'.
			while (Character.isDigit(c))
				c=nextChar();
			backChar();
			return JSON_NUMBER;
		} else if (c==0)
			return JSON_EOF;
		else return JSON_ERROR;
	}
	
	private String tokenText() {
		if (stringValue==null) return text.substring(tokenStart,position+1);
		else return stringValue;
	}
	
	/**
	 * Digits beyond int range make Integer.valueOf throw NumberFormatException.
	 */
	private Integer parseInteger() {
		return Integer.valueOf(this.tokenText());
	}
}
