/*
 * Container of form items that turns directional keys into focus movement. It can also gather
 * items into a pending sub-container that joins the list in a single add.
 */
package unnamed;

/**
 * The item list of a {@link FormScreen}. Items can be collected in a pending
 * group which is added as a whole.
 */
public final class FormItemList extends ComponentContainer {
    private ComponentContainer pending;

    FormItemList(FormScreen owner, ColumnLayout layout) {
        super(layout);
    }

    /**
     * Creates the pending container on first use; items stay out of the list until takePending is
     * called.
     */
    UiComponent addPending(UiComponent item) {
        if (pending == null) {
            pending = new ComponentContainer();
        }
        pending.add(item);
        return item;
    }

    /**
     * Returns null when nothing is pending. Otherwise it adds the group as one child and clears
     * it, so the next addPending starts a new group.
     */
    ComponentContainer takePending() {
        ComponentContainer result = null;
        if (pending != null) {
            result = (ComponentContainer) add(pending);
            pending = null;
        }
        return result;
    }

    public final boolean isVisibleAt(int keyCode, int gameAction) {
        boolean result = true;
        // Game actions follow the MIDP Canvas codes: UP and LEFT move focus back, RIGHT and DOWN
        // move it forward, and FIRE goes to the selected item (false when none is selected). Any
        // other action returns true.
        switch (gameAction) {
        case 1:
        case 2:
            moveFocus(false);
            break;
        case 5:
        case 6:
            moveFocus(true);
            break;
        case 8:
            UiComponent field;
            if ((field = getSelectedItem()) != null) {
                result = field.isVisibleAt(keyCode, gameAction);
            } else {
                result = false;
            }
            break;
        }
        return result;
    }

    private void moveFocus(boolean forward) {
        UiComponent prev = getSelectedComponent(), next = null;
        if ((next = getFocusTarget(forward)) != null) {
            UiComponent.moveFocus(prev, next);
        }
    }
}
