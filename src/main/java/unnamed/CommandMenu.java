/*
 * Builds command menus from a resource table: each "m." key becomes a tree of MenuNode and
 * ListItem entries, wrapped in a CommandMenu that indexes its commands by name, by number key and,
 * when Bootstrap.isCustomMenuEnabled is true, by LCDUI Command. loadMenus stores each menu in the
 * static instances table under its node key for getMenu. refreshAll re-resolves localized titles
 * and captions, then rebuilds the indexes. dispatch turns a key press into a command call on the
 * listener.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class CommandMenu {
	public MenuNode rootMenu;
	private Hashtable commandsByName;
	public UIElement owner;
	public boolean hasKeyCommands;
	public ListItem clickCommand;
	public ListItem[] keyCommands;
	/**
	 * All command leaves of the tree in registration order, with submenus and placeholders
	 * excluded.
	 */
	public ListItem[] allCommands;
	public Hashtable commandsByCommand;
	/**
	 * dispatch calls this directly, so it must be set before any bound key is handled.
	 */
	public MenuHandler listener;
	public static String[] COMMAND_TYPE_NAMES;
	public static int[] COMMAND_TYPES;
	public static Hashtable instances;
	public static ListItem placeholder;

	static {
		// commandTypeOf reads COMMAND_TYPE_NAMES and COMMAND_TYPES by the same index, so both arrays
		// must keep the same length and order.
		COMMAND_TYPE_NAMES = new String[]{
			"SCREEN", "BACK", "CANCEL", 
			"OK", "HELP", "STOP",
			"EXIT", 
			"ITEM"
		};
		// command types matching COMMAND_TYPE_NAMES
		COMMAND_TYPES = new int[]{Command.SCREEN, Command.BACK, Command.CANCEL, Command.OK, Command.HELP, Command.STOP, Command.EXIT, Command.ITEM};
		CommandMenu.instances = new Hashtable();
		(CommandMenu.placeholder = new ListItem()).kind = 0;
	}
	
	private CommandMenu(MenuNode node) {
		this.rootMenu = node;
	}
	
	public final ListItem findCommand(String name) {
		return (ListItem)this.commandsByName.get(name);
	}
	
	public final void setEnabled(String name, boolean enabled) {
		// The name must be registered: findCommand returns null for an unknown name, and this line
		// then throws NullPointerException.
		this.findCommand(name).enabled = enabled;
	}
	
	public final void notifyListener(boolean state, ListItem item) {
		if (this.listener != null) this.listener.onMenuChanged(state, item);
	}
	
	private void buildCommands() {
		// Every index is recreated, so refreshAll can rerun this after captions change.
		this.commandsByName = new Hashtable();
		this.hasKeyCommands = false;
		// One slot per entry of MenuScreen.keyCodes. An item's keyIndex indexes this array.
		this.keyCommands = new ListItem[MenuScreen.keyCodes.length];
		this.commandsByCommand = new Hashtable();
		Vector commands = new Vector();
		this.registerNodes(this.rootMenu, 0, Bootstrap.isCustomMenuEnabled(), commands);
		ListItem[] items = new ListItem[commands.size()];
		this.allCommands = items;
		commands.copyInto(items);

		// hasKeyCommands lets dispatch skip the key search when no item has a bound key.
		for (int i=0;i<this.keyCommands.length;++i) {
			if (this.keyCommands[i]!=null) {
				this.hasKeyCommands = true;
				break;
			}
		}
	}
	
	private void registerNodes(MenuNode node, int depth, boolean useNativeMenu, Vector commands) {
		node.menu = this;
		// depth is the nesting level: the root menu gets 0 and each submenu level one more.
		node.depth = depth++;
		for (int m = 0; m<node.items.length; ++m) {
			ListItem item = node.items[m];
			// kind 0 is the shared "L" placeholder and is never registered. 1 is a command and 2
			// a submenu.
			if (item.kind != 0) {
				// Names share one table across the whole tree, so a repeated name replaces the
				// earlier entry.
				this.commandsByName.put(item.name, item);
				if (item.kind == 2) {
					this.registerNodes(item.submenu, depth, useNativeMenu, commands);
				}
				else {
					// keyCode is Integer.MIN_VALUE when no key is bound. Items on the same key are
					// chained through nextOnKey, with the last registered at the head.
					if (item.keyCode!=Integer.MIN_VALUE) {
						item.nextOnKey = this.keyCommands[item.keyIndex];
						this.keyCommands[item.keyIndex] = item;
					}
					
					if (item.click) this.clickCommand = item;
					
					commands.addElement(item);
					if (useNativeMenu) {
						String label = item.caption;
						// Uses the same key string as parseNode. For example, keyIndex 10 gives
						// the suffix " [#]".
						if (item.keyCode!=Integer.MIN_VALUE) label = new StringBuffer().append(label).append(" [").append("0123456789#*".charAt(item.keyIndex)).append("]").toString();
						// The Command priority is the 1-based registration order. commandType holds a
						// command type from COMMAND_TYPES.
						item.command = new Command(label,item.commandType, commands.size());
						this.commandsByCommand.put(item.command, item);
					}
				}
			}
		}
	}
	
	/**
	 * Only events of type 1 are handled. The key code is mapped to its slot in
	 * MenuScreen.keyCodes, and the chain on that slot is walked from the last registered item to
	 * the first enabled one. Example: two items on '#' with the later one disabled fire the
	 * earlier one.
	 */
	public final boolean dispatch(final MenuListener handler, final Event event) {
		if (this.hasKeyCommands&&(event.type==1)) {
			int i;
			for (i = 0; i<MenuScreen.keyCodes.length;++i) {
				if (event.keyCode==MenuScreen.keyCodes[i]) break;
			}
			if (i<MenuScreen.keyCodes.length) {
				for (ListItem leaf=this.keyCommands[i];leaf!=null;leaf=leaf.nextOnKey) {
					if (leaf.enabled) {
						// The key is consumed only when an enabled command is found; every other
						// case returns false.
						handler.consumeKey();
						this.listener.onCommand(this.owner, leaf.name);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns null for a Command not built by this menu, which is every Command when the native
	 * menu was off during the last build.
	 */
	public final String getCommandName(Command command) {
		ListItem leaf = (ListItem)this.commandsByCommand.get(command);
		if (leaf != null) return leaf.name;
		else return null;
	}
	
	/**
	 * Any exception, such as an undescribed item or a bad key, ends the whole loop and is only
	 * printed; menus built before it stay registered, and Hashtable key order decides which those
	 * are.
	 */
	public static void loadMenus(String menu) {
		ResourceTable table;
		(table = new ResourceTable()).loadResource(menu);
		try {
			Enumeration e = table.keys();
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				if (key.startsWith("m.")) {
					MenuNode node = parseNode(table, key);
					CommandMenu instance = new CommandMenu(node);
					instance.buildCommands();
					CommandMenu.instances.put(node.key, instance);
				}
			}
		}
		catch (final Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static CommandMenu getMenu(final String key) {
		return (CommandMenu) CommandMenu.instances.get(key);
	}
	
	public static void refreshAll() {
		Enumeration e = CommandMenu.instances.elements();
		while (e.hasMoreElements()) {
			CommandMenu menu = (CommandMenu)e.nextElement();
			menu.resolveLabels(menu.rootMenu);
			menu.buildCommands();
		}
	}
	
	/**
	 * Recurses before copying the submenu title into the caption, so the caption gets the freshly
	 * resolved title.
	 */
	private void resolveLabels(final MenuNode node) {
		node.title = Messages.getMessage(new StringBuffer().append("X.").append(node.titleKey).toString());
		for (final ListItem leaf : node.items) {
			if (leaf.kind==1) {
				leaf.caption = Messages.getMessage(new StringBuffer().append("X.").append(leaf.name).toString());
			}
			else if (leaf.kind==2) {
				this.resolveLabels(leaf.submenu);
				leaf.caption = leaf.submenu.title;
			}
		}
	}

	/**
	 * A menu value is "titleKey|entry|entry...", each entry "L" or "itemKey[,flag...]" with flags
	 * "d" (disabled) and "click". Items whose key starts with "i." are commands described as
	 * "name[,keyChar[,TYPE]]", and any other key names a submenu parsed recursively. Example:
	 * "i.save,d" with i.save = "save,5,OK" gives a disabled command save on key 5 of type OK.
	 */
	private static MenuNode parseNode(ResourceTable res, String key) {
		final int count;
		final String[] parts = TextUtil.splitByToken(res.getString(key), "|");
		// The node key drops the first two characters of the resource key, so "m.main" becomes
		// "main"; items has one slot per entry after the title.
		MenuNode node = new MenuNode(key.substring(2), parts[0], count = parts.length - 1);
		node.title = Messages.getMessage(new StringBuffer().append("X.").append(node.titleKey).toString());
		for (int m = 1; m <= count; ++m) {
			final String entry = parts[m];
			ListItem item;
			if ("L".equals(entry)) {
				item = CommandMenu.placeholder;
			}
			else {
				final String[] entryParts = TextUtil.splitByToken(entry, ",");
				final String itemKey = entryParts[0];
				final String value;
				// An item key with no description in the table throws IllegalStateException.
				if ((value = res.getString(itemKey)) == null) {
					throw new IllegalStateException(new StringBuffer().append("undescribed ").append(itemKey).toString());
				}
				if (entry.startsWith("i.")) {
					final String[] fields = TextUtil.splitByChar(value, ',');
					item = new ListItem();
					item.kind = 1;
					item.name = fields[0].intern();
					item.caption = Messages.getMessage(new StringBuffer().append("X.").append(item.name).toString());
					item.keyIndex = -1;
					item.keyCode = Integer.MIN_VALUE;
					final String keyChar;
					if (fields.length >= 2 && (keyChar = fields[1]) != null && keyChar.length() > 0) {
						final int index;
						if ((index = "0123456789#*".indexOf(keyChar.charAt(0))) == -1) {
							throw new IllegalStateException(new StringBuffer().append("Key code ").append(key).toString());
						}
						item.keyIndex = index;
						item.keyCode = MenuScreen.keyCodes[index];
					}
					item.commandType = ((fields.length >= 3) ? commandTypeOf(fields[2]) : Command.SCREEN);
				} else {
					item = new ListItem();
					item.kind = 2;
					item.submenu = parseNode(res, itemKey);
					// A submenu item is named by its node key, so findCommand also reaches it.
					item.name = item.submenu.key;
					item.caption = item.submenu.title;
				}
				for (int n = 1; n < entryParts.length; ++n) {
					final String flag;
					if ((flag = entryParts[n]).equals("d")) {
						item.enabled = false;
					}
					if (flag.equals("click")) {
						item.click = true;
					}
				}
				item.owner = node;
			}
			node.items[m - 1] = item;
		}
		return node;
	}
	
	/**
	 * Linear search of the name table: "BACK" stops at index 1 and returns Command.BACK, and an
	 * unknown name throws IllegalStateException carrying that name.
	 */
	private static int commandTypeOf(final String typeName) {
		int m;
		for (m = 0; m < CommandMenu.COMMAND_TYPE_NAMES.length && !CommandMenu.COMMAND_TYPE_NAMES[m].equals(typeName); ++m) {
		}
		if (m < CommandMenu.COMMAND_TYPE_NAMES.length) {
			return CommandMenu.COMMAND_TYPES[m];
		}
		throw new IllegalStateException(typeName);
	}
}
