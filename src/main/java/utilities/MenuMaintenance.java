package utilities;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Builds menus from nested arrays. In each array element 0 is the menu's title; a String after it
 * becomes an item whose action command is that String, an array becomes a submenu built the same
 * way, and a JMenuItem (or JMenu) is added as it is.
 */
public class MenuMaintenance {

	/** A menu bar with one menu per array. */
	public static JMenuBar makeMenuBar(ActionListener listener, Object[]... menus) {
		JMenuBar bar = new JMenuBar();
		for (Object[] menu : menus) {
			bar.add(makeMenu(listener, menu));
		}
		return bar;
	}// makeMenuBar

	/** A menu titled by element 0, holding the rest. */
	private static JMenu makeMenu(ActionListener listener, Object[] items) {
		JMenu menu = new JMenu(items[0].toString());
		for (int i = 1; i < items.length; i++) {
			Object item = items[i];
			if (item instanceof Object[]) {
				menu.add(makeMenu(listener, (Object[]) item));
			} else if (item instanceof JMenuItem) {
				menu.add((JMenuItem) item);
			} else {
				JMenuItem mi = new JMenuItem(item.toString());
				mi.setActionCommand(item.toString());
				mi.addActionListener(listener);
				menu.add(mi);
			}
		}
		return menu;
	}// makeMenu
}// class MenuMaintenance
