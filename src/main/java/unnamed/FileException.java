/*
 * Exception whose message is the localized text for a message key, optionally formatted with
 * arguments.
 */
package unnamed;

public final class FileException extends Exception {
    public FileException(String messageId) {
        super(Messages.getMessage(messageId));
    }

    public FileException(String messageId, Object[] args) {
        super(Messages.formatMessage(messageId, args));
    }
}
