/*
 * Sweeps its value from a start to an end over a number of points, with linear or geometric
 * spacing. The from, to, points, lin/log and do fields live in an SCParamList. Their callbacks
 * copy edits into the plain fields, and the setters push values back to the fields. A sweep runs
 * as initSweep followed by repeated hasMore calls. Each hasMore call sets the next value and
 * appends it to sweptValues, and the last call restores the value saved at init. toString and
 * fromXMLLike save and load the name, the listed flag and the field list.
 */
package parameters;

import jalnobex.GBL;

import java.awt.Dimension;

import utilities.XMLLike;

public class SCComputedSweepParam extends SCSweepParam {

	/**
	 * Gives the inner callback classes a plain reference to this sweep to hand to setExclusive.
	 */
	SCSweepParam upperThis = this;
	
	public boolean getActive() {
		String val;
		
		// The active state is kept only as the do field's text; "y" in any case means active, and
		// any other text means inactive.
		val = doParam.getFieldText();
		return(val.equalsIgnoreCase("y"));
	}

	public void setActive(boolean active) {
		String val;
		
		// Returns early so an unchanged state does not rewrite the field.
		if (getActive() == active) return;
		val = (active ? "y" : "n");
		doParam.setFieldText(val);
	}

	
	
	private SCParamList paramList;

	// computed values
	private double from;
	private double to;
	private double numPoints;
	private boolean useLogs;
	
	private SCSimpleParam fromParam;
	private SCSimpleParam toParam;
	private SCSimpleParam numPointsParam;
	
	private SCTextParam logParam;
	private SCTextParam doParam;
	
	public void layOut() {
		final int grGen = 18;
		Dimension grid;

		paramList.setSize(getSize());
		paramList.setLocation(0,0);
		
		// There are 18 columns in one row: points 0–2.5, lin/log 2.5–4, from 4–8, to 8–12, name
		// 12–15.9 and do 16–18.
		grid = new Dimension(grGen,1);
		Fitters.placeAtInGrid(numPointsParam,0,0,grid,getSize(),2.5,1);
		Fitters.placeAtInGrid(logParam,2.5,0,grid,getSize(),1.5,1);
		Fitters.placeAtInGrid(fromParam,4,0,grid,getSize(),4,1);
		Fitters.placeAtInGrid(toParam,8,0,grid,getSize(),4,1);
		Fitters.placeAtInGrid(nameLabel,12,0,grid,getSize(),3.9,1);
		Fitters.placeAtInGrid(doParam,16,0,grid,getSize(),2,1);
		
		
		GBL.paintThis(this);
	}
	
	public void setFrom(double from) {
		this.from = from;
		fromParam.updateDisplayed(from);
		GBL.updateChart("Computed Sweep from");
	}
	

	public void setTo(double to) {
		this.to = to;
		toParam.updateDisplayed(to);
		GBL.updateChart("Computed Sweep to");
	}
	
	public void setNumPoints(double numPoints) {
		// A request for exactly one point is stored as two. Every other count, zero included,
		// passes through unchanged.
		if (numPoints  == 1) numPoints = 2;
		this.numPoints = numPoints;		
		numPointsParam.updateDisplayed(numPoints);
		GBL.updateChart("Computed Sweep numPoints");
	}
	
	class FromAction implements SCParamCallBack {
		public Object cb(SCSimpleParam who) {
			from = who.fieldsToValue();
			// The value is stored even while loading; only the chart refresh and the warning are
			// skipped then.
			if (who.amLoading) return null;
			GBL.updateChart("Computed Sweep fromAction");
			if (to == from) {
				GBL.theWarnDialog.addWarn("SWEEP:" + nameLabel.getValue(),
						"from and to are the same");
			}
			return null;
		}
	}

	class ToAction implements SCParamCallBack {
			public Object cb(SCSimpleParam who) {
				to = who.fieldsToValue();
				if (who.amLoading) return null;
				GBL.updateChart("Computed Sweep toAction"); 
				if (to == from) {
					GBL.theWarnDialog.addWarn("SWEEP:" + nameLabel.getValue(),
							"from and to are the same");
				}
				return null;
			}
		}

	class NumPointsAction implements SCParamCallBack {
		public Object cb(SCSimpleParam who) {
			numPoints = who.fieldsToValue();
			if (who.amLoading) return null;
			GBL.updateChart("Computed Sweep numPoints action");
			return null;
		}
	}

	class UseLogs implements SCParamCallBack {
		public Object cb(SCSimpleParam who) {
			// Logarithmic spacing is used only when the field text is exactly "log", compared
			// case-sensitively.
			useLogs = logParam.getFieldText().equals("log");
			if (who.amLoading) return null;
			GBL.updateChart("Computed Sweep logs Action");
			return null;
		}
	}
        
        class UpdateDo implements SCParamCallBack {
            public Object cb(SCSimpleParam who) {
                // Switching on makes this the exclusive sweep. The chart is refreshed whether the
                // field is on or off.
                if (getActive()) {
                    GBL.theScatterGun.setExclusive(upperThis);
                }
                GBL.updateChart("Computed Sweep do Action");
                return(null);
            }
        }
	
	
	public SCComputedSweepParam(double ival, String name) {
		super(ival,name);
		double ratio;
		
		// New sweeps default to 25 points. from and to bracket the starting value by the
		// preference ratio: ival 10 with ratio 2 gives 5 and 20.
		numPoints = 25;
		
		ratio = GBL.thePreferencesMenu.getDefaultSweepRatio();
		
		paramList = new SCParamList(false);
		add(paramList);
		numPointsParam = paramList.addParam(numPoints,"points",new NumPointsAction());
		numPointsParam.addLegacyName("steps");
		from = ival/ratio;
		fromParam = paramList.addParam(from,"from",new FromAction());
		to = ival*ratio;
		toParam = paramList.addParam(to,"to",new ToAction());
		logParam = paramList.addTextParam("lin", "log", new UseLogs(), SCDialogs.LISTSELECTION);
		logParam.addOption("lin");
		logParam.addOption("log");

		fromParam.setRatio(.95);
		toParam.setRatio(.95);
		numPointsParam.setRatio(.95);
		logParam.setRatio(.8);
		logParam.labelIsVisible=false;
                
                // The do field starts at "n", so a new sweep is inactive.
                doParam = paramList.addTextParam("n", "doSweep", 
                    new UpdateDo(), SCDialogs.LISTSELECTION);
                doParam.addOption("y");
                doParam.addOption("n");
                doParam.setRatio(.95);
		return;
	}
	
	public String toString() {
		String rval;
		
		rval = "";
		rval += XMLLike.encapsulate("name", nameLabel.getValue());
		rval += "\n\t\t"+XMLLike.encapsulate("listed",getListed());
		rval += paramList.toString();
		rval = XMLLike.encapsulate("sweepParam", rval);
		return(rval);
	}

	
	public boolean fromXMLLike(XMLLike xmlLike) {
		boolean sawSweeper;
		boolean willBeListed = false;
		
		// Two layouts are read. With a sweeper tag, the list is read up to sweeper and a closing
		// sweepParam is then required; without one, the list is read up to sweepParam. Name and
		// active entries are consumed and discarded.
		sawSweeper = xmlLike.takeTagIf("sweeper");
		// these are ignored
		xmlLike.takeEntityIf("name");
		xmlLike.takeEntityIf("active");
		if (xmlLike.takeEntityIf("listed")) {
			willBeListed = "true".equalsIgnoreCase(xmlLike.getEscapedTextString());
		}
		if (sawSweeper) {
			paramList.fromXMLLike(xmlLike, "sweeper");
			xmlLike.mustEnd("sweepParam");
		} else {
			paramList.fromXMLLike(xmlLike, "sweepParam");
		}
		setListed(willBeListed);
		return true;
	}
	
	public void setVisible(boolean visible) {
		
		System.out.println("SWEEPER VISIBILITY!");
	}

	public int getNumPoints() {
		return((int)numPoints);
	}
	
	public double getFrom() {
		return(from);
	}

	public double getTo() {
		return(to);
	}
	
	public SCSimpleParam seekFocus() {
		return(paramList.seekFocus());
	}
	
	
	// Sweeper interface
	int numDataPoints;
	int step;
	
	public void initSweep() {
		sweptValues.clear();
		// The point count is fixed here for the whole run. saveVal keeps the current value so that
		// hasMore can restore it when the run ends.
		numDataPoints = getNumDataPoints();
		saveVal();
		step = 0;
		if (numDataPoints == 1) {
			GBL.theWarnDialog.addWarn("SWEEP:"+nameLabel.getValue()+" step:",
					"Can't have 1 step in numPoints");
		}
		if (to == from) {
			GBL.theWarnDialog.addWarn("SWEEP:"+nameLabel.getValue(),
					"from and to are the same");
		}
	}
	
	public int getNumDataPoints() {
		// When the combined point count of all sweeps exceeds the preference maximum, each sweep
		// keeps the share log(own)/log(total) of log(max). Two 100-point sweeps (total 10000) with
		// a maximum of 1000 give exp(0.5·ln 1000) = 31 each, or 961 in all.
		int numPoints = Math.max(1,Math.round(Math.abs(getNumPoints())));
		if (totalNumPoints > GBL.thePreferencesMenu.maxNumSweepPoints.getVal()) {
			double myPart  = Math.log(numPoints);
			double allParts = Math.log(totalNumPoints);
			double tmp = (myPart/allParts)*Math.log(GBL.thePreferencesMenu.maxNumSweepPoints.getVal());
			numPoints = (int) Math.exp(tmp);
		}
		return numPoints;
	}
	
	public boolean hasMore() {
		// The run ends once step reaches the count fixed in initSweep; the saved value is then
		// restored.
		if (step == numDataPoints) {
			restoreVal();
			return(false); // done
		}
		double ratio,tmp;
		double val;
	
		if (useLogs) {
			double from = getFrom();
			// A zero start is replaced by 1e-99 so that the ratio to/from stays finite.
			if (from == 0) from = 1e-99;
			ratio = Math.log(getTo()/from);
			// Geometric spacing: from 1 to 100 with 3 points gives 1, 10, 100.
			// A single point is from.
			tmp = (ratio * step/Math.max(1, numDataPoints-1));
			val = from * Math.exp(tmp);
		} else {
			// Both ends are hit. From 0 to 10 with 3 points gives 0, 5, 10.
			// A single point is from.
			val = getFrom() + (getTo() - getFrom())*step/Math.max(1, numDataPoints-1);
		}
		sweptValues.add(Double.valueOf(val));
		setVal(val);
		// step is advanced only after the value is recorded, so the first call yields from.
		step++;
		return(true);
	}

}
