/*
 * Text-box dialog for renaming an attachment item, prefilled with its current name, limited to 50
 * characters and shown by the constructor at once. Done applies the entered text when it is not
 * blank, and both Done and Cancel return to the owner form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class RenameAttachmentScreen extends AsyncCommandTask {
    private TextBox renameBox;

    private Command doneCommand, cancelCommand;

    private AttachmentItem attachment;

    private final MessageScreen owner;

    public RenameAttachmentScreen(MessageScreen screen, AttachmentItem item) {
        owner = screen;
        attachment = item;
        String name = item.attachment.name;

        renameBox = new TextBox(Messages.get("MessageScreen.RenameAttachment"),
                name, 50, TextField.ANY);
        doneCommand = new Command(Messages.get("Command.Done"), Command.OK, 1);
        cancelCommand = new Command(Messages.get("Command.Cancel"), Command.CANCEL, 2);
        renameBox.addCommand(doneCommand);
        renameBox.addCommand(cancelCommand);
        renameBox.setCommandListener(this);
        Bootstrap.getScreenManager().showDisplayable(renameBox);
    }

    public final void execute(Command command) {
        String text = null;
        if (command == doneCommand) {
            text = renameBox.getString();
            // Blank or whitespace-only input keeps the old name.
            if (text != null && text.trim().length() > 0) {
                attachment.setText(text);
            }
        }
        Bootstrap.getScreenManager().showScreen(owner);
    }
}
