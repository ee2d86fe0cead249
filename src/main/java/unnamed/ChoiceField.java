/*
 * Holds one value from a configured list, draws its label on the canvas and edits it through an
 * exclusive platform List. createScreen builds that list and preselects the current text;
 * acceptValue copies the chosen entry back into text if the listener agrees. acceptValue reads the
 * list that createScreen stored, so it relies on createScreen having run first.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

/**
 * A field holding one of a fixed set of values. The values are the config entry "Choice." plus
 * the choices key, comma separated; each value is shown as the message choicesKey + "." + value.
 * text is the chosen value; listener may refuse a new value.
 */
public final class ChoiceField extends ConfirmScreen {
    private String titleKey;
    private String choicesKey;
    private String[] values;
    private List list;
    public String text;
    public InputValidator listener;

    public ChoiceField(String titleKey, String choicesKey) {
        super("text_box");
        this.titleKey = titleKey;
        this.choicesKey = choicesKey;
        this.values = ConfigManager.getStringArray("Choice." + choicesKey);
        // With no configured values text starts as null, which getLabel shows as an empty string.
        this.text = this.values.length > 0 ? this.values[0] : null;
        this.padded = true;
    }

    private String getLabel(String value) {
        return value == null ? "" : Messages.getMessage(this.choicesKey + "." + value);
    }

    public final Screen createScreen() {
        String[] labels = new String[this.values.length];
        int current = 0;
        for (int i = 0; i < this.values.length; i++) {
            labels[i] = getLabel(this.values[i]);
            // A text that matches no value leaves entry 0 preselected; with values {a, b} and text
            // "b", current becomes 1.
            if (this.values[i].equals(this.text)) {
                current = i;
            }
        }
        this.list = new List(Messages.getMessage(this.titleKey), Choice.EXCLUSIVE, labels, null);
        // An empty list has no index 0 to select.
        if (labels.length > 0) {
            this.list.setSelectedIndex(current, true);
        }
        return this.list;
    }

    public final boolean acceptValue() {
        int index = this.list.getSelectedIndex();
        // With no selection the editor closes and the old text is kept.
        if (index < 0) {
            return true;
        }
        String value = this.values[index];
        // A refused value returns false, which keeps the editor open.
        if (this.listener != null && !this.listener.validate(this, value)) {
            return false;
        }
        this.text = value;
        return true;
    }

    public final void setBounds(int widthMode, int width, int heightMode, int height) {
        Font font = getFont();
        // Mode 0 shrinks the width to the label, capped at the given width, and the height to one
        // font line.
        setSize(widthMode == 0 ? Math.min(width, font.stringWidth(getLabel(this.text))) : width,
                heightMode == 0 ? font.getHeight() : height);
    }

    public final void paintContent(GraphicsContext g, int width, int height) {
        Font font = getFont();
        g.setFont(font);
        g.setColor(getFgColorFor(this.selected));
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawString(TextWrap.ellipsize(getLabel(this.text), font, width, false), 0, 0, 20);
    }
}
