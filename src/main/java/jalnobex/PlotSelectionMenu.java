/*
 * A one-row strip with a label followed by toggle buttons, one per plot item, each found on its
 * item by keyName. Clicking a button flips its X flag, and a set flag leaves that item out of
 * getPlotItems. Each click informs an optional listener and then refreshes the chart.
 */
package jalnobex;

import components.ComponentBase;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import parameters.Fitters;
import parameters.SmithButton;
import parameters.SmithLabel;

class PlotSelectionMenu extends JComponent implements ActionListener {

	ArrayList<SmithButton> buttons = new ArrayList<SmithButton>();
	ActionListener theActionListener = null;
	SmithLabel label;
	String keyName = "";

	/**
	 * Counts buttons whose X flag is clear, including hidden ones.
	 */
	public int getActiveCount() {
		int rval = 0;
		for ( SmithButton btn : buttons ) {
			if ( !btn.getXFlag() ) {
				rval++;
			}
		}
		return rval;
	}

	public boolean anyActive() {
		if ( getActiveCount() > 0 )
			return true;
		return false;
	}

	public PlotSelectionMenu(String labelName, String key) {
		keyName = key;
		setName("PlotSParamMenu:" + labelName + key);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				layOut();
			}
		});
		label = new SmithLabel(labelName, SwingConstants.CENTER);
	}

	public void layOut() {
		int labelWidth = 3;
		// The label takes 3 grid columns and each button takes one, with at least 15 columns in
		// all. For example, 4 buttons gives max(15, 7) = 15 columns with the buttons in columns 3
		// to 6, while 20 buttons gives 23 columns.
		int numWide = Math.max(15, buttons.size() + labelWidth);
		Dimension grid = new Dimension(numWide, 1);
		// Leaves 2 pixels on the left and right, 1 at the top and 2 at the bottom.
		Rectangle area = new Rectangle(2, 1, getWidth() - 4, getHeight() - 3);
		Fitters.placeAtInGrid(label, 0, 0, grid, area, 3, 1);
		int i = 0;
		for ( JComponent comp : buttons ) {
			Fitters.placeAtInGrid(comp, i + labelWidth, 0, grid, area, 1, 1);
			i++;
		}
	}

	/**
	 * Replaces all children with the label and each item's button. notTypes hides buttons by
	 * position, and a negative index counts from the end: with 5 buttons, -1 becomes 4. An index
	 * still out of range is ignored.
	 */
	public void rebuild(ArrayList<ComponentBase> items, int... notTypes) {
		// rebuild my gui from the set of plotitems...
		// delete anything we have, then put the label back
		buttons.clear();
		removeAll();
		add(label);
		for ( ComponentBase item : items ) {
			SmithButton btn = item.findButton(keyName);
			buttons.add(btn);
			add(btn);
			btn.addActionListener(this);
			// The button is made visible on every rebuild, so only the buttons listed in notTypes
			// stay hidden.
			btn.setVisible(true);
		}
		// hide the listed buttons; negative indices count from the end
		for ( int index : notTypes ) {
			if ( index < 0 ) {
				index += buttons.size();
			}
			if ( index >= 0 && index < buttons.size() ) {
				buttons.get(index).setVisible(false);
			}
		}
		layOut();
	}

	/**
	 * Adds a button that no plot item owns; a later rebuild removes it.
	 */
	public SmithButton add(String name) {
		SmithButton btn = new SmithButton(name);
		super.add(btn);
		buttons.add(btn);
		btn.setF(false);
		layOut();
		GBL.paintThis(this);
		btn.addActionListener(this);
		return btn;
	}

	int counter = 0;

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if ( src instanceof SmithButton ) {
			SmithButton btn = (SmithButton) src;
			// The X flag is flipped before the outside listener and the chart update run, so both
			// see the new selection.
			btn.setX(!btn.getXFlag());
			if ( theActionListener != null ) {
				theActionListener
						.actionPerformed(new ActionEvent(this,
								1, "SParamPlotMenu"));
			}
			GBL.updateChart("PlotSParamMenu actionPerformed");
		}
	}

	public void setActionListener(ActionListener cl) {
		theActionListener = cl;
	}

	/**
	 * A null list gives an empty result. Otherwise an item is kept only if its button for keyName
	 * is both unflagged and visible.
	 */
	public ArrayList<ComponentBase> getPlotItems(ArrayList<ComponentBase> items) {
		if ( items == null ) {
			return new ArrayList<ComponentBase>();
		}
		ArrayList<ComponentBase> rval = new ArrayList<ComponentBase>();

		for ( ComponentBase item : items ) {
			SmithButton btn = item.findButton(keyName);
			if ( !btn.getXFlag() && btn.isVisible() ) {
				rval.add(item);
			}
		}
		return rval;
	}
}
