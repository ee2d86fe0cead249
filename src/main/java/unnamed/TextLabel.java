package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line of text, or several when wrap is set. The text is a LocalizedText: a message key, a key
 * with arguments or a literal. anchor is the horizontal Graphics anchor: LEFT (4), HCENTER (1) or
 * RIGHT (8).
 */
public class TextLabel extends UIElement {
    public LocalizedText text;
    public boolean wrap;
    public int anchor = Graphics.LEFT;
    private String[] lines = new String[0];

    public TextLabel(LocalizedText text) {
        super(false);
        this.text = text;
    }

    /** A label without text, to be set later. */
    public static TextLabel createBlank() {
        return new TextLabel(null);
    }

    /** A label with empty text. */
    public static TextLabel createEmpty() {
        return new TextLabel(LocalizedText.ofLiteral(""));
    }

    /** A label showing the given string as it is (not a message key). */
    public static TextLabel createLiteral(String literal) {
        return new TextLabel(LocalizedText.ofLiteral(literal));
    }

    /** A label showing the message of the given key. */
    public static TextLabel createPlain(String key) {
        return new TextLabel(LocalizedText.ofKey(key));
    }

    public static TextLabel createFormatted(String key, Object[] args) {
        return new TextLabel(LocalizedText.ofKeyWithArgs(key, args));
    }

    /** Shows the given string as it is. */
    public final void setLiteral(String literal) {
        this.text = LocalizedText.ofLiteral(literal);
    }

    /** Shows the message of the given key. */
    public final void setText(String key) {
        this.text = LocalizedText.ofKey(key);
    }

    public final void setFormatted(String key, Object[] args) {
        this.text = LocalizedText.ofKeyWithArgs(key, args);
    }

    /** The message key, or null for a literal. */
    public final String getTextKey() {
        return this.text != null ? this.text.key : null;
    }

    /** The shown string. */
    public final String resolveText() {
        return this.text != null ? this.text.getText() : null;
    }

    public void setBounds(int widthMode, int width, int heightMode, int height) {
        String s = resolveText();
        Font font = getFont();
        if (s == null || s.length() == 0) {
            this.lines = new String[0];
        } else if (this.wrap) {
            this.lines = TextWrap.wrapLines(s, font, width);
        } else {
            this.lines = new String[]{TextWrap.ellipsize(s, font, width, false)};
        }
        int widest = 0;
        for (int i = 0; i < this.lines.length; i++) {
            widest = Math.max(widest, font.stringWidth(this.lines[i]));
        }
        setSize(widthMode == 0 ? Math.min(widest, width) : width,
                heightMode == 0 ? this.lines.length * font.getHeight() : height);
    }

    public void paintContent(GraphicsContext g, int width, int height) {
        Font font = getFont();
        g.setFont(font);
        g.setColor(getFgColorFor(this.selected));
        int lineX = this.anchor == Graphics.HCENTER ? width / 2 : (this.anchor == Graphics.RIGHT ? width : 0);
        int lineY = 0;
        for (int i = 0; i < this.lines.length; i++) {
            g.drawString(this.lines[i], lineX, lineY, this.anchor | Graphics.TOP);
            lineY += font.getHeight();
        }
    }
}
