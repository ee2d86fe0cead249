package unnamed;

import java.util.Vector;

/**
 * Structure to treat multiple adjacent text elements as one.
 */
public final class ComponentGroup extends UIElement
{
	public int kind;
	public String label;
	public Vector children;

	/**
	 * Ctor.
	 * @param parent parent node
	 * @param type type
	 * @param text group content
	 */
	public ComponentGroup(final UIElement parent, final int type, final String text)
	{
		super(null, true);
		this.kind = type;
		this.label = text;
		this.children = new Vector();
		this.parent = parent;
	}

	/**
	 * @see unnamed.UIElement#paintContent(unnamed.GraphicsContext, int, int)
	 */
	public void paintContent(final GraphicsContext g, final int x, final int y)
	{
	}

	/**
	 * Add child element.
	 * @param y top Y position
	 * @param height the child height
	 * @param child the child
	 */
	public void addChild(final int y, final int height, final TextElement child)
	{
		// The first child sets the bounds directly, and later children grow them to the union.
		// Here pixelWidth is used as a width. Example: bounds x 10, width 20 and child x 5, pixelWidth 40
		// give x 5, width 40.
		if (this.children.size() == 0)
		{
			this.x = child.x;
			this.width = child.pixelWidth;
			this.y = y;
			this.height = height;
		}
		else
		{
			final int maxXN = Math.max(this.x + this.width, child.x + child.pixelWidth);
			this.x = child.x < this.x ? child.x : this.x;
			this.width = maxXN - this.x;

			final int maxYN = Math.max(this.y + this.height, y + height);
			this.y = y < this.y ? y : this.y;
			this.height = maxYN - this.y;
		}
		this.children.addElement(child);
		child.owner = this;
	}
}
