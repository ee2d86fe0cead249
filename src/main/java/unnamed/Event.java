package unnamed;

/**
 * A key or pointer event sent by the canvas to the focused or hit element, which passes it up to
 * its parents. Types: 1 key pressed, 3 pointer pressed, 4 pointer dragged, 5 pointer released.
 */
public final class Event {
    public int type;
    /** Raw key code of a key event. */
    public int keyCode;
    /** Canvas game action of a key event: 1 up, 6 down, 2 left, 5 right, 8 fire. */
    public int gameAction;
    /** Pointer position on the canvas. */
    public int x;
    public int y;
    /** Pointer y of the previous pointer event. */
    public int lastY;
    /** Set for pointer events. */
    public boolean pointer;
    public boolean consumed;
    /** The element the event was sent to first. */
    public UIElement target;

    public Event(int type) {
        this.type = type;
    }
}
