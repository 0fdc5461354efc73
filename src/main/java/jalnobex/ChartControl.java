package jalnobex;

import components.ComponentBase;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import parameters.SCSimpleParam;
import parameters.SCSweepParam;

import misaNex.ABCD;
import misaNex.SPRM;
import misaNex.VI;

import utilities.MouseEventHolder;
import utilities.MyDragDropListener;
import utilities.PngSupport;
import utilities.Resizable;
import utilities.XMLLike;
import utilities.XY;

public class ChartControl extends Resizable {

    Graphics2D g2 = null;
    BasicStroke pen;
    int width; // width of drawable area
    int height; // height of drawable area

    int tuneDepth = 20;

    Resizable bigChart;
    Resizable smallChart;
    Resizable chartButtonArea;

    public int count;

    Complex target;

    /**
     * Returns the squared distance, with no sqrt. It suits comparisons, not lengths.
     */
    public int distanceFrom(int x, int y, int x1, int y1) {
        int rval = (x - x1)*(x - x1) + (y - y1)*(y - y1);

        return rval;
    }

    @Override
    public void layOut() {
        width = getWidth();
        height = getHeight();
        // Side of the largest square fitting in a corner outside a circle of diameter width: r*(1
        // - 1/sqrt2) with r=width/2. For width 400 this is 200*0.2929, so 58.
        int smallChartSize =(int) (width/2.0 * (1 - Math.sqrt(2)/2));
        bigChart.setSize(getSize());
        bigChart.setLocation(0, 0);
        smallChart.setSize(smallChartSize, smallChartSize - 2);
        smallChart.setLocation(2, height - smallChartSize - 2);
        chartButtonArea.setSize(smallChartSize, smallChartSize);
        chartButtonArea.setLocation(2, height - smallChartSize - 2);

        // The imports overlay spans the whole control.
        GBL.theImports.setSize(getWidth(), getHeight());
        GBL.theImports.setLocation(0, 0);
        GBL.paintThis(this);
    }

    public ChartControl() {
        super("ChartControl");
        bigChart = GBL.theRoundChart;
        smallChart = GBL.theSquareChart;
        chartButtonArea = new Resizable("smallChartArea");

        // Earlier-added children paint above later ones, so the imports overlay is on top and the
        // button area is lowest.
        add(GBL.theImports);
        add(GBL.theSquareChart);
        add(GBL.theRoundChart);
        add(chartButtonArea);

        // shifting to a "last gasp" algorithm.  each paint cycle will
        // be monitored for data change, and updated if necessary.

        new MyDragDropListener(this, new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                String name = (String) e.getSource();
                GBL.theImports.dragDropHandler(name);
            }
        });

        layOut();
    }

    public void doSweep(ArrayList<SCSimpleParam> params, boolean recurse, int trace) {
        int total = 1;
        for (SCSimpleParam param: params) {
            // All params must be locked at 1 before any total is set, so none advances while the
            // others are still being configured.
            param.sweepParam.setTotal(1);  // lock each so they don't advance until told to
            // Total is the product of (points - 1) per param, so 11 and 5 points give 10*4=40. A
            // param with a single point makes total 0.
            total *= (param.sweepParam.getNumDataPoints() - 1);
        }
        for (SCSimpleParam param: params) {
            param.sweepParam.setTotal(total); // enable each and set total
        }

        doSweepRecurrant(params, recurse, trace);
    }

    public void doSweepRecurrant(ArrayList<SCSimpleParam> params, boolean recurse, int trace) {
        
        if (params.size() == 0) return;

        SCSweepParam sweepParam = params.get(0).sweepParam;
        sweepParam.initSweep();  //initialize the sweep

        // Each outer step re-initialises the deeper params through recursion, giving a full nested
        // sweep. With recurse false only the first param is stepped.
        while(sweepParam.hasMore()) {
            if (!recurse || params.size() == 1) {
                GBL.theCircuitMenu.updatePaths(trace);
            } else {
                // Copy before removing so the caller's list keeps its head for the next outer
                // step.
                ArrayList<SCSimpleParam> tmp = new ArrayList<SCSimpleParam>(params);
                tmp.remove(0); // decapitate
                doSweepRecurrant(tmp, recurse, trace);
            }
        }
    }

    // when changing anything, need to trigger some recalculation.  that is
    // here.  all recalculation is deferred to painting: this only requests
    // repaints and bumps updateCount, which updateDataIfNecessary() checks.

    public void updateChart(String who) {
        // While loading, neither repaints nor the counter change happen, so no recompute is
        // queued.
        if (GBL.loading) return; // do not recalculate if loading file
        GBL.paintThis(this);
        if (GBL.theRoundChart != null)
            GBL.paintThis(GBL.theRoundChart);
        if (GBL.theSquareChart != null)
            GBL.paintThis(GBL.theSquareChart);
        synchronized(updateLock) {
            // Bumping the counter marks data stale; the recompute itself happens in
            // paintResizable.
            int t = updateCount;
            updateCount = t + 1;
        }
    }
    
    // clear previous analysis when starting a new sweep.
    // operates on the circuitmenu, which moves stuff in the actual data structure
    // --
    // add calls here if we add datatypes that need clearing.

    public void initSweepCapture() {
    	// Does nothing until the controller exists.
    	if (GBL.theController == null) return;
        for (ComponentBase item: GBL.theCircuitMenu.getItems()) {
            item.clearSweepPaths();
        }
        GBL.theCircuitMenu.clearABCDList();
    }
    

	private double distance(Complex a, Complex b) {
		// NOTE: convert to Gamma values for better distance discrimination!
		a = SCMath.gamma(a);
		b = SCMath.gamma(b);

		double diffX = a.real() - b.real();
		double diffY = a.imag() - b.imag();
		double rval = Math.sqrt(diffX * diffX + diffY * diffY);
		return rval;
	}

	private double getDistance() {
		Complex tmp = GBL.theCircuitMenu.computeDragTuneValue();
		double howFar = distance(tmp, target);
		return howFar;
	}

	private boolean isCloser(SCSweepParam sp, double increment) {
		double val = sp.getVal();
		double boundA = sp.getRangeHighest();
		double boundB = sp.getRangeLowest();
		double range = boundA - boundB;

		// The baseline is measured at the current value, so each kept step must beat the previous
		// kept one.
		double distanceBefore = getDistance();

		// try a step
		double newVal = val + range * increment;
		// Min/max allow the range to be stored highest-below-lowest. An out-of-range step is
		// rejected, not clamped.
		if (Math.min(boundA, boundB) <= newVal && newVal <= Math.max(boundA, boundB)) {
			sp.setVal(newVal);
			double distanceAfter = getDistance();
			if (distanceAfter < distanceBefore) {
				return true; // kept the change
			}
		}
		// On rejection the param goes back to its old value, so a failed probe leaves no trace.
		sp.setVal(val); // put it back

		return false;
	}

	/**
	 * The step starts at 10% of the range and shrinks by 0.75 whenever neither direction helps. It
	 * stops once the step is at or below 0.0001, after 25 shrinks. Returns true if any step was
	 * kept.
	 */
	private boolean climb(SCSweepParam sp) {
		double increment = 0.1;
		boolean closer = false;
		while (true) {
			// we've got a starting distance to beat, try a step up
			if (isCloser(sp, increment)) {
				closer |= true;
				continue;  // we found a good one, step up some more
			}

			// otherwise the forwards direction didn't work out. try backwards
			while (isCloser(sp, -increment))
				closer |= true;

			// we tried both directions and found nothing. shrink the step
			increment *= 0.75;
			if (increment > 0.0001) continue;
			return closer;
		}
	}

	private void doDragTune() {
		target = GBL.theRoundChart.getLMI();
		
		// get the parameters to work with
		boolean improved;  // flag to end when no further improvement can be made

		// the term "improve" is odd.  we mean "better"; that is, the improvement
		// is only toward a goal.  simply changing values is not an improvement.

		ArrayList<SCSimpleParam> p = GBL.theCircuitMenu.gatherDragTuneParams(false);

		do {
			improved = false;
			int i = 0;
			// Stops at the first param that improved, and the outer loop restarts from the first
			// param. The search ends only after a full pass with no gain.
			while (i < p.size() && ! improved) {
				improved |= climb(p.get(i).sweepParam);
				i++;
			} 

		} while (improved);

		// The search writes sweepParam values directly. Only here are the results pushed through
		// doTune as 5-digit engineering strings.
		for (int i = 0; i < p.size(); i++) {
			double newVal = p.get(i).sweepParam.getVal();
			String val = SCMath.doubleToEng(newVal, 5, "chartcontrol applying");
			p.get(i).doTune(val);
		}
	}
		
	public String d2e(double val) {
		return SCMath.doubleToEng(val, 5, "chartControl Drag");
	}

	
    static Integer updateCount = 0;  // bumped by updateChart; read and written under updateLock
    static final Object updateLock = new Object(); // updateCount is a new object after each bump
    static int lastUpdated = 0; // value of updateCount at the last data update; when equal, we DON'T update data
    long sMilliSeconds; // start time of the last update
    long eMilliSeconds; // end time of the last update
    public void updateDataIfNecessary() {
      synchronized(updateLock) {
          // Several updateChart calls between paints collapse into a single recompute.
          if (lastUpdated == updateCount) return; // no need to update
          // lastUpdated is taken before the work starts, so a change arriving during the recompute
          // triggers another one on the next paint.
          lastUpdated = updateCount; // set; then continue *inside* synching
      }

      sMilliSeconds = new Date().getTime();

      // Drag tuning runs before the sweep so the sweep sees the tuned values.
      if (GBL.theRoundChart.getDragTuneComponent() != null) {
    	  doDragTune();
      }

      GBL.sweeping = true;
      // as it's now time to start analyzing again (regardless of previous state)
      // we clear any old results (the active menu moves stuff out)
      initSweepCapture();

      // if there are no paramaters to do sweeps on, this just re-does the
      // original schematic.  note that the paths are recomputed for ALL
      // components since we initSweep()ing.
      doSweep(GBL.theScatterGun.getActiveSweepParams(), true, ComponentBase.TRACESWEEPn);

      GBL.sweeping = false;

      // we do one final pass to update the primary active values on the way out.

      GBL.theCircuitMenu.updatePaths(ComponentBase.TRACEITEMn);

      eMilliSeconds = new Date().getTime();
    }

    @Override
    public void paintResizable(Graphics g) {
        updateDataIfNecessary();
    }

    MouseEventHolder lastME = new MouseEventHolder();

    int smallestSWR;
    int smallestSmith;
    XY lowerRight;

    @Override
    public void forwardMouseEvent(MouseEventHolder meh) {
        // doMousePressed reads lastME rather than its argument, so this must be stored first.
        lastME = meh;
        if (meh.pressedP()) doMousePressed(meh.getLocationInThis(this));
        if (meh.releasedP()) bigChart.forwardMouseEvent(meh);
        if (meh.draggedP()) bigChart.forwardMouseEvent(meh);
        if (meh.wheelP()) bigChart.forwardMouseEvent(meh);
        if (meh.movedP()) {
            bigChart.forwardMouseEvent(meh); // NOTE: consider setting off a timer here
        }
    }



    public void doMousePressed(Point locationInWindow) {
        XY los = new XY(lastME.getLocationInThis(null));
        // A press in the button area swaps the charts and is consumed, so the big chart never sees
        // it.
        if (XY.isInside(chartButtonArea, los)) {
            lastME.consume();
            selectRound(!showingRound());
        } else {
            bigChart.forwardMouseEvent(lastME);
        }
    }

 
//--------------------------------------------------------------------------
// capture the charts prepared for printing (no highlight), so the printer
// can see SWR and SMITH charts looking good.

    public BufferedImage captureImage() {
        // Print mode is switched on only around the capture and always switched back.
        GBL.theSquareChart.prepareForPrint(true);
        GBL.theRoundChart.prepareForPrint(true);

        BufferedImage bi = PngSupport.captureImage(this);
        
        GBL.theSquareChart.prepareForPrint(false);
        GBL.theRoundChart.prepareForPrint(false);

        return bi;
    }

    // write S1P data to the passed output formatted as a touchstone file

    public void writeTouchstoneS1P(Writer output) throws IOException {
        initSweepCapture();

        if (!GBL.theScatterGun.isFrequencySweep()) {
            GBL.doDialog("ERROR: primary sweep parameter isn't a frequency parameter");
            return;
        }
        // scan for the vi's that are seen by the generator on its way out.
        ArrayList<SCSimpleParam> tmp = new ArrayList<SCSimpleParam>();
        tmp.add(GBL.theScatterGun.primeSweepParam);
        doSweep(tmp, false, ComponentBase.TRACESWEEPn);
        ArrayList<VI> vals = new ArrayList<VI>(GBL.theGenerator.viOutToRightSweep);
        
        // now we write out one line for each measurement, skipping duplicate
        // frequencies.
        ArrayList<Double> sweptValues = GBL.theScatterGun.getPrimeSweepParamValues();
        // vals and sweptValues are indexed together, so their lengths must match.
        if (vals.size() != sweptValues.size()) {
            GBL.doDialog("INTERNAL ERROR: touchstone sizes mismatched");
            return;
        }
        // step over the arrays, writing except duplicates.
        double lastSweptValue = Double.NaN;

        for (int i = 0; i < sweptValues.size(); i++) {
        	// Both sides compare as double. Starting from NaN makes the first point always
        	// written, and only consecutive repeats are skipped.
        	if (sweptValues.get(i) != lastSweptValue) {
        		lastSweptValue = sweptValues.get(i);
        		VI tmpVI = vals.get(i);
        		Complex val = tmpVI.getZ();
        		// The reflection coefficient is written against a 50 ohm reference.
        		val = SCMath.gamma(val, new Complex(50.0, 0));
        		output.write(	sweptValues.get(i) + " " + 
        								val.real() + " " +
        								val.imag() + "\n");
        	}
        }
    }


    private void scanWithLoad(Complex load, Complex voltage) {
        initSweepCapture();

        ArrayList<SCSimpleParam> tmp;

        tmp = new ArrayList<SCSimpleParam>();
        tmp.add(GBL.theScatterGun.primeSweepParam);
        doSweep(tmp, false, ComponentBase.TRACESWEEPn | ComponentBase.TRACESWEEPn );
    }

    // sweep via scanWithLoad() and write the S2P data to the passed handle
    public void writeTouchstoneS2P(Writer output) throws IOException {
        scanWithLoad(new Complex(50.0, 0), new Complex(0, 0));
        ArrayList<Double> sweptValues = GBL.theScatterGun.getPrimeSweepParamValues();
        ArrayList<Complex[]> abcdList = GBL.theCircuitMenu.getABCDList();

        double lastSweptValue = Double.NaN;
        for (int i = 0; i < sweptValues.size(); i++) {
            double freq = sweptValues.get(i);
            if (freq != lastSweptValue) {
                lastSweptValue = freq;
                // abcdList is indexed by the same i as sweptValues.
                ABCD abcd = new ABCD(abcdList.get(i));
                ABCD abcdReverse = abcd.reverse();
                SPRM sprm = abcdReverse.sprm(GBL.getOperatingZo(), GBL.getOperatingZo());
                // Columns are frequency then s11, s21, s12, s22, the Touchstone two-port order.
                output.write( String.format("%10f", freq) + 
                        "   " + fmtSParam(sprm.s11) +
                        "   " + fmtSParam(sprm.s21) +
                        "   " + fmtSParam(sprm.s12) +
                        "   " + fmtSParam(sprm.s22) +
                        "\n");
            }
        }
    }

    private String fmtSParam(Complex s) {
        String rval = "";
        rval += String.format("%10f %10f", s.real(), s.imag());
        return rval;
    }


    // make an expected voltage value based on actual values

    Complex expectV(Complex[] atGen, Complex[] drive) {
    	Complex driveZ = drive[0];
    	Complex driveV = drive[1];
        // A voltage divider: Z/(Z+Zdrive)*V. With Z=50, Zdrive=50 and V=2 the expected value is 1.
        Complex expected = atGen[0].safeDiv(atGen[0].plus(driveZ)).times(driveV);
        return expected; // that's what we'd expect to see at our test load
    }
    
    Complex adjustV(Complex[] atGenTerm, Complex[] atLoadTerm, Complex[] drive) {

        Complex expected = expectV(atGenTerm, drive);
       // but we did not, so we've got an adjustment factor
        // we apply to our other expected numbers.
        Complex vAtL = atLoadTerm[1]; // at L
        Complex vAtG = atGenTerm[1]; // at G
        // The ratio scales the expected voltage; 1.0 leaves it unchanged.
        Complex lOverGVRatio = vAtL.safeDiv(vAtG); //  ideally 1.0
        // use this number to fudge the expected voltage
        // if this is just one, no change occurs.
        // if this is 2.0, the source goes up by a factor of 2
        Complex adjusted = expected.times(lOverGVRatio);
        return adjusted;
    }

    public void primeChartSize(Dimension s, int toTheRightOf) {
        lowerRight = new XY(s);
        smallestSWR = Math.min(s.width - toTheRightOf, s.height);
        smallestSmith = smallestSWR;
    }
    public void affectChartSize(XY locationInContent) {
        affectSmithSize(locationInContent);
        // Space left from the point to the lower-right corner; the larger axis bounds the SWR
        // size.
        XY relative = lowerRight.sub(locationInContent); // leaves size of "window" for SWR
        //update required to set minimum; this is so that whatever window it's in is always visible completely
        if (relative.x > relative.y )
            smallestSWR = Math.min(smallestSWR, relative.x);
        else
            smallestSWR = Math.min(smallestSWR, relative.y);
    }
    public void setChartSize() {
    	// The Smith-limited size is used only while the round chart is shown unmagnified.
    	if (showingRound() && GBL.theRoundChart.magValue <= 1) {
            // Size 4 smaller and offset 2 leave a 2-pixel margin at the right and bottom edges.
            setSize(smallestSmith - 4, smallestSmith - 4);
            setLocation(lowerRight.sub(smallestSmith - 2, smallestSmith - 2));
    	} else {
    		setSize(smallestSWR -4, smallestSWR - 4);
            setLocation(lowerRight.sub(smallestSWR - 2, smallestSWR - 2));
    	}
    }
    public void affectSmithSize(XY locationInContent) {
        int x = locationInContent.x;
        int y = locationInContent.y;
        int B = lowerRight.y;
        int R = lowerRight.x;
        // The radicand equals (B-y)*(R-x), so d1 is (a+b) - sqrt(2ab) with a=R-x and b=B-y. That
        // is the radius of the circle touching the right and bottom edges that passes through the
        // point. For a=b=100: pm=141 and d1=59, so the chart diameter is limited to 118.
        int pm = (int) (Math.sqrt(2) * Math.sqrt(B*R-B*x-R*y+x*y));
        int d1 = B + R - x - y - pm;
        // When the horizontal gap is smaller than that radius, fall back to half the vertical gap.
        if (R-x < d1) d1 = (B-y)/2;
        smallestSmith = Math.min(smallestSmith, d1*2);
    }
    public boolean showingRound() {
        if (bigChart == GBL.theRoundChart) return true;
        return false;
    }
    public void selectRound(boolean round) {
        GBL.theImports.setVisible(true);
        if (round) {
            bigChart = GBL.theRoundChart;
            smallChart = GBL.theSquareChart;
        } else {
            bigChart = GBL.theSquareChart;
            smallChart = GBL.theRoundChart;
        }
        setChartSize();

        layOut();
    }

    public void fromXMLLike(XMLLike xmlLike) {
        if (xmlLike.takeEntityIf("showRound")) {
            // Any text other than "true" selects the SWR chart.
            selectRound("true".equals(xmlLike.getEscapedTextString()));
        }
        setChartSize();
        xmlLike.mustEnd("CHARTCONTROL");
    }

    @Override
    public String toString() {
        String rval = "";
        
        // Output is the form fromXMLLike reads back.
        rval = XMLLike.encapsulate("showRound", showingRound());
        rval = XMLLike.encapsulate("CHARTCONTROL", rval);
        return rval;
    }



    public void updatePlotMenu(ArrayList<ComponentBase> items) {
        GBL.theSquareChart.updatePlotMenu(items);
        GBL.theRoundChart.updatePlotMenu(items);
    }

    public BufferedImage captureSWR() {
        // need to change state to the desired setting, take the picture, and change back
        boolean wasRound = (GBL.theRoundChart == bigChart);
        selectRound(false);
        GBL.theRoundChart.setVisible(false); // do not render Smith Chart
        BufferedImage bi = captureImage();
        GBL.theRoundChart.setVisible(true); // re-enable Smith Chart again
        selectRound(wasRound);
        return bi;
    }
    public BufferedImage captureSmith() {
        // need to change state to the desired setting, take the picture, and change back
        boolean wasRound = (GBL.theRoundChart == bigChart);
        selectRound(true);
        GBL.theSquareChart.setVisible(false); // do not render SWR chart
        BufferedImage bi = captureImage();
        GBL.theSquareChart.setVisible(true); // re-enable SWR chart
        selectRound(wasRound);
        return bi;
    }

    //----------------------------------------------------------------------------------------
    // functions having to do with selecting, highlighting, and reporting specific items
    // when they are interacted with via mouseovers.
    //----------------------------------------------------------------------------------------

    // selection employs a secondary highlighting ability, which is simply
    // the setHighlighted() function.  To select a specific component, ask its
    // sweep storage if the passed object is a member, if so, issue setHighlighted()

    static ComponentBase highlightedComponent = null;

    public static void setHighlightedComponent(Object tag) {
        ComponentBase cb = findComponentContaining(tag);
        // undo the old guy (if any)
        if (highlightedComponent != null) {
            highlightedComponent.setHighlighted(false);
            GBL.paintThis(highlightedComponent); // repaint the old one
        }
        highlightedComponent = cb;
        if (cb != null)
            cb.setHighlighted(true); // set what's highlighted to the new guy
    }

    public static ComponentBase getHighlightedComponent() {
        return highlightedComponent;
    }

    public static Color getColorForTag(Object tag) {
        // first, see if it's a component tag
        ComponentBase cb = findComponentContaining(tag);
        if (cb == null) {
            // Red is the fallback colour for unknown tags.
            return Color.RED;
        }
        return cb.getTagColor();
    }

    public static Color getColorForImport(Object tag) {
        // first, see if it's an import tag
        ChartImports.Import imp = findImportContaining(tag);
        if (imp == null) {
            return Color.RED;
        }
        return imp.getColor();
    }

    // for any reasonable value, returns a list of interesting SWR and related
    // items, used when building tip strings.
    public static ArrayList<String> getSWRReportStrings(Complex impedance) {
        ArrayList<String> rval = new ArrayList<String>();

        Complex gamma = SCMath.gamma(impedance);
        double swr = SCMath.swrGivenGamma(gamma);
        Complex admittance = impedance.inverse();
        rval.add("SWR=" + SCMath.doubleToEng(swr, 5, "chartControl"));
        rval.add("Γ = " + SCMath.complexToMagAngle(gamma));
        rval.add("Z=" + SCMath.complexToEng(impedance, 4, 4));
        rval.add("Y=" + SCMath.complexToEng(admittance, 4, 4));

        return rval;
    } 
    public static ComponentBase findComponentContaining(Object tag) {
        if (tag == null) return null; // no sense in looking

        // search through all components for a SweepPaths to see if this guy
        // is in there.  obviously, this is a slow operation.

        for (ComponentBase cb: GBL.theCircuitMenu.getItems()) {
            int index = cb.findInSweeps(tag);
            if (index >= 0) return cb; // found in this guy!
        }
        return null; // it's not here
    }


    public static ChartImports.Import findImportContaining(Object tag) {
        // see if the tag was found in one of the imported traces
        // if so, we want to report its value.
        for (ChartImports.Import imp: GBL.theImports.imports) {
            int i = imp.impedances.getPath().indexOf(tag);
            if (i >= 0) return imp;
        }
        return null; // not found
    }


    // in cases where a parameter affects the actual drawing location of the
    // tag (i.e., this tag is a swept value, and it's moving with the swept param
    // then, when tuning per user interaction, we want to report how the full
    // parameter is changing.  Here, we wrap the params with strings reporting
    // the appropriate units, and we assign them if we're supposed to.

    // this routine handles imports.

    public static ArrayList<String> getImportSweepParamStrings(Object tag, boolean assign) {
        ArrayList<String> paramStrings = new ArrayList<String>();
        for (ChartImports.Import imp: GBL.theImports.imports) {
            int i = imp.impedances.getPath().indexOf(tag); // index this guy is at
            if (i >= 0) {
                // Swept values are stored as Double.
                double val = imp.impedances.getSweptValues().get(i);
                String valString = SCMath.doubleToEng(val, 6, "chartControl");
                String str = valString + " MHz";
                paramStrings.add(str);

                // now, we look up the generator's "MHz" parameter and adjust
                // it so that the tuner has a chance to work on the readout.
                // This helps make the combination of imports and components
                // more tractable.

                SCSimpleParam genParam = GBL.theGenerator.findParamByName("MHz");
                // The generator is retuned only when assigning and a "MHz" param exists.
                if (assign && genParam != null)
                    genParam.doTune(valString);
            }
        }
        return paramStrings;
    }

    // in the second case, we also want to be able to affect tunable values.
    // we we scan a members sweep to see if our tag is there. if so,
    // for each params where the assign value is active, we set the params to
    // what they should be. note each params sweep has a list of parameter values
    // for this purpose.  in addition, the tag knows where it is in the sweep, so
    // we use idx until we've consumed all the params given.
    // NOTE: this mapping is *exactly the same* mapping performed below.
    // if one is changed, the other must be changed as well.

    // used in tip reporting; when assign == false, this just reports

    public static ArrayList<String> getSweepParamValueStrings(ArrayList<SCSimpleParam> params, boolean assign, Object tag) {
        ArrayList<String> rval = new ArrayList<String>();

        // if there's no tag.  what use is there?
        ComponentBase item = findComponentContaining(tag);
        if (item == null) return rval;
        int index = item.findInSweeps(tag);
        if (index >= 0)
            rval = getSweepParamValueStrings(params, assign, index);
        return rval;
    }

    public static ArrayList<String> getSweepParamValueStrings(ArrayList<SCSimpleParam> params, boolean assign, int index) {
        ArrayList<String> rval = new ArrayList<String>();

        if (index < 0) return rval; // do not continue if there is no tag

        // we go from the last to the first, reporting the proper values.
        // each param takes its own position from the index (index modulo its
        // number of data points), the rest is passed on to the next param.

        for (int i = params.size(); i > 0;) {
            // Strings are added last-param-first, so the result list is in reverse param order.
            i--; // decrement so the below is cleaner.
            int numDataPoints = params.get(i).sweepParam.getNumDataPoints();

            String units = params.get(i).getLabelText();
            // File and load params are reported in MHz.
            if (units.equalsIgnoreCase("file") || units.equalsIgnoreCase("load"))
                units = "MHz";

            String name = params.get(i).sweepParam.getNameLabel().getValue();

            int thisIndex = index % numDataPoints;
            index = index / numDataPoints; // work out the next level
            ArrayList<Double> values = params.get(i).sweepParam.getSweptValues();

            String value = SCMath.doubleToEng(values.get(thisIndex), 6, "chartControl");
            if (assign)
                params.get(i).doTune(value);

            String str = value + " " + name;
            // MHz values show the unit instead of the param name.
            if (units.equals("MHz")) str = value + " MHz";
            rval.add(str);
        }


        return rval;
    }

}
