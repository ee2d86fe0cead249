package unnamed;

/**
 * Callback receiving the changed key and its new value.
 */
public interface DialogListener {
    void onDialogResult(String key, Object value);
}
