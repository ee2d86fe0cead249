/*
 * Routes menu commands for a SearchableList by comparing each Command by identity with the owner's
 * search and clear commands: search opens the filter editor, while clear empties the filter box
 * and then reloads the list.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Handler for the search and clear filter commands
 */
public final class FilterCommandListener implements CommandHandler {

    private final SearchableList owner;

    public FilterCommandListener(SearchableList owner) {
        this.owner = owner;
    }

    public final void onCommand(Command command) {

        if (command == owner.searchCommand.command) {
            owner.searchBox.editFilter();
        }
        else if (command == owner.clearCommand.command) {
            owner.searchBox.clearFilter();
            owner.applyFilter(null);
        }
    }
}
