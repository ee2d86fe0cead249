package unnamed;

/**
 * Told of a transfer's size when it starts, then of the bytes done so far.
 */
public interface ProgressListener {

    void onStart(int total, String size);

    void onProgress(int done);
}
