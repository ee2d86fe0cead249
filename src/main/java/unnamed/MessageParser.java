/*
 * Turns source text into calls on a TextFlow: runs of plain text, typed fragments for
 * [[title][value]] links, URLs and phone numbers, and smiley codes. parse walks a padded copy
 * once, keeping mark as the start of text not yet passed to the sink. Each recognizer either emits
 * its match and continues, or restores i so the character falls to the punctuation switch.
 * Recognizers run only when markup is set. The constructor opens a line that parse closes with
 * commitLine.
 */
package unnamed;

public final class MessageParser {
	private final TextFlow sink;
	private String source;
	private boolean markup;

	private static boolean isNewline(char ch) {
		return "\n\r".indexOf(ch) != -1;
	}

	private static boolean isWhitespace(char ch) {
		return "\n\r \t".indexOf(ch) != -1;
	}
	
	/**
	 * Break characters end a plain text run; unlike isUrlEnd they also include . , : { } ^ !,
	 * which a URL may hold inside but not at its end.
	 */
	private static boolean isBreakChar(char ch) {
		return "\n\r \t[]<>+\"'().,:{}^!".indexOf(ch) != -1;
	}
	
	private static boolean isUrlEnd(char ch) {
		return "\n\r \t[]<>+\"'()".indexOf(ch) != -1;
	}
	
	public MessageParser(TextFlow sink, String source, boolean markup) {
		this.sink = sink;
		this.source = source;
		this.markup = markup;
		sink.newLine(true);
	}

	private static String substringSafe(String s, int start, int end) {
		if (end >= s.length())
			return s.substring(start);
		else
			return s.substring(start, end);
	}

	private String substringOf(int start, int end) {
		return substringSafe(source, start, end);
	}
	
	// source text followed by one padding space, so look-ahead may read one past the end
	private char[] paddedChars() {
		char[] old = source == null ? new char[0] :source.toCharArray();
		char[] chars = new char[old.length + 1];
		System.arraycopy(old, 0, chars, 0, old.length);
		chars[old.length] = ' ';
		return chars;
	}
	
	public final void parse() {
		int mark = 0; // the accumulated but unflushed text region start
		boolean atNewline = false; // whether the last processed character was a newline
		boolean atSpace = false; // whether the last processed character was a space
		int i = 0;
		char ch = 0;
		char[] textChars = paddedChars();
		int last = textChars.length - 1;
		try {
			for (int ln = textChars.length; i < ln; i++) {
				ch = textChars[i];
				// May contain markup char
				if (markup) {
					int off = i;
					switch (ch) {
					// parse markups
					case '[': {
						// Recognizes [[title]] and [[title][value]]; for [[a][b]] this gives ts 2,
						// te 3, vs 5 and ve 6, so the title is a, the value is b and mark moves to
						// 8.
						boolean prefixed = ch == '[' && textChars[i + 1] == '[';
						int ts = prefixed ? i + 2 : -1;
						int te = -1;
						int vs = -1;
						int ve = -1;
						char peek = textChars[i + 1];
						if (prefixed) {
							ts = i + 2;
							// A temporary ] in the padding slot stops the scan at the end, so i
							// equal to last afterwards means no real ] was found.
							textChars[last] = ']';
							for (peek = textChars[++i]; peek != ']'; peek = textChars[i])
								i++;
							textChars[last] = ' ';
							if (peek == ']' && i != last) {
								te = i;
								peek = textChars[++i];
								if (peek == ']') {
									vs = ts;
									ve = te;
								} else if (peek == '[') {
									vs = i + 1;
									textChars[last] = ']';
									for (peek = textChars[++i]; peek != ']'; peek = textChars[i])
										i++;
									textChars[last] = ' ';
									if (peek == ']' && i != last) {
										peek = textChars[++i];
										if (peek == ']') {
											ve = i - 1;
										}
									}
								}
							}
						}
						if (ts < te && vs < ve) {
							mark = flushText(mark, off);
							String titleText = substringOf(ts, te);
							String valueText = substringOf(vs, ve);
							int linkType = linkType(titleText);
							ComponentGroup group = sink.addFragment(linkType, titleText);
							emitSegment(group, valueText, vs);
							mark = i + 1;
							continue;
						}
						// Not a complete link, so i is restored and the [ is handled as
						// punctuation below.
						i = off;
						break;
					}
					// parse urls
					case 'h':
					case 'H':
					case 'w':
					case 'b': {
						char peek = textChars[++i];
						boolean valid = false;
						int type = 0;
						switch (ch) {
						default:
							break;
						case 'w':
							if (peek == 'w') {
								i++;
								if (textChars[i] == 'w') {
									i++;
									if (textChars[i] == '.') {
										type = 0;
										valid = true;
									}
								}
							}
							break;
						case 'b':
							if (peek == 'o') {
								i++;
								if (textChars[i] == 't') {
									i++;
									if (textChars[i] == ':') {
										i++;
										if (textChars[i] == '/') {
											i++;
											if (textChars[i] == '/') {
												type = 1;
												valid = true;
											}
										}
									}
								}
							}
							break;
						case 'H':
						case 'h':
							if (Character.toLowerCase(peek) == 't') {
								i++;
								if (Character.toLowerCase(textChars[i]) == 't') {
									i++;
									if (Character.toLowerCase(textChars[i]) == 'p') {
										i++;
										peek = Character.toLowerCase(textChars[i]);
										if (peek == 's') {
											i++;
											peek = textChars[i];
										}
										if (peek == ':') {
											i++;
											if (textChars[i] == '/') {
												i++;
												if (textChars[i] == '/') {
													type = 0;
													valid = true;
												}
											}
										}
									}
								}
							}
							break;
						}
						if (valid) {
							// prefixEnd is the last prefix char, so at least one char must remain after
							// the back-up.
							int prefixEnd = i;
							do {
								i++;
							} while (!isUrlEnd(textChars[i]));
							// back up to last non-puncutation before break char
							do {
								i--;
							} while (isBreakChar(textChars[i]));
							if (prefixEnd < i) {
								int te = i + 1;
								String text = substringOf(off, te);
								mark = flushText(mark, off);
								ComponentGroup group = sink.addFragment(type, text);
								mark = sink.appendString(group, off, te, text);
								continue;
							}
						}
						// restore
						i = off;
						break;
					}
					// parse phone numbers
					case '0': case '1': case '2': case '3': case '4': 
					case '5': case '6': case '7': case '8': case '9':
					case '+':
					case '(': {
						mark = flushText(mark, off);
						int start = off;
						boolean paren = ch == '(';
						boolean closed = !paren;
						char p = ch;
						if (ch == '(' || ch == '+') {
							p = textChars[++i];
						}
						int digits = 0;
						// digits counts each digit consumed, and a single space or - between digit
						// groups is skipped; scanning stops at 10 or more digits. For 555-1234 the
						// loop ends at the padding space with 7 digits.
						while (p >= '0' && p <= '9') {
							do {
								p = textChars[++i];
								digits++;
							} while (p >= '0' && p <= '9');
							if (digits >= 10)
								break;
							// Only a number that began with ( may consume a ); a single space and
							// a digit after it continue the number, as in (012) 3456789.
							if (p == ')' && !closed) {
								closed = true;
								p = textChars[++i];
								if (p == ' ' && i != last && Character.isDigit(textChars[i + 1])) {
									p = textChars[++i];
									continue;
								}
								if (!Character.isDigit(p))
									break;
								continue;
							}
							if (((p == ' ' && i != last) || p == '-') && Character.isDigit(textChars[i + 1]))
								p = textChars[++i];
						}
						int end = i;
						// Stepping back lets the loop's i++ reach the character that ended the
						// number, while end stays on it.
						i--;
						
						// Seven or more digits form a type 2 fragment; shorter runs go out as
						// plain text through emitSegment.
						if (digits >= 7) {
							// Cannot start with a non-paired paren
							if (paren && !closed) {
								emitText(null, start, start + 1);
								start++;
							}
							String text = substringOf(start, end);
							ComponentGroup group = sink.addFragment(2, text);
							sink.appendString(group, start, end, text);
							mark = end;
							continue;
						}
						emitSegment(null, substringOf(off, i + 1), off);
						mark = i + 1;
						continue;
					}
					// parse smileys (:) ;) :D etc)
					case ':':
					case ';': {
						char peek = textChars[++i];
						// A space means no smiley matched; the other values are codes passed to
						// appendRawChar.
						int smiley = ' ';
						if (ch == ';') {
							if (peek == ')') {
								smiley = 109;
							}
						} else if (peek == '(') {
							smiley = 100;
						} else if (peek == ')') {
							smiley = 115;
						} else if (peek == 'D') {
							smiley = 104;
						} else if (peek == 'P') {
							smiley = 99;
						}
						if (smiley != ' ') {
							mark = flushText(mark, i - 1);
							sink.appendRawChar((char)smiley);
							mark = i + 1;
							continue;
						}
						i--;
						break;
					}
					default:
						break;
					}
				}
				
				// Newlines, spaces and the listed punctuation end the pending run; every other
				// character, tabs included, stays in it through continue.
				switch (ch) {
				case '\r':
				case '\n':
					// Reduce multiple lines to just one
					atNewline = true;
				case ' ':
					atSpace = true;
					break;
				case '.':
				case ':':
				case ',':
				case '"':
				case '(':
				case ')':
				case '[':
				case ']':
				case '{':
				case '}':
				case '<':
				case '>':
				case '+':
				case '-':
				case '!':
				case '^':
				case '\'':
					break;
				default:
					continue;
				}
				// The break char goes out on its own: a newline as a space char, a space through
				// appendChar, and punctuation as one-char text.
				mark = flushText(mark, i);
				if (atNewline)
					sink.addSpaceChar();
				else if (atSpace)
					sink.appendChar(null, i, ch);
				else
					emitText(null, i, i + 1);
				mark = i + 1;
				atNewline = atSpace = false;
			}
		} catch(IndexOutOfBoundsException ioobe) {
			Log.error("IndexOutOfBoundsException when parsing text " + source);
		}

		// The bound leaves out the padding space. This flush matters when the loop ended early,
		// because a full pass already emits everything.
		flushText(mark, textChars.length  - 1);
		sink.commitLine();
	}
	/**
	 * Emits only a non-empty range that starts inside source, so the padding index is never
	 * emitted on its own; either way end is returned as the new mark.
	 */
	private final int flushText(int start, int end) {
		if (start < end && start < source.length())
			return emitText(null, start, end);
		return end;
	}
	private final int emitText(ComponentGroup group, int start, int end) {
		String text = substringOf(start, end);
		sink.appendString(group, start, end, text);
		return end;
	}
	/**
	 * Splits value at break characters, handling each one the way parse does. off is value's start
	 * in source, so the positions passed to the sink point into source.
	 */
	private final void emitSegment(ComponentGroup group, String value, int off) {
		int mark = 0;
		for (int i = 0, ln = value.length(); i < ln; i++) {
			char c = value.charAt(i);
			if (!isBreakChar(c)) 
				continue;
			
			if (mark < i)
				emitText(group, off + mark, off + i);
			
			int co = off + i;
			if (isNewline(c)) {
				sink.addSpaceChar();
			} else if (isWhitespace(c)) {
				sink.appendChar(group, co, c);
			} else {
				emitText(group, co, co + 1);
			}
			mark = i + 1;
		}
		if (mark < value.length())
			emitText(group, off + mark, off + value.length());
	}
	/**
	 * False for null or fewer than 2 chars, otherwise true only if every char is upper case: OK
	 * gives true, while Ok and A give false.
	 */
	public final static boolean isAllUpperCase(String str) {
		int len = str == null ? 0 : str.length();
		if (len < 2)
			return false;

		for (int i = 0; i < len; i++) {
			if (!Character.isUpperCase(str.charAt(i)))
				return false;
		}
		return true;
	}
	private static int linkType(String titleText) {
		return titleText.startsWith("bot://") ? 1 :
			Character.isDigit(titleText.charAt(0)) ? 2 : 0;
	}
}
