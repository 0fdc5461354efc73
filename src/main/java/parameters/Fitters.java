/*
 * Sizes and moves a component to a slot range of a columns-by-rows grid laid over an area. The
 * label overloads first make a right-aligned SmithLabel from text or from a number formatted by
 * SCMath.doubleToEng, add it to the parent, and then place it the same way.
 */
package parameters;

import jalnobex.SCMath;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class Fitters {
	
	// Place a Component somewhere with a grid
	// numbered 0 to grid.getWidth()-1,0 to grid.getHeight()-1
	// overlaps are allowed
	// locx,locy are the position in the grid
	// slotsw,slotsh are the extent in slots
	
	public static void placeAtInGrid(JComponent comp, double locx, int locy, Dimension grid, Dimension area, double slotsw, int slotsh) {
		placeAtInGrid(comp, locx, locy, grid, new Rectangle(area), slotsw, slotsh);
	}
	
	public static void placeAtInGrid(JComponent comp, double locx, int locy, Dimension grid, Rectangle area, double slotsw, int slotsh) {
		// One pixel is held back here and added back in setSize, so the last column ends on the
		// area's last pixel. For example, width 181 on 18 columns gives fitW 180, and locx 4 with
		// slotsw 4 gives startx 40, endx 80 and width 41.
		int fitW = area.width-1;
		int fitH = area.height-1;
		// A zero width is written back into the caller's Dimension as 1. An x past the last column
		// wraps into later rows: locx 20 on 18 columns adds 1 to locy (the compound assignment
		// truncates) and leaves locx at 2.
		if (grid.width == 0) grid.width = 1;
		locy += locx/grid.width;
		locx %= grid.width;
		int startx,endx;
		int starty,endy;
		startx = (int)(area.x+(fitW*locx/grid.width));
		endx   = (int)(area.x+(fitW*(locx+slotsw)/grid.width)); 
		starty = area.y+(fitH*locy/grid.height);
		endy   = area.y+(fitH*(locy+slotsh)/grid.height);
		comp.setSize(endx-startx+1,endy-starty+1);
		comp.setLocation(startx,starty);
	}
	
	public static SmithLabel placeAtInGrid(JComponent comp, String text, int locx, int locy,
			Dimension grid, Dimension area,
			int slotsw, int slotsh) {
		SmithLabel tmp;
			
    	tmp = new SmithLabel(text,SwingConstants.RIGHT);
    	comp.add(tmp);
		placeAtInGrid(tmp,locx,locy,grid,area,slotsw,slotsh);
		return(tmp);
	}

	public static SmithLabel placeAtInGrid(JComponent comp, double value, int locx, int locy,
			Dimension grid, Dimension area,
			int slotsw, int slotsh) {
		SmithLabel tmp;
			
    	tmp = new SmithLabel(SCMath.doubleToEng(value,5,"Fitters"),SwingConstants.RIGHT);
    	comp.add(tmp);
		placeAtInGrid(tmp,locx,locy,grid,area,slotsw,slotsh);
		return(tmp);
		
	}
	

}
