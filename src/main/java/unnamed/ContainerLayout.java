/*
 * Puts each visible child below the one before it at the full container width, then sets the
 * container's bounds.
 */
package unnamed;

/**
 * Stacks the visible children top to bottom, each as wide as the container.
 */
public final class ContainerLayout extends Layout {

    public static final ContainerLayout INSTANCE = new ContainerLayout();

    public void layoutCells(CompositeComponent container, int x, int y, int widthMode, int width, int heightMode, int height) {
        int top = 0;
        for (int i = 0, n = container.childCount(); i < n; i++) {
            UIElement child = container.childAt(i);
            if (child != null && !child.hidden) {
                child.layout(1, width, 0, height);
                child.setPosition(0, top);
                top += child.height;
            }
        }
        container.x = x;
        container.y = y;
        container.width = width;
        // heightMode 1 keeps the given height; otherwise the children's summed height is used, so
        // children 10 and 15 tall give 25.
        container.height = heightMode == 1 ? height : top;
    }
}
