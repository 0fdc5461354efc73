/*
 * Keeps an undo history of whole-program save strings in a fixed ring and shows it as an undo
 * button, a slider and a redo button. stamp queues doStamp on the Swing event thread; doStamp
 * captures the controller's save string and appends it when it differs from the current entry.
 * doUndo, doRedo and the slider all go through moveUndoneIndex, which restores an entry through
 * the controller. ringIndex counts every entry ever added, undoneIndex is the entry now in effect,
 * and index n lives in slot n % historyDepth.
 */
package jalnobex;

import graphics.Slider;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import parameters.Fitters;
import parameters.SmithButton;

import utilities.MouseEventHandler;
import utilities.MouseEventHolder;
import utilities.Resizable;
import utilities.XMLLike;

public class Undo extends Resizable implements MouseEventHandler
{
	boolean dbg = false;

	/* 
	 history ring is how much we keep,
	 */
	int ringIndex = 0; // ringPointer
	/**
	 * Slot 0 starts as the empty string and index 0 is never restored, so the first real state is
	 * index 1.
	 */
	String historyRing[];
	/**
	 * Equal to ringIndex unless the user has undone; a lower value marks the entry currently
	 * restored.
	 */
	int undoneIndex = 0;
	int historyDepth = 100;

	SmithButton leftButton = new SmithButton("unDo");
	SmithButton rightButton = new SmithButton("reDo");
	Slider slider = new Slider("undo slider");

	public Undo ()
	{
		super("undoBar");
		historyRing = new String[historyDepth];
		ringIndex = 0;
		historyRing[ringIndex] = "";
		add(leftButton);
		leftButton.setF(false);
		leftButton.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
						    doUndo();
					    }
				    });
		rightButton.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
						    doRedo();
					    }
				    });
		add(rightButton);
		rightButton.setF(false);
		add(slider);
		slider.setF(false);
		new MouseEventHolder(this, slider);
		slider.addChangeListener(new SliderListener());
		slider.setFraction(1.0);
	}

	class SliderListener implements ChangeListener
	{
	    public void stateChanged(ChangeEvent e)
	    {
		    // The slider does nothing until there are three entries. Its fraction maps onto the
		    // restorable indexes: ringIndex 10, lower 1 and fraction 0.5 give round(4.5) + 1 = 6.
		    if (ringIndex < 3) return;
		    int lower = Math.max(1, ringIndex - (historyDepth - 1));
		    int newIndex = (int) Math.round(slider.getFraction() * (ringIndex - lower)) + lower;
		    moveUndoneIndex(newIndex);
	    }
	}

	public void log(boolean dbg, String s)
	{
		if (!dbg) return;
		log(s);
	}
	public void log(String s)
	{
		GBL.theUncaughtExceptionHandler.println(s);
	}

	public void moveUndoneIndex(int to)
	{
		log(dbg, "undo moveundo ringIndex:" + ringIndex + " undoneIndex:" + undoneIndex + " to:" + to);

		to = Math.max(1, to); // never goto zero.
		// Clamped to the indexes the ring still holds. With ringIndex 150 the oldest is 51,
		// because indexes 51 to 150 fill all 100 slots. Moving to the current index restores
		// nothing.
		to = Math.max(to, ringIndex - (historyDepth - 1));
		to = Math.min(to, ringIndex);
		if (to == undoneIndex) return;
		undoneIndex = to;
		String foo = historyRing[undoneIndex % historyDepth];
		log(dbg, "restoring:" + foo);
		GBL.theController.restore(false, new XMLLike(foo));
	}

	public void doUndo()
	{
		moveUndoneIndex(undoneIndex - 1);
		updateFraction();
	}

	public void doRedo()
	{
		moveUndoneIndex(undoneIndex + 1);
		updateFraction();
	}

	public void updateFraction()
	{
		// The inverse of the slider listener's mapping, over the ringIndex - lower steps from the
		// oldest restorable index to ringIndex. For example, ringIndex 10 with undoneIndex 7 gives
		// 1 - 3/9 = 0.667, which the listener reads back as round(0.667 * 9) + 1 = 7.
		double divisor = Math.max(1, Math.min(ringIndex - 1, historyDepth - 1));
		final double f = 1.0 - (ringIndex - undoneIndex) / divisor;
		if (undoneIndex == 0) slider.setFraction(1.0);
		else slider.setFraction(f);
	}

	/* methods to determine other conditions
	 */
	boolean isPinkified = false;
	boolean mouseButtonDown = false;

	public void setPinkified(boolean is)
	{
		isPinkified = is;
	}

	boolean previousWheel = false;

	public void mouseEventHandler(MouseEventHolder meh)
	{
		// When a run of wheel events ends, a single stamp records the whole wheel gesture.
		if (previousWheel && !meh.wheelP()) { previousWheel = false; doStamp(); }
		previousWheel = meh.wheelP();
		mouseButtonDown = (meh.btn3P() || meh.btn1P());
	}

	boolean suppressedP()
	{
		// Stamps are skipped while pinkified, while a mouse button is down and during a wheel run,
		// so a gesture does not add an entry for every step.
		boolean rval = isPinkified || mouseButtonDown || previousWheel;

		return rval;
	}

	public void doStamp()
	{	
		// Debug logging is on only while the preferences magic value equals 244.
		dbg = GBL.thePreferencesMenu.getMagic() == 244;
		log(dbg, "dostampCalled suppressed:" + suppressedP());
		if (GBL.theCircuitMenu == null) return;
		if (GBL.loading) return;
		if (suppressedP()) return;
		final String foo = GBL.theController.getSaveString();
		// A save string identical to the current entry means nothing changed, so no entry is
		// added.
		if (foo.equals(historyRing[undoneIndex % historyDepth])) return;
		if (dbg) perElementCompare(foo, historyRing[undoneIndex % historyDepth]);
		// Stamping after undos keeps the redo entries. With ringIndex 10 and undoneIndex 7, index
		// 11 gets a copy of 7, the new state goes to 12, and both indexes become 12.
		if (undoneIndex != ringIndex)
		{
			ringIndex++; // if in middle of 'undones', we create redundant entry
			log(dbg, "stamp dup ringIndex:" + ringIndex + " undoneIndex:" + undoneIndex);
			// by copying what was at undoneIndex
			historyRing[ringIndex%historyDepth] = historyRing[undoneIndex % historyDepth];
		}
		ringIndex++;
		undoneIndex = ringIndex;
		updateFraction();
		log(dbg, "stamp ringIndex:" + ringIndex + " undoneIndex:" + undoneIndex);

		historyRing[ringIndex%historyDepth] = foo;
	}

	/**
	 * Debug aid that walks two save strings entity by entity, logs where names differ, and
	 * recurses into entities whose text differs. It stops at the first end, null name or name
	 * mismatch.
	 */
	public void perElementCompare(String a, String b)
	{
		XMLLike xmla = new XMLLike(a);
		XMLLike xmlb = new XMLLike(b);
		while (true)
		{
			if (xmla.amAtEnd() || xmlb.amAtEnd()) return;
			String tmp1 = xmla.peekName();
			String tmp2 = xmlb.peekName();
			if (tmp1 == null || tmp2 == null)
			{
				if (tmp1 != tmp2) log("Singular 'null'");
				return;
			}
			if (!tmp1.equals(tmp2))
			{
				log("names differ!:" + tmp1 + "," + tmp2);
				return; // nothing was taken, so looping would meet the same two names forever
			}
			xmla.takeEntityIf(tmp1);
			xmlb.takeEntityIf(tmp2);
			String ea = xmla.getTextString();
			String eb = xmlb.getTextString();
			if (!ea.equals(eb))
			{
				log(dbg, "different values of:" + tmp1 + " ... recursing");
				log(dbg, "\t ea:" + ea);
				log(dbg, "\t eb:" + eb);
				perElementCompare(ea, eb);
			}
		}
	}

	Boolean isQueued = new Boolean(false);
	Dimension area;

	/**
	 * Queues one doStamp on the Swing event thread. Calls made while one is already queued are
	 * dropped, and the queued run captures the state as it is when it runs.
	 */
	public void stamp()
	{
	    final Runnable r = new Runnable() {
		public void run() 
		{ 
			doStamp();
			synchronized (isQueued)
			{
				isQueued = false;
			}
		}
	    };
	    synchronized (isQueued)
	    {
		    if (isQueued) return;
		    isQueued = true;
		    SwingUtilities.invokeLater(r);
	    }
	}

	Dimension grid = new Dimension(8, 1);

	/**
	 * Lays out an eight-by-one grid: undo in the first cell, the slider across the middle six
	 * cells, and redo in the last cell.
	 */
	public void layOut()
	{
		area = this.getSize();
		Fitters.placeAtInGrid(leftButton, 0, 0, grid, area, 1, 1);
		Fitters.placeAtInGrid(slider, 1, 0, grid, area, grid.width - 2, 1);
		Fitters.placeAtInGrid(rightButton, grid.width - 1, 0, grid, area, 1, 1);
	}

}
