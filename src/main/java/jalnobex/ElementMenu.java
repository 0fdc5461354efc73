package jalnobex;

import components.SmithComponent;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

import parameters.Fitters;

/**
 * The palette of elements (GBL.theElementMenu). It shows one tile per entry of
 * SmithComponent.elementMenu, in menu order, filling each row before the next. A press on a tile
 * hands TheWindow a copy of it to drag into the circuit. The LIBRARY and GARBAGE_CAN entries are
 * the library icon and the garbage can, and the SPACER entry is an empty tile.
 */
public class ElementMenu extends JComponent {
	/** Rows of tiles. ScreenImage gives each row 3 of the controller column's line slots. */
	public int rows = 4;
	/** Tiles in a row; enough for every entry in rows rows, e.g. 25 entries in 4 rows give 7. */
	int columns;

	/** Drop target for deleting; TheWindow tests it on release. */
	public GarbageCan garbageCanIcon = new GarbageCan();
	/** Opens the library; LibraryDesktop shows it only while a library file is open. */
	public LibraryIcon menuLibraryIcon = new LibraryIcon();

	/** One tile per SmithComponent.elementMenu entry, in the same order. */
	JComponent[] tiles = new JComponent[SmithComponent.elementMenu.length];

	/**
	 * Builds the tiles. The library icon starts hidden, since no library is open yet.
	 */
	public ElementMenu(int width) {
		setName("ElementMenu");
		columns = (tiles.length + rows - 1) / rows;
		for (int i = 0; i < tiles.length; i++) {
			int type = SmithComponent.elementMenu[i];
			if (type == SmithComponent.LIBRARY)
				tiles[i] = menuLibraryIcon;
			else if (type == SmithComponent.GARBAGE_CAN)
				tiles[i] = garbageCanIcon;
			else
				tiles[i] = new SmithComponent(type);
			add(tiles[i]);
		}
		menuLibraryIcon.setVisible(false);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				layOut();
			}
		});
		// Tiles 1 wide by 3 high until ScreenImage places the menu.
		setSize(width, width * 3 * rows / columns);
	}// ElementMenu

	/**
	 * Places the tiles on a columns by rows grid over the whole menu; neighbouring tiles share
	 * their edge pixel.
	 */
	public void layOut() {
		Dimension grid = new Dimension(columns, rows);
		for (int i = 0; i < tiles.length; i++)
			Fitters.placeAtInGrid(tiles[i], i % columns, i / columns, grid, getSize(), 1.0, 1);
	}// layOut

	/**
	 * Returns a copy of the element tile under screenPoint, for TheWindow to specialize and drag
	 * into the circuit, or null when the point is on no tile, the spacer, the library icon or the
	 * garbage can.
	 */
	public SmithComponent findSelected(Point screenPoint) {
		for (JComponent tile : tiles) {
			if (!(tile instanceof SmithComponent))
				continue;// the library icon and garbage can
			SmithComponent sc = (SmithComponent) tile;
			if (sc.getType() != SmithComponent.SPACER && sc.isInside(screenPoint)) {
				SmithComponent copy = sc.duplicate();
				copy.setLocation(0, 0);// its place in the menu means nothing to its new owner
				return copy;
			}
		}
		return null;
	}// findSelected
}// class
