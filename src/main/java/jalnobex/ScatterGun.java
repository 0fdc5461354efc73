package jalnobex;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import parameters.Fitters;
import parameters.SCComputedSweepParam;
import parameters.SCFileSweepParam;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;
import parameters.SmithButton;
import parameters.SmithLabel;

import utilities.XMLLike;
import utilities.XY;

/**
 * Presents a series of SCSimpleParam's whose sweep parameters are listed for sweeping.
 * 
 *
 */
public class ScatterGun extends JComponent {
	SmithLabel fromLabel;// contains the From Value
	SmithLabel toLabel;// contains the To Value;
	SmithLabel stepsLabel;// contains the Step value(number of data points)
	SmithButton nameButton;
	SmithLabel sweepLabel;
	public SCSimpleParam primeSweepParam;// the SWeepPArameter used to label
											// and scale the abscissa of the
											// Smith.
	public SCSimpleParam sweepParamPlaceHolder;
	/**
	 * Holds the listed sweep parameters in display order, top row first. The components of these
	 * parameters are children of this component while they are in the list.
	 */
	ArrayList<SCSimpleParam> displayed = new ArrayList<SCSimpleParam>();
	Timer timer;

	public ScatterGun() {// the ScatterGun holds all the sweep parameters used to edit the
					// Sweeper
		// needed widgets for component Scatter
		setLayout(null);
		setName("ScatterGun");
		// The placeholder sweeps from 1 to 2 with one point. The getPrime* methods then have
		// something to read before getActiveSweepParams picks a real prime parameter.
		sweepParamPlaceHolder = new SCSimpleParam("sweepPlaceHolder", "ScatterGun", null);
		sweepParamPlaceHolder.sweepParam = new SCComputedSweepParam(1.0, "ScatterGunPlaceHolder");
		sweepParamPlaceHolder.sweepParam.setFrom(1.0);
		sweepParamPlaceHolder.sweepParam.setTo(2.0);
		sweepParamPlaceHolder.sweepParam.setNumPoints(1.);
		primeSweepParam = sweepParamPlaceHolder;// placeholder until real sweep parameters are active
		add(fromLabel = new SmithLabel("from", SwingConstants.CENTER));
		add(toLabel = new SmithLabel("to", SwingConstants.CENTER));
		add(stepsLabel = new SmithLabel("numPnts", SwingConstants.CENTER));
		add(nameButton = new SmithButton("name"));
		add(sweepLabel = new SmithLabel("sweep", SwingConstants.CENTER));
		nameButton.setF(false);
		nameButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				nameButtonPushed();
			}
		});
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				layOut();
			}
		});
		GBL.thePeriodic.add(watcher);
	}

	public String toString() {
		String value = "";
		for (SCSimpleParam sp : displayed) {
			value += XMLLike.encapsulate("n", sp.sweepParam.getNameLabel().getValue());
		}
		value = XMLLike.encapsulate("SCATTERGUN", value);
		return value;
	}

	public int maxNeeded = 0;

	/**
	 * Returns one header row, plus at least two parameter rows, plus one spare row for the gap a
	 * dragged parameter opens. For example, 3 displayed gives 1+3+1 = 5, and 0 displayed gives 4.
	 */
	public int getNeededLines() {
		maxNeeded = 2;
		int count = Math.max(2, displayed.size());
		maxNeeded = Math.max(maxNeeded, 1 + count + 1);

		return maxNeeded;
	}

	public void unStickNeeded() {
		maxNeeded = 2;
	}

	/**
	 * Names are pushed onto the front of order, so they come out reversed. Each match is then
	 * moved to the front of displayed, which leaves the named ones in file order ahead of the
	 * rest. For example, A,B,C in the file gives order C,B,A, and the moves end as A,B,C. Names
	 * are matched ignoring case, and names not displayed are ignored.
	 */
	public void fromXMLLike(XMLLike xmlLike) {
		ArrayList<String> order = new ArrayList<String>();
		xmlLike.takeEntityIf("sweepEnabled");
		while (xmlLike.takeEntityIf("n")) {
			order.add(0, xmlLike.getEscapedTextString());
		}
		// now make the displayed one in the order
		ArrayList<SCSimpleParam> copy = new ArrayList<SCSimpleParam>(displayed);
		for (String name : order) {
			for (SCSimpleParam sp : copy) {
				if (name.equalsIgnoreCase(sp.sweepParam.getNameLabel().getValue())) {
					displayed.remove(sp);
					displayed.add(0, sp);
				}
			}
		}
		xmlLike.mustEnd("SCATTERGUN");
	}

	public void paintComponent(Graphics g) {
	}

	Dimension area = getSize();
	Dimension grid = new Dimension(4, 2);

	public void setupGridInfo() {
		area = getSize();
		grid = (new Dimension(18, getNeededLines()));
	}

	public void formatFloater(SCSimpleParam fltr) {
		setupGridInfo();
		Fitters.placeAtInGrid(fltr.sweepParam, 0.0, 0, grid, area, grid.width, 1);
	}

	Point floatingPositionOnScreen = new Point(-1, -1);
	int floatingInsertIndex = -1;

	/**
	 * A dragged point inside this component but not over the name button defaults the insert index
	 * to the end. A point over a parameter row sets the index to that row and pushes the row down
	 * one line, leaving a gap. A point outside leaves the last index unchanged.
	 */
	public void layOut() {
		if (!isVisible()){
			return; // only lay-out when visible
		}
		setupGridInfo();

		if (XY.isInside(this, floatingPositionOnScreen)) {
			if (!XY.isInside(nameButton, floatingPositionOnScreen)) {
				floatingInsertIndex = getNeededLines() - 2;
			}
		}
		Fitters.placeAtInGrid(stepsLabel, 0.0, 0, grid, area, 4.0, 1);
		Fitters.placeAtInGrid(fromLabel, 4.0, 0, grid, area, 4.0, 1);
		Fitters.placeAtInGrid(toLabel, 8.0, 0, grid, area, 4.0, 1);
		Fitters.placeAtInGrid(nameButton, 12.0, 0, grid, area, 3.9, 1);
		Fitters.placeAtInGrid(sweepLabel, 16.0, 0, grid, area, 1.9, 1);
		// one line per displayed sweep parameter; leave a gap where the floater would go
		int i = 1;
		for (SCSimpleParam sp : displayed) {
			SCSweepParam param = sp.sweepParam;
			Fitters.placeAtInGrid(param, 0.0, i, grid, area, grid.width, 1);

			if (XY.isInside(param, floatingPositionOnScreen)) {
				// Row 0 is the header, so row i holds list index i-1.
				floatingInsertIndex = i - 1;
				++i;
				Fitters.placeAtInGrid(sp.sweepParam, 0.0, i, grid, area, grid.width, 1);
			}

			++i;
		}
		GBL.paintThis(this);
	}

	public SCSimpleParam seekFocus() {
		SCSimpleParam rval = null;
		for (SCSimpleParam p : displayed) {
			rval = p.sweepParam.seekFocus();
			if (rval != null)
				break;
		}
		return rval;
	}

	public double getPrimeSweepParamFrom() {// returns the from value of the
											// prime sweep parameter
		return primeSweepParam.sweepParam.getFrom();
	}

	public double getPrimeSweepParamTo() { // returns the to value of the
											// prime sweep parameter
		return primeSweepParam.sweepParam.getTo();
	}

	public String getPrimeSweepName() {
		return primeSweepParam.sweepParam.nameLabel.getValue();
	}

	public ArrayList<Double> getPrimeSweepParamValues() {
		return primeSweepParam.sweepParam.getSweptValues();
	}

	public double getPrimeSweptValue(int i) {
		return primeSweepParam.sweepParam.getSweptValue(i);
	}

	public int getPrimeSweepNumPoints() {
		return primeSweepParam.sweepParam.getNumPoints();
	}

	/**
	 * A file sweep reports MHz, so isFrequencySweep treats it as a frequency sweep.
	 */
	public String getPrimeUnits() {
		if (primeSweepParam.sweepParam instanceof SCFileSweepParam) {
			return "MHz";
		}
		return primeSweepParam.getLabelText();
	}

	/**
	 * Acts only when keeper is the frequency parameter or a file sweep. The keeper is activated
	 * and every other file or frequency parameter is deactivated, so the two never sweep together.
	 */
	public void setExclusive(SCSweepParam keeper) {
		SCSweepParam frequency = GBL.theGenerator.getFrequencyParam().sweepParam;
		if ((keeper == frequency) || (keeper instanceof SCFileSweepParam)) {
			// one or the other only
			for (SCSimpleParam sp : displayed) {
				SCSweepParam element = sp.sweepParam;
				if ((element instanceof SCFileSweepParam)) {
					element.setActive((element == keeper));
				} else if ((element == GBL.theGenerator.getFrequencyParam().sweepParam)) {
					element.setActive((element == keeper));
				} // other parameters are left alone

			}
		}
	}

	/**
	 * With an empty list and a null dropped, the frequency parameter is inserted. The method returns
	 * false only when dropped is not an SCSweepParam. A parameter not found in the circuit's sweep
	 * params is not inserted, but the layout and chart still refresh.
	 */
	public boolean doInsert(Point screenPoint, Object dropped) {
		if (displayed.isEmpty() && (dropped == null))
			dropped = GBL.theGenerator.fParam.sweepParam;
		if (!(dropped instanceof SCSweepParam)) {
			return false;
		}
		SCSweepParam param = (SCSweepParam) dropped;
		if (param.getActive()) {
			setExclusive(param); // makes sure file and frequency do not coexist
		}
		ArrayList<SCSimpleParam> SCSimpleParams = GBL.theCircuitMenu.findSweepParams();
		for (SCSimpleParam p : SCSimpleParams) {
			if (p.sweepParam == param) {// is this param in our range?
				// Removing and re-adding moves the component to the end of this container's
				// children.
				remove(param);
				add(param);
				if (displayed.indexOf(p) >= 0) {
					displayed.remove(p);
				}
				// The insert index is clamped to 0..size, because the layout can leave it at -1 or
				// past the end.
				if (floatingInsertIndex < 0) {
					floatingInsertIndex = 0;
				}
				if (floatingInsertIndex > displayed.size()) {
					floatingInsertIndex = displayed.size();
				}
				displayed.add(floatingInsertIndex, p);
				p.sweepParam.setListed(true);
				break;// found it
			}
		}

		layOut();
		ScreenImage.layOut();// copies the new SG
		GBL.updateChart("ScatterGun insert");
		return true;
	}

	SCSweepParam sweeperLastSelected = null;

	/**
	 * Finds the displayed parameter whose name label contains the point.
	 * 
	 * @param testScreenPoint
	 *            point on screen
	 * @param rip
	 *            if true, the found parameter is removed from the list
	 * @return the parameter found (else null)
	 */
	public SCSimpleParam findSelected(Point testScreenPoint, boolean rip) {
		if (!isVisible())
			return null;
		SCSimpleParam value = null;
		// Cleared on every call, even a look-only call, so it names only a parameter ripped by
		// this call.
		sweeperLastSelected = null;
		for (SCSimpleParam sp : displayed) {
			SmithLabel nml = sp.sweepParam.getNameLabel();
			if (nml.isInside(nml, testScreenPoint)) {
				value = sp;
				break;
			}
		}

		if (!rip) {// just looking
			return (value);
		}
		if (value != null) {
			displayed.remove(value);
			remove(value.sweepParam);
			value.sweepParam.setListed(false);
			sweeperLastSelected = value.sweepParam;
		}
		return value;
	}

	public void nameButtonPushed() {
		GBL.theSweeperMenu.doRebuild();
		GBL.theWindow.setView(TheWindow.VIEWSWEEPER);// shows the list of
														// SCSimpleParams
	}

	/**
	 * Converts hereOverthere from parent coordinates to screen coordinates. For example, location
	 * (10,20), screen location (110,220) and point (15,30) give (115,230). A null sp resets the
	 * point to (-1,-1), so no row reacts to a drag.
	 */
	public void setFloatingLocation(SCSweepParam sp, Point hereOverthere) {
		if (sp != null) {
			sp.setLocationAsFloater(hereOverthere);
			Point me = getLocation();
			Point los = getLocationOnScreen();
			floatingPositionOnScreen = new Point(hereOverthere.x - me.x + los.x, hereOverthere.y - me.y + los.y);
		} else {
			floatingPositionOnScreen = new Point(-1, -1);
		}
		layOut();
	}

	/**
	 * Listed parameters that are missing are appended. Displayed ones absent from params are
	 * dropped, but a displayed one that is no longer listed stays.
	 */
	public void setSweepParams(ArrayList<SCSimpleParam> params) {
		for (SCSimpleParam sp : params) {
			if (sp.sweepParam.getListed()) {
				if (displayed.indexOf(sp) < 0) {// is he missing
					displayed.add(sp);
					add(sp.sweepParam);
				}
			}
		}
		// now remove the ones no longer in params
		ArrayList<SCSimpleParam> tmpDisplayed = new ArrayList<SCSimpleParam>(displayed);

		for (SCSimpleParam sp : tmpDisplayed) {
			if (params.indexOf(sp) < 0) {// is it in params? IE still wanted
				displayed.remove(sp);
				remove(sp.sweepParam);
			}
		}
		layOut();
	}

	public boolean isFrequencySweep() {
		String units = getPrimeUnits();
		if ("MHz".equalsIgnoreCase(units)) {
			return true;
		} else {
			return false;
		}

	}

	public ArrayList<SCSimpleParam> getActiveSweepParams() {
		synchronized (displayed) {
			ArrayList<SCSimpleParam> rval = new ArrayList<SCSimpleParam>();
			for (SCSimpleParam element : new ArrayList<SCSimpleParam>(displayed)) {
				SCSweepParam sp = element.sweepParam;
				if (sp.getActive()) {
					rval.add(element);
				}
			}
			// Never returns an empty list. If nothing is active, the frequency parameter is forced
			// active. The first active parameter becomes the prime one.
			if (rval.size() == 0) {// if none then got to do SOME frequency
									// sweep
				SCSimpleParam frequency = GBL.theGenerator.getFrequencyParam();
				frequency.sweepParam.setActive(true);
				rval.add(frequency);
			}
			primeSweepParam = rval.get(0);// the prime is a default for useless
											// things
			return rval;

		}
	}

	/**
	 * Runs on each periodic tick and polls every displayed file sweep.
	 */
	private ChangeListener watcher = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			for (SCSimpleParam esp : displayed) {
				if (esp.sweepParam instanceof SCFileSweepParam) {
					SCFileSweepParam fsp = (SCFileSweepParam) esp.sweepParam;
					fsp.poll();
				}
			}
		}
	};
}
