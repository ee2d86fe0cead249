/*
 * Turns style text into typed values for named styles: a static table maps each supported style
 * name to a StyleType, and parseValue picks the conversion from that type's kind. Colors and
 * integer lists are read as hexadecimal, enumerations go through EnumStyleType.lookup, and fonts
 * are split on commas and resolved through the private font enumerations. An unknown style name or
 * unparsable text ends in an exception, so callers get either a typed value or a failure.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class StyleDefinitions {

	/**
	 * Maps a style name to its StyleType; several names share one instance, so the kind is the
	 * only thing that tells them apart.
	 */
	private static final Hashtable definitions = new Hashtable();

	static {
		// Kinds follow the StyleType numbering: 1 color, 2 integer list, 5 font.
		StyleType colorType = new StyleType(1);
		StyleType intListType = new StyleType(2);
		StyleType fontType = new StyleType(5);
		
		// Define color styles.
		definitions.put("bg.color", colorType);
		definitions.put("fg.color", colorType);
		definitions.put("bg.focus.color", colorType);
		definitions.put("fg.focus.color", colorType);
		definitions.put("border.color", colorType);
		definitions.put("border.focus.color", colorType);
		definitions.put("link.bg.color", colorType);
		definitions.put("link.fg.color", colorType);
		definitions.put("link.bg.focus.color", colorType);
		definitions.put("link.fg.focus.color", colorType);
		
		// Define border styles.
		EnumStyleType borderEnum = new EnumStyleType(4, false,
			new String[] {
				"rect",
				"round_rect",
				"no_border",
			},
			new int[] {
				0,
				1,
				2,
			});
		// Not a multiple enum, so "rect|round_rect" throws in lookup instead of combining values;
		// "round_rect" gives 1.
		definitions.put("border.style", borderEnum);
		
		// Define scrollbar styles.
		definitions.put("scrollbar.colors", intListType);
		definitions.put("scrollbar.nob.colors", intListType);
		
		// Define font styles.
		definitions.put("font", fontType);
		definitions.put("link.font", fontType);
		definitions.put("emphasis.font", fontType);
	}

	/**
	 * Parse style string.
	 * @param styleName style name
	 * @param styleValue style value text
	 * @return parsed value
	 */
	public static Object parseValue(String styleName, String styleValue) {
		// The name must match a table key exactly, e.g. "bg.color"; any other name, including
		// different case, throws.
		StyleType type = (StyleType) definitions.get(styleName);
		if (type == null) {
			throw new IllegalStateException("Unsupported style \"" + styleName + "\"");
		}
		Object value;
		switch (type.kind) {
			case 3:
				// String.
				value = styleValue;
				break;
				
			// Colors are hexadecimal without a prefix, e.g. "ff0000" gives 16711680; "no_color"
			// maps to PropertyBag.NOT_SET.
			case 1:
				// Color.
				value = new Integer("no_color".equals(styleValue)
						? PropertyBag.NOT_SET
						: Integer.parseInt(styleValue, 16));
				break;
				
			case 4:
				// Enumeration.
				EnumStyleType enumType = (EnumStyleType) type;
				// A name missing from the enum makes lookup throw IllegalStateException with the
				// text as message.
				value = new Integer(enumType.lookup(styleValue));
				break;
				
			case 5:
				// Font.
				value = parseFont(styleValue);
				break;
				
			// Each comma-separated token is read as hex, e.g. "ff0000,00ff00" gives {16711680,
			// 65280}; tokens go into a Vector first because their count is unknown until
			// tokenizing ends. A token that is not hex throws NumberFormatException.
			case 2:
				// Parse string as an array of integers.
				Vector colors = new Vector();
				for (DelimitedTokenizer st = new DelimitedTokenizer(styleValue, ",", false); st.hasMoreElements(); ) {
					String color = st.nextToken();
					colors.addElement(new Integer(Integer.parseInt(color, 16)));
				}
				int[] intArray = new int[colors.size()];
				int count = colors.size();
				for (int i = 0; i < count; i++) {
					intArray[i] = ((Integer) colors.elementAt(i)).intValue();
				}
				value = intArray;
				break;
				
			default:
				// Reached only for a kind outside 1 to 5 that was put into the table.
				throw new IllegalStateException("Missed case \"" + styleName + "\"");
		}

		return value;
	}
	
	/**
	 * One token selects the device default font or a specifier font; three tokens give face, style
	 * and size in that order, e.g. "system,bold,small"; any other count throws. The style token
	 * uses a multiple enum, so "bold|italic" combines both bits.
	 */
	private static Font parseFont(String styleValue) {
		Font font;
		
		// Split font style as multiple constants,
		// e.g. system,bold,small.
		Vector styles = new Vector();
		for (DelimitedTokenizer st = new DelimitedTokenizer(styleValue, ",", false); st.hasMoreElements(); ) {
			styles.addElement(st.nextToken());
		}

		if (styles.size() == 1) {
			// Compares the whole value, which is safe here because there is only one token.
			if ("default".equals(styleValue)) {
				font = Font.getDefaultFont();
			} else {
				// Uses the single-argument getFont, so only "input_text" or "static_text" are
				// accepted here.
				font = Font.getFont(fontTypeEnum.lookup(styleValue));
			}
		} else if (styles.size() == 3) {
			// fontFaceEnum and the other enum fields are declared after the static block, but Java
			// has finished initializing them before any outside call can reach this code.
			font = Font.getFont(fontFaceEnum.lookup((String) styles.elementAt(0)),
					fontStyleEnum.lookup((String) styles.elementAt(1)),
					fontSizeEnum.lookup((String) styles.elementAt(2)));
		} else {
			throw new IllegalStateException(styleValue);
		}
		
		return font;
	}

	/** Enum type for "font-face" style. */
	private static final EnumStyleType fontFaceEnum = new EnumStyleType(4, false,
			new String[] {
				"system",
				"monospace",
				"proportional",
			},
			new int[] {
				Font.FACE_SYSTEM,
				Font.FACE_MONOSPACE,
				Font.FACE_PROPORTIONAL,
			});

	/** Enum type for "font-style" style. */
	private static final EnumStyleType fontStyleEnum = new EnumStyleType(4, true,
			new String[] {
				"plain",
				"bold",
				"italic",
				"underlined",
			},
			new int[] {
				Font.STYLE_PLAIN,
				Font.STYLE_PLAIN | Font.STYLE_BOLD,
				Font.STYLE_ITALIC,
				Font.STYLE_UNDERLINED,
			});

	/** Enum type for "font-size" style. */
	private static final EnumStyleType fontSizeEnum = new EnumStyleType(4, false,
			new String[] {
				"small",
				"medium",
				"large",
			},
			new int[] {
				Font.SIZE_SMALL,
				Font.SIZE_MEDIUM,
				Font.SIZE_LARGE,
			});

	/** Enum type for font. */
	private static final EnumStyleType fontTypeEnum = new EnumStyleType(4, false,
			new String[] {
				"input_text", 
				"static_text",
			},
			new int[] {
				Font.FONT_INPUT_TEXT,
				Font.FONT_STATIC_TEXT,
			});
}
