package jalnobex;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import parameters.Fitters;

import utilities.XMLLike;
import utilities.XY;

/**
 * Creates, adds and lays out the components of the main window.
 */
public class ScreenImage {
	/**
	 * Fraction of the content pane's width and height where the control panel's upper-right corner
	 * sits; layOut multiplies these by the pane size, e.g. 0.25 of 800 wide is x = 200. Both are
	 * saved by saveString and restored by fromXML.
	 */
	static double controllerFractionX = 0.25; // the location where the sprite was last parked
	static double controllerFractionY = 0.5; // the location where the sprite was last parked

	public static Dimension lastCarveSize = null;// set when the screen size is restored

	public static void carve(Container frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();

		GBL.theFileStuff = new FileStuff();
		GBL.theElementMenu = new ElementMenu(width);
		GBL.theElementMenu.setSize(width, height / 2);
		GBL.theElementMenu.setLocation(0, 0);

		GBL.theCircuitMenu = new CircuitMenu();
		GBL.theSweeperMenu.doRebuild(); // names the default circuit's sweeps, as its constructor can't
		GBL.theCircuitMenu.setSize(width, height / 2); // just to create it's impact on the layout
		GBL.theCircuitMenu.setLocation(0, height / 2);

		GBL.theChartControl = new ChartControl();
		GBL.theChartControl.setSize(width, height / 2); // displays on top of the
														// theCircuitMenu
		GBL.theChartControl.setLocation(0, 0);

		GBL.theLibraryDesktop.setSize(100, 100);
		GBL.theLibraryDesktop.setLocation(0, 0);
		GBL.theLibraryDesktop.setVisible(false);

		GBL.thePreferencesMenu.setSize(100, 100);
		GBL.thePreferencesMenu.setLocation(0, 0);
		GBL.thePreferencesMenu.setVisible(false);

		GBL.theReporter.setSize(100, 100);
		GBL.theReporter.setLocation(0, 0);
		GBL.theReporter.setVisible(false);

		GBL.theSweeperMenu.setSize(100, 100);
		GBL.theSweeperMenu.setLocation(0, 0);
		GBL.theSweeperMenu.setVisible(false);

		GBL.theController = new Controller();
		GBL.theController.setSize(width / 4, height / 4); // just to create it's impact on the
															// layout
		GBL.theController.setLocation(10, 10);

		GBL.theWindow = new TheWindow();
		GBL.theWindow.setSize(width, height / 2); // just to create it's impact on the layout
		GBL.theWindow.setLocation(0, 0);// must be last component put on Pane

		GBL.theNotes.setLocation(10, 10);
		GBL.theNotes.setSize(100, 50);
		GBL.theNotes.setVisible(false);

		// the order in which these are added matters, since they are clip regions
		frame.add(GBL.theLibraryDesktop); // full size
		frame.add(GBL.thePreferencesMenu);
		frame.add(GBL.theReporter);

		frame.add(GBL.theNotes); // add this before controller
		frame.add(GBL.theController);
		frame.add(GBL.theScatterGun);

		frame.add(GBL.theCircuitMenu);
		frame.add(GBL.theSweeperMenu);
		frame.add(GBL.warningBox);
		frame.add(GBL.theElementMenu);
		frame.add(GBL.theChartControl);// displays right after
		frame.add(GBL.theWindow); // frame files in the rest
		frame.setVisible(true);

		GBL.updateChart("ScreenImage carve");
		frame.setSize(width - 1, height - 1); // invokes a component resized event.

		// Must be set before the call below, because layOut returns at once while this flag is
		// false.
		GBL.doneInstantiating = true;// layOut() does nothing until this is set
		layOut();
		GBL.paintThis(frame);
	}// carve

	/**
	 * These determine where the control panel and circuit menu are positioned. The controlPanel is
	 * normally in the upper left but can be dragged where you want it, both horizontally and
	 * vertically.
	 */
	public static int circuitMenuYPosition = 2; // the Y position of the circuit menu. This can vary.
	public static int circuitMenuBottomSpace = 5;
	public static double multipleToSprite = 1.0; // scales the circuit sprite position

	public static void layOut() {
		// This makes the control, RH menu, and circuit menu fit the actual size of the window.
		if (!GBL.doneInstantiating)
			return; // only work on sized GBL.theFrame.

		Container content = GBL.theFrame.getContentPane();
		int contentWidth = content.getSize().width;
		int contentHeight = content.getSize().height;
		int cSlots = GBL.theController.getNeededLines();
		int sSlots = GBL.theScatterGun.getNeededLines();
		// The controller, scatter gun and element menu share one column of slots, stacked in that
		// order. E.g. 10 controller lines, 4 scatter lines and 2 menu rows give a 1 x 20 grid.
		int mSlots = GBL.theElementMenu.rows * 3;
		Dimension cGrid = new Dimension(1, cSlots + sSlots + mSlots);
		// E.g. with an 800 x 600 pane and fractions 0.25 and 0.5, this is (200, 300). The sprite
		// then sits at (202, 300), and cArea is x 2, y 300, 200 wide and 298 high.
		java.awt.Point cpUpperRight = new java.awt.Point(
				(int) (contentWidth * controllerFractionX),
				(int) (contentHeight * controllerFractionY));
		GBL.controlPanelSprite.setLocation(cpUpperRight.x + 2, cpUpperRight.y);
		Rectangle cArea = new Rectangle(2, cpUpperRight.y, cpUpperRight.x, contentHeight
				- cpUpperRight.y - 2);
		Fitters.placeAtInGrid(GBL.theController, 0.0, 0, cGrid, cArea, 1.0, cSlots);
		Fitters.placeAtInGrid(GBL.theScatterGun, 0.0, cSlots, cGrid, cArea, 1.0, sSlots);

		Fitters.placeAtInGrid(GBL.theElementMenu, 0.0, cSlots + sSlots, cGrid, cArea, 1.0, mSlots);
		// The warning box starts at the same slot as the element menu and covers 4/5 of its slots,
		// with integer division: 6 slots give 4.
		Fitters.placeAtInGrid(GBL.warningBox, 0.0, cSlots + sSlots, cGrid, cArea, 1.0, mSlots * 4
				/ 5);
		GBL.theSweeperMenu.setLocation(cpUpperRight.x, cpUpperRight.y);
		GBL.theSweeperMenu.setSize(contentWidth - cpUpperRight.x, contentHeight - cpUpperRight.y);

		GBL.theScatterGun.validate(); // this must be here or the scrollScatter menu doesn't
										// make completely
										// changing the scale correctly
		GBL.theController.validate();// this must be here or the scrollScatter menu doesn't make
										// completely
										// changing the scale correctly
		GBL.theElementMenu.validate();

		GBL.theCircuitMenu.setLocation(2, circuitMenuYPosition); // middle
		// The circuit menu gets the height above the control area. E.g. 600 - 298 - 2 - 5 = 295.
		GBL.theCircuitMenu.setSize(contentWidth - 15, contentHeight - cArea.height
				- circuitMenuYPosition - circuitMenuBottomSpace);

		GBL.theLibraryDesktop.setLocation(0, 0);
		GBL.theLibraryDesktop.setSize(contentWidth, contentHeight);

		GBL.thePreferencesMenu.setLocation(0, 0);
		GBL.thePreferencesMenu.setSize(contentWidth, contentHeight);

		GBL.theReporter.setLocation(2, cpUpperRight.y);
		GBL.theReporter.setSize(contentWidth, contentHeight - cpUpperRight.y - 2);

		GBL.theWindow.setLocation(0, 0);
		GBL.theWindow.setSize(contentWidth, contentHeight);// must be last component put on content

		// Only non-null after fromXML. Notes are scaled by the ratio of the current frame size to
		// the last recorded size. The size is then recorded again, so each later resize scales
		// only by the change since the previous one.
		if (lastCarveSize != null) {
			GBL.theNotes.resizableScale((double) GBL.theFrame.getWidth() / lastCarveSize.width,
					(double) GBL.theFrame.getHeight() / lastCarveSize.height);
			lastCarveSize = new Dimension(GBL.theFrame.getSize());
		}

		// Done last because resizeChart reads the controller's location and width set above.
		resizeChart();
	}// layOut()

	/**
	 * Sizes the chart to the space left beside the controller.
	 */
	public static void resizeChart() {
		// lots to test for because this gets called before everything is created.
		if (GBL.theChartControl == null)
			return;
		if (GBL.theCircuitMenu == null)
			return;
		if (GBL.theController == null)
			return;
		// The chart's left edge is 4 px right of the controller's right edge.
		GBL.theChartControl.primeChartSize(GBL.theFrame.getContentPane().getSize(),
				GBL.theController.getLocation().x + GBL.theController.getWidth() + 4);
		// +4 is just a guess at inner border width
		// The TheWindow is behind the frame and is essentially the same size
		// The ChartControl is a JComponenet that gets layed out on top of the Window
		GBL.theCircuitMenu.affectChartSize(new XY(0, 0));
		GBL.theChartControl.setChartSize();
	}

	public static void fromXML(XMLLike xmlLike) {
		int newWidth = GBL.theFrame.getWidth(); // need a default
		int newHeight = GBL.theFrame.getHeight();
		// Width and height are required and their values overwrite the defaults above. A
		// non-numeric value makes Integer.valueOf throw NumberFormatException. The fractions are
		// optional and keep their current values when absent.
		xmlLike.mustTakeEscaped("width");
		newWidth = Integer.valueOf(xmlLike.getEscapedTextString());
		xmlLike.mustTakeEscaped("height");
		newHeight = Integer.valueOf(xmlLike.getEscapedTextString());
		if (xmlLike.takeEntityIf("controllerFractionX"))
			controllerFractionX = Double.valueOf(xmlLike.getEscapedTextString());
		if (xmlLike.takeEntityIf("controllerFractionY"))
			controllerFractionY = Double.valueOf(xmlLike.getEscapedTextString());
		xmlLike.mustEnd("SCREENSIZE");
		// Recorded before the frame is resized, so the layOut that follows the resize has a
		// reference size for scaling the notes.
		lastCarveSize = new Dimension(newWidth, newHeight);
		GBL.theFrame.setSize(newWidth, newHeight);
	}

	public static String saveString() {
		String rval = XMLLike.encapsulate("width", GBL.theFrame.getWidth());
		rval += XMLLike.encapsulate("height", GBL.theFrame.getHeight());
		rval += XMLLike.encapsulate("controllerFractionX", controllerFractionX);
		rval += XMLLike.encapsulate("controllerFractionY", controllerFractionY);

		return XMLLike.encapsulate("SCREENSIZE", rval);
	}

	public static void setControlPanelSpriteLocation(java.awt.Point locationInWindow) {
		// Relative to theWindow, which layOut sizes to the whole content pane, so these match the
		// fractions layOut applies.
		controllerFractionX = (double) locationInWindow.x / GBL.theWindow.getWidth(); // re-compute
		controllerFractionY = (double) locationInWindow.y / GBL.theWindow.getHeight(); // re-compute
	}

	public static void setCircuitSpriteLocation(java.awt.Point locationInWindow) {
		// we need to re-compute controllerFractionY at this point so that things
		// will display right.
		int bottomOfCircuitMenu = circuitMenuYPosition + (locationInWindow.y - circuitMenuYPosition) * 3;
		controllerFractionY = bottomOfCircuitMenu * multipleToSprite / GBL.theWindow.getHeight();
	}
}// class
