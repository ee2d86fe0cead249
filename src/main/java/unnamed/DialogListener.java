package unnamed;

/**
 * Callback receiving the changed key and its new value.
 */
public interface DialogListener {
    void onPropertyChanged(String key, Object value);
}
