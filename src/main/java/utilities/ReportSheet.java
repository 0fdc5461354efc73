/*
 * Shows a list of strings in a one-column stack of labels, filling the bottom rows and hiding the
 * rest. Labels are added or removed only when the count must change, and only then is the grid
 * laid out again.
 */
package utilities;

import jalnobex.GBL;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;

import parameters.Fitters;
import parameters.SmithLabel;

public class ReportSheet extends Resizable {

    ArrayList<SmithLabel> labels = new ArrayList<>();
    int defaultNumLines = 4;

    /**
     * set runs while defaultNumLines is still 4, so the sheet starts with four hidden labels. The
     * lines value applies from the next set.
     */
    public ReportSheet(String name, int lines) {
	super(name);
	ArrayList<String> none = new ArrayList<>();
	set(none);
	defaultNumLines = lines;
    }

    public void set(ArrayList<String> strings) {
	boolean relayout = false;
	while (strings.size() > labels.size() || labels.size() < defaultNumLines) {
	    SmithLabel n = new SmithLabel("<>", 4);
	    n.setVisible(false);
	    add(n);
	    labels.add(n);
	    relayout = true;
	}
	while (labels.size() > strings.size() && labels.size() > defaultNumLines) {
	    SmithLabel tmp = labels.get(0);
	    labels.remove(tmp);
	    remove(tmp);
	    relayout = true;
	}
	for (int i = 0; i < labels.size(); i++) {
	    if (labels.get(i).isVisible())
		labels.get(i).setVisible(false);
	}
	for (int i = 0; i < strings.size(); i++) {
	    // Aligns the strings to the bottom: with 6 labels and 2 strings, they go to labels 4 and
	    // 5.
	    int j = i + (labels.size() - strings.size());
	    if (!labels.get(j).isVisible())
		labels.get(j).setVisible(true);
	    labels.get(j).setValue(strings.get(i));
	}
	if (relayout) {
	    layOut();
	}
    }

    /**
     * Joins both lists with a first, so the lines of b end up at the bottom.
     */
    public void set(ArrayList<String> a, ArrayList<String> b) {
	ArrayList<String> tmp = new ArrayList<>();
	for (String s : a) {
	    tmp.add(s);
	}
	for (String s : b) {
	    tmp.add(s);
	}
	set(tmp);
    }

    public void clear() {
	for (SmithLabel lbl : labels) {
	    lbl.setVisible(false);
	}
    }

    @Override
    public void layOut() {
	Dimension grid = new Dimension(1, labels.size());
	Rectangle area = new Rectangle(0, 0, getWidth() - 1,
		getHeight() - 1);
	for (int i = 0; i < labels.size(); i++) {
	    Fitters.placeAtInGrid(labels.get(i), 0, grid.height - labels.size() + i, grid,
		    area, 1.0, 1);
	}
	GBL.paintThis(this);
    }

}
