/*
 * Text element that shows its text as formatted, wrapped lines and edits it through a native LCDUI
 * TextBox. Each setBounds re-parses the text with MessageParser into a TextFlow and keeps two
 * results: the lines, used for painting and hit testing, and the flow's item groups, used as focus
 * stops. focusIndex tracks focus as it moves through those groups, and activating an interactive
 * group hands its kind and label to actionHandler. createScreen builds the TextBox, and
 * acceptValue copies its contents back into text once the optional validator agrees.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;

public final class TextBoxScreen extends ConfirmScreen {
    private String titleKey;
    private int minSize;
    private int constraints;
    public InputValidator validator;
    private TextBox textBox;
    public String text;
    public String initialText;
    public UrlActionHandler actionHandler;
    private int alignment = Graphics.LEFT;
    private boolean multiline;
    private TextLine[] textLines;
    private Vector groups;
    private ComponentGroup focusedItem;
    /**
     * Position among the groups: -1 is before the first and groups.size() is after the last.
     * movingForward records the direction of the last navigation step.
     */
    private int focusIndex;
    private boolean movingForward;

    public TextBoxScreen(String titleKey, String initialText, int minSize, int constraints) {
        this(titleKey, initialText, minSize, constraints, false);
    }

    public TextBoxScreen(String titleKey, String initialText, int minSize, int constraints, boolean multiline) {
        super("text_box");
        this.multiline = multiline;
        this.titleKey = titleKey;
        this.text = initialText;
        this.minSize = minSize;
        this.constraints = constraints;
        this.padded = true;
        this.movingForward = true;
        this.focusIndex = -1;
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public final void paintContent(GraphicsContext g, int width, int height) {
        g.setColor(this.getFgColor());
        g.setFont(this.getFont());
        int clipTop = g.getClipY();
        int clipBottom = clipTop + g.getClipHeight();

        // Lines are ordered top to bottom, so lines ending above the clip are skipped and the loop
        // stops at the first line that starts below it.
        for(int i = 0; i < this.textLines.length; ++i) {
            TextLine line;
            if ((line = this.textLines[i]).top + line.height >= clipTop) {
                if (line.top > clipBottom) {
                    return;
                }

                Vector items = line.items;
                int size = items.size();

                for(int j = 0; j < size; ++j) {
                    TextElement element = (TextElement) items.elementAt(j);

                    element.render(this, line, g);
                }
            }
        }

    }

    public final void setBounds(int widthMode, int width, int heightMode, int height) {
        boolean fitWidth = widthMode == 0;
        // Lines are rebuilt first because both measured sizes come from them. The fitted width is
        // the widest line, and the fitted height is the bottom of the last line, or 0 when there
        // are no lines.
        this.relayout(width);
        boolean fitHeight = heightMode == 0;
        this.setSize(fitWidth ? this.getMaxWidth() : width, fitHeight ? this.getTotalHeight() : height);
    }

    public final Screen createScreen() {
        String initial = this.text;
        String title = Messages.getMessage(this.titleKey);
        // The capacity is at least the current text's length, because a TextBox rejects initial
        // text longer than its maximum size; null text counts as length 0.
        this.textBox = new TextBox(title, initial, Math.max(this.minSize, initial != null ? initial.length() : 0), this.constraints);
        return this.textBox;
    }

    public final boolean acceptValue() {
        String value = this.textBox.getString();
        // A rejecting validator leaves text unchanged; without a validator any value is accepted.
        if(this.validator != null && !this.validator.validate(this, value)) {
            return false;
        } else {
            this.text = value;
            return true;
        }

    }

    private int getMaxWidth() {
        int max = 0;

        for(int i = 0; i < this.textLines.length; ++i) {
            int lineWidth;
            if ((lineWidth = this.textLines[i].getWidth()) > max) {
                max = lineWidth;
            }
        }

        return max;
    }

    private int getTotalHeight() {
        int total = 0;
        if (this.textLines.length > 0) {
            TextLine last;
            total = (last = this.textLines[this.textLines.length - 1]).top + last.height;
        }

        return total;
    }

    private void relayout(int width) {
        this.initialText = this.text;
        boolean inList = false;

        // check whether this element sits inside a list screen
        UIElement element;
        for(element = this; element != null; element = element.parent) {
            if (element instanceof SearchableList) {
                inList = true;
                break;
            }
        }

        TextFlow flow = new TextFlow(this, width, true, true, inList, this.multiline);
        new MessageParser(flow, this.initialText, this.multiline).parse();
        flow.alignLines(this.alignment);
        this.textLines = flow.getLines();
        this.groups = flow.items;
        // The old groups are gone, so focus restarts before the first group.
        this.movingForward = true;
        this.focusIndex = -1;
        this.focusedItem = null;
    }

    public final Font getFont(int style) {
        // Styles 4 and 5 use the normal and emphasis fonts. Every other style uses the link font
        // here and the link colours in the two methods below.
        return style == 4 ? this.getFont() : (style == 5 ? this.getEmphasisFont() : this.getLinkFont());
    }

    public final int getTextColor(int style, boolean selected) {
        return style != 4 && style != 5 ? this.getLinkFgColor(selected) : this.getFgColorFor(selected);
    }

    public final int getTextBgColor(int style, boolean selected) {
        return style != 4 && style != 5 ? this.getLinkBgColor(selected) : this.getBgColorFor(selected);
    }

    public final boolean notifyContainer() {
        if (this.focusedItem != null && this.focusedItem.isInteractive()) {
            if (this.actionHandler != null) {
                this.actionHandler.handleAction(this.focusedItem.kind, this.focusedItem.label);
            }

            // The press is consumed whenever an interactive group has focus, even when there is no
            // action handler.
            return true;
        } else {
            return super.notifyContainer();
        }
    }

    public final UIElement getSelected() {
        if (this.selected) {
            // A focused group is reported in preference to the element itself.
            return this.focusedItem != null ? this.focusedItem : this;
        } else {
            return null;
        }
    }

    public final UIElement childAt(int x, int y) {
        int count = this.textLines.length;
        for(int i = 0; i < count; ++i) {
            TextLine line = this.textLines[i];
            // Takes the first line whose bottom reaches y. A point above that line's top, or in a
            // gap between elements, resolves to the element itself; a hit on an element owned by a
            // group returns that group.
            if (y <= line.top + line.height) {
                if (y < line.top) {
                    return this;
                }

                Vector items = line.items;
                int j = 0;
                int size = items.size();
                while (j < size) {
                    TextElement element;
                    if ((element = (TextElement) items.elementAt(j)).x + element.pixelWidth < x) {
                        ++j;
                        continue;
                    }

                    if (x < element.x) {
                        break;
                    }

                    if (element.owner != null) {
                        return element.owner;
                    }

                    return this;
                }
            }
        }

        return this;
    }

    public final UIElement findChild(int direction) {
        // Directions 5 and 6 count as forward; any other direction counts as backward.
        boolean forward = direction == 6 || direction == 5;
        this.movingForward = forward;
        // While the element is selected, null means focus leaves it: either there are no groups or
        // focusIndex is already past the end in that direction. Stepping off either end returns
        // the element itself. Example: with two groups and focusIndex 1, a forward step gives next
        // 2 and returns this; once focusIndex equals 2, a further forward step returns null.
        if (this.selected) {
            if (this.groups == null) {
                return null;
            } else {
                int size;
                if ((size = this.groups.size()) == 0) {
                    return null;
                } else if (forward && this.focusIndex == size) {
                    return null;
                } else if (!forward && this.focusIndex == -1) {
                    return null;
                } else {
                    int next;
                    if ((next = this.focusIndex + (forward ? 1 : -1)) >= 0 && next < size) {
                        return (ComponentGroup)this.groups.elementAt(next);
                    } else {
                        return this;
                    }
                }
            }
        } else {
            return this;
        }
    }

    public final void onChildSelectionChanged(UIElement child) {
        if (child != null && child.selected) {
            this.focusedItem = (ComponentGroup)child;
            this.focusIndex = this.groups.indexOf(child);
        } else {
            if (this.groups != null) {
                int size = this.groups.size();
                // Sets where focus re-enters once no group is selected. Leaving a group forward
                // gives size and leaving it backward gives -1; when no group was focused, the
                // result is reversed. Example: movingForward true with focusedItem set gives true
                // ^ true = false, so focusIndex becomes size.
                this.focusIndex = this.focusedItem != null ^ this.movingForward ? -1 : size;
            }

            this.focusedItem = null;
        }

    }

    public final void setSelected(boolean selected) {
        if (!selected && this.focusedItem != null) {
            this.focusedItem.setSelected(false);
            this.focusedItem = null;
        }

        if (this.groups != null) {
            int size = this.groups.size();
            // Entering while moving forward starts before the first group; entering while moving
            // backward starts after the last.
            this.focusIndex = this.movingForward ? -1 : size;
        }

        super.setSelected(selected);
    }
}
