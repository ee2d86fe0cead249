package unnamed;

/**
 * Told the result of a dialog and the context object the dialog was started with.
 */
public interface DialogListener {
    void onDialogResult(String result, Object context);
}
