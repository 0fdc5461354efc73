package jalnobex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import parameters.Fitters;
import parameters.SCSimpleParam;
import parameters.SmithLabel;

import utilities.XMLLike;

/* The sweepermenu shows a label for each sweepable parameter that is not listed.
 * findSelected returns the parameter whose label lies under a given screen point.
 */

public class SweeperMenu extends JComponent
{
	// a single choice in the menu
	class Choice extends SmithLabel {
		SCSimpleParam param;

		public Choice(String name, SCSimpleParam param) {
			super(name, SwingConstants.CENTER);
			this.param = param;
			setF(false);
			setB(true);
			setX(false);
		}
	};

	ArrayList<Choice> choices;

	public SweeperMenu() {
		choices = new ArrayList<Choice>();
		setName("A SweeperMenu");
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				layOut();
			}
		});

	}// .ctor

	// this one is easy
	@Override
	public String toString() {
		String rval = "";
		rval = XMLLike.encapsulate("SWEEPERMENU", rval);
		return rval;
	}

	public void fromXMLLike(XMLLike xmlLike) {
		xmlLike.mustEnd("SWEEPERMENU");
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		g2.setStroke(new BasicStroke(1));
		g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

	}

	public void layOut() {
		Dimension area = getSize();
		// Cells are at least 12 pixels high and five times as wide. For example, a 300 by 400 area
		// gives 12 by 60 cells, a 5 by 33 grid, and label 40 goes to column 1, row 7.
		int cellHeight = Math.max(12, getHeight() / 40);
		int cellWidth = cellHeight * 5;
		Dimension grid = new Dimension(getWidth() / cellWidth, getHeight() / cellHeight);
		int i = 0;

		// An area smaller than one cell would divide by zero in the placement below.
		if (grid.height == 0) {
			return;
		}
		if (grid.width == 0) {
			return;
		}

		for (Choice choice : choices) {
			// Cells are filled column by column, and a new column starts every grid.height labels.
			Fitters.placeAtInGrid(choice, i / grid.height, i % grid.height, grid, area, 1.0, 1);
			i++;
		}
		GBL.paintThis(this);
	}// .layOut

	public void doRebuild() {
		// remove old labels
		this.removeAll();
		choices.clear();
		// find parameters tagged as sweepable
		ArrayList<SCSimpleParam> toDisplay = new ArrayList<SCSimpleParam>();
		if (null == GBL.theCircuitMenu) {
			return;
		}
		ArrayList<SCSimpleParam> params = GBL.theCircuitMenu.findSweepParams();
		// actual items for selection
		for (SCSimpleParam param : params) {
			String itemName = param.parentComponent.getSweeperLabel() + "." + param.getLabelText();
			// Every sweep parameter gets its name label updated, whether listed or not.
			param.sweepParam.getNameLabel().setValue(itemName);
			param.sweepParam.layOut();// recalculate on change
			Choice choice = new Choice(itemName, param);
			// Listed parameters go to the scatter gun and get no label here.
			if (param.sweepParam.getListed()) {
				toDisplay.add(param);
				continue;
			}
			this.add(choice);
			choices.add(choice);
		}

		this.layOut();

		// listed params go to the scatter gun as sweep parameters
		GBL.theScatterGun.setSweepParams(toDisplay);
	}// .doRebuild

	/**
	 * Returns the first label containing the screen point, or null if there is none.
	 */
	public SCSimpleParam findSelected(Point locationOnScreen) {
		for (Choice choice : choices) {
			if (choice.isInside(choice, locationOnScreen)) {
				return choice.param;
			}
		}
		return null;
	}
}// .class SweeperMenu
