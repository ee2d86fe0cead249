/*
 * Exception that keeps an optional cause in its own field, adds it to the message text and prints
 * its stack trace after its own.
 */
package unnamed;

public final class WrappedException extends Exception {
    private Throwable cause;

    public WrappedException() {
        super();
    }

    public WrappedException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    /**
     * With no cause the plain message is returned; otherwise the cause's toString is added after
     * ", caused by ".
     */
    public String getMessage() {
        return super.getMessage()
                + (cause == null ? "" : ", caused by " + cause.toString());
    }

    public void printStackTrace() {
        super.printStackTrace();
        if (cause != null) {
            System.err.print("Caused by: "); 
            cause.printStackTrace();
        }
    }
}
