/*
 * Draws a rectangular chart of sweep results. The primary sweep parameter runs across the x axis
 * on a linear or log scale, and the y axis shows SWR, power in dBW, reflection magnitude or
 * transfer magnitude, each on its own vertical axis. layOut places the inner Pallette and the
 * visible axes in a grid, and Pallette.paintResizable does the drawing: grid, traces, imports,
 * labels, crosshair, then picking the trace point nearest the mouse and filling the report sheets.
 * Each trace pairs a FetchPath, which picks a component's VI list, with an Xform, which maps a VI
 * to pixel y and sets the stroke. The shared g2 is assigned at the start of each Pallette paint,
 * so all drawing helpers work only inside that pass. toString and fromXMLLike save and restore
 * axis zoom and offset, mode, lin/log and crosshair position.
 */
package jalnobex;

import components.ComponentBase;

import graphics.NewVerticalAxis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import parameters.Fitters;
import parameters.SCSimpleParam;
import parameters.SmithButton;
import parameters.SmithLabel;

import misaNex.VI;

import utilities.MouseEventHolder;
import utilities.PolyLine;
import utilities.ReportSheet;
import utilities.Resizable;
import utilities.XMLLike;
import utilities.XY;

public class TheSquareChart extends Resizable {
	/**
	 * Graphics of the current Pallette paint. light, the Xform setStroke methods and every draw
	 * helper read it, so they need a paint to have run first.
	 */
	Graphics2D g2 = null;
	/**
	 * Last stroke built by the paint code or setStrokeDashed; draw() reapplies it.
	 */
	BasicStroke pen;
	Font aFont = new Font("Dialog", Font.PLAIN, 12);
	int palletteWidth, palletteHeight, palletteLeft, palletteRight;
	/**
	 * Crosshair position as fractions of the pallette width and height. trackMouse clamps them
	 * below 1, and toString/fromXMLLike persist them.
	 */
	double mouseFractionX = 0.50;
	double mouseFractionY = 0.50;
	/**
	 * Set by prepareForPrint. While it is true, the crosshair is drawn only if a params report tag
	 * is still held.
	 */
	public boolean amPrinting;
	/**
	 * Holds "lin" or "log". amUsingLogs treats any value other than "lin" as a log horizontal
	 * scale.
	 */
	SmithButton linearAxisButton = new SmithButton("lin");
	SmithLabel showingLabel = new SmithLabel("showing", SwingConstants.CENTER);
	/**
	 * "SWR" selects the SWR and power menus and traces. Its other option, "Sprm", selects the four
	 * S-parameter menus.
	 */
	SmithButton modeButton = new SmithButton("SWR");
	Resizable chartBackground = new Resizable("Square chart background");
	/**
	 * One vertical axis per trace kind. Each is visible only while its trace kind is shown, and it
	 * then gets a column labelWidth wide in layOut. The Xforms map values to y through their yOf.
	 */
	NewVerticalAxis gammaAxis = new NewVerticalAxis(" \u0393 ", 10, 2, false, 0d, 1d, 10d);
	NewVerticalAxis xferAxis = new NewVerticalAxis(" V ", 10, 4, true, 10d, 9e-3, 10d);
	NewVerticalAxis swrAxis = new NewVerticalAxis("SWR", 10, 2, false, 1d, 9e-3, 10d);
	NewVerticalAxis pgAxis = new NewVerticalAxis("dBW", 10, 4, true, 20d, 45e-3 / 10, 10d);
	/**
	 * drawVAxis splits the pallette height into this many bands. With a height of 500, vPitch is
	 * 50 and lines fall at 50 through 450.
	 */
	double numVLabels = 10;
	/**
	 * Width, in columns of the 12-column plot grid, given to each visible vertical axis.
	 */
	double labelWidth = 0.75;
	double vPitch = 10;
	/**
	 * Menus that choose which circuit components get each kind of trace. Every selection change
	 * fires layOutAction, because column widths depend on what is shown.
	 */
	PlotSelectionMenu newswrPlotMenu = new PlotSelectionMenu("SWR:", "showInSWR");
	PlotSelectionMenu newpGainPlotMenu = new PlotSelectionMenu("Pwr:", "showInPGain");
	PlotSelectionMenu s11PlotMenu = new PlotSelectionMenu("\u0393\u2192:", "S11");
	PlotSelectionMenu s21PlotMenu = new PlotSelectionMenu("T\u2192", "S21");
	PlotSelectionMenu s12PlotMenu = new PlotSelectionMenu("\u2190T", "S12");
	PlotSelectionMenu s22PlotMenu = new PlotSelectionMenu("\u2190\u0393:", "S22");
	SmithLabel selectSomething = new SmithLabel("SELECT ITEM FOR PLOT", SwingConstants.CENTER);
	SmithLabel tooFewPoints = new SmithLabel("Too Few Horizontal Points", SwingConstants.CENTER);
	/**
	 * swrReportSheet holds the SWR, transfer or power readout of the picked point.
	 * paramsReportSheet holds the sweep parameter values at that point.
	 */
	ReportSheet swrReportSheet = new ReportSheet("SquareChart swrReport", 4);
	ReportSheet paramsReportSheet = new ReportSheet("SquareChart paramsReport", 4);
	/**
	 * Repaints the whole chart when any axis reports a change, such as a new zoom or offset.
	 */
	ChangeListener listenForAxisChange = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			GBL.paintThis(GBL.theSquareChart);
		}
	};

	/**
	 * Blends one 0–255 colour channel: alpha 255 gives the foreground and 0 gives the background.
	 * For example, foreground 0, background 255 and alpha 20 give 255 × (1 − 20/255) = 235. The
	 * result is clamped to 0–255.
	 */
	public int wash(int foreground, int background, int alpha) {
		double r = alpha / 255.0d;
		int rval = (int) (foreground * r + background * (1 - r));
		if (rval > 255)
			rval = 255;
		if (rval < 0)
			rval = 0;
		return rval;
	}

	/**
	 * Washes each channel of basic toward g2's background, so it needs g2 to be set.
	 */
	public Color light(Color basic, int alpha) {
		Color bg = g2.getBackground();
		Color rval = new Color(wash(basic.getRed(), bg.getRed(), alpha),
				wash(basic.getGreen(), bg.getGreen(), alpha),
				wash(basic.getBlue(), bg.getBlue(), alpha));
		return rval;
	}

	/**
	 * Chooses which of a component's VI lists is plotted, so one painting routine serves every
	 * trace kind.
	 */
	interface FetchPath {
		public ArrayList<VI> fetch(ComponentBase item);
	}

	/**
	 * The plot rectangle. As an inner class it shares g2, pen, the axes, the menus and the
	 * closest-point trackers with the chart.
	 */
	class Pallette extends Resizable {

		public Pallette(String name) {
			super(name);
		}

		/**
		 * Draws numVLabels − 1 faint horizontal grid lines and updates vPitch as a side effect.
		 */
		public void drawVAxis() {
			vPitch = thePallette.getHeight() / numVLabels;
			g2.setPaint(light(Color.blue, 20));
			for (double tmp = 1; tmp < numVLabels; tmp++) {
				g2.setStroke(new BasicStroke(1));
				int y = (int) Math.round(vPitch * tmp);
				g2.drawLine(0, y, getWidth() - 1, y);
			}
		}

		/**
		 * Fills the pallette white and draws vertical grid lines: nine at each tenth of the width
		 * in linear mode, or the log ticks. paintResizable calls it first because the fill covers
		 * everything beneath it.
		 */
		public void drawHAxis() {
			pen = new BasicStroke(1);
			g2.setStroke(pen);
			g2.setPaint(Color.WHITE);
			int width = getWidth() - 1;
			// draw the back
			g2.fillRect(0, 0, width, getHeight() - 1);
			// draw the grid
			g2.setColor(light(Color.BLUE, 40));
			g2.setStroke(new BasicStroke(1));
			if (!amUsingLogs()) {
				for (double i = 1; i < 10; i++) {
					int x = (int) Math.round(getWidth() * i / 10.0);
					g2.drawLine(x, 0, x, getHeight());
				}
			} else
				drawLogScale();
		}

		/**
		 * Tries every value part × 10^decade for decades −30 to 30 and parts 1 to 9, and draws a
		 * line for each value inside the sweep range. Sweeping from 1 to 100 on a width of 400
		 * gives logRange 2, so 10 lands at x 200. Each decade start (part 1) is drawn two pixels
		 * wide.
		 */
		public void drawLogScale() {
			double from = GBL.theScatterGun.getPrimeSweepParamFrom();
			double to = GBL.theScatterGun.getPrimeSweepParamTo();
			int height = getHeight();
			int width = getWidth();
			for (double decade = -30; decade <= 30; decade++) {
				for (double part = 1; part < 10; part++) {
					double val = SCMath.xToTheY(10, decade) * part;
					double logRange = Math.abs(Math.log10(to) - Math.log10(from));
					int x;

					if (from <= val && val <= to) {
						double toRight = Math.log10(val) - Math.log10(from);
						double frac = toRight / logRange;
						x = (int) Math.round(frac * width);
					} else if (to <= val && val <= from) {
						double toLeft = Math.log10(val) - Math.log10(to);
						double frac = toLeft / logRange;
						x = getWidth() - (int) Math.round(frac * width);
					} else
						continue;
					g2.drawLine(x, 0, x, height);
					if (part == 1)
						g2.drawLine(x + 1, 0, x + 1, height);
				}
			}
		}

		/**
		 * Each setter changes an axis's visibility only when it differs from what its trace kind
		 * now needs.
		 */
		public void setAxisVisibilities() {
			setXferVisibility();
			setPGVisibility();
			setSWRVisibility();
			setGammaVisibility();
		}

		public void setXferVisibility() {
			boolean next = showingTransmission();
			if (xferAxis.isVisible() == next)
				return;
			xferAxis.setVisible(next);
		}

		public void setPGVisibility() {
			boolean next = showingPGain();
			if (pgAxis.isVisible() == next)
				return;
			pgAxis.setVisible(next);
		}

		public void setSWRVisibility() {
			boolean next = showingSWR();
			if (swrAxis.isVisible() == next)
				return;
			swrAxis.setVisible(next);
		}

		public void setGammaVisibility() {
			boolean next = showingGamma();
			if (gammaAxis.isVisible() == next)
				return;
			gammaAxis.setVisible(next);
		}

		/**
		 * Draws the magnitude traces of the components chosen in menu. When the showAngle
		 * preference is on, it draws a second, dotted phase trace. That happens only for
		 * reflectionXform and xferXform, which are matched by identity.
		 */
		public void paintNDComplex(ArrayList<SCSimpleParam> params,
				PlotSelectionMenu menu, Xform xform, FetchPath fetchPath,
				XY closest) {
			ArrayList<ComponentBase> items = menu
					.getPlotItems(GBL.theCircuitMenu.getItems());
			paintND(params, items, xform, fetchPath, closest);
			if (!GBL.thePreferencesMenu.showAngle())
				return;
			if (xform == reflectionXform)
				paintND(params, items, gammaAngleXForm, fetchPath, closest);
			if (xform == xferXform)
				paintND(params, items, xferAngleXForm, fetchPath, closest);
		}

		/**
		 * S22 reads each component's viOutToRight list and S11 its viInFromRight list, both drawn
		 * as reflection magnitude.
		 */
		public void paintReflections(ArrayList<SCSimpleParam> params,
				XY closest) {
			paintNDComplex(params, s22PlotMenu, reflectionXform,
					viOutToRight, closest);
			paintNDComplex(params, s11PlotMenu, reflectionXform,
					viInFromRight, closest);
		}

		/**
		 * Transfer traces read the scaled lists: S12 uses viOutToRightScaled and S21 uses
		 * viInFromRightScaled.
		 */
		public void paintTransfers(ArrayList<SCSimpleParam> params, XY closest) {
			paintNDComplex(params, s12PlotMenu, xferXform,
					viOutToRightScaled, closest);
			paintNDComplex(params, s21PlotMenu, xferXform,
					viInFromRightScaled, closest);
		}

		/**
		 * Picks the drawing style by the number of active sweep parameters. None draws nothing,
		 * one draws a polyline, two draws a family of curves with spread bars, and three or more
		 * draws a scatter of circles.
		 */
		public void paintND(ArrayList<SCSimpleParam> params,
				ArrayList<ComponentBase> items, Xform xform,
				FetchPath fetchPath, XY closestLog) {
			if (params.size() == 0)
				return;
			if (params.size() == 1)
				paint1D(params, items, xform, fetchPath, closestLog);
			else if (params.size() == 2)
				paint2D(params, items, xform, fetchPath, closestLog);
			else
				paint3D(params, items, xform, fetchPath, closestLog);
		}

		/**
		 * One polyline per component. Point i sits at the x of the i-th primary sweep value, and
		 * empty paths are skipped.
		 */
		public void paint1D(ArrayList<SCSimpleParam> params,
				ArrayList<ComponentBase> items, Xform xform,
				FetchPath fetchPath, XY closestLog) {
			if (GBL.theCircuitMenu == null)
				return;
			for (ComponentBase item : items) {
				ArrayList<VI> path = fetchPath.fetch(item);
				xform.setStroke(item);
				if (path.size() > 0)
					drawCurve(path, xform, closestLog);
			}
		}

		/**
		 * Sets each component's stroke, then hands its path to paint2Dworker.
		 */
		public void paint2D(ArrayList<SCSimpleParam> params,
				ArrayList<ComponentBase> items, Xform xform,
				FetchPath fetchPath, XY closestLog) {
			for (ComponentBase item : items) {
				ArrayList<VI> path = fetchPath.fetch(item);
				xform.setStroke(item);
				paint2Dworker(params, path, xform, closestLog);
			}
		}

		/**
		 * Expects the path flattened with the second parameter varying fastest. With 5 × 3 points,
		 * A=2 and B=1 sit at index 2×3+1 = 7. Indices past the end are printed and skipped.
		 */
		public void paint2Dworker(ArrayList<SCSimpleParam> params,
				ArrayList<VI> path, Xform xform, XY closestLog) {
			if (GBL.theCircuitMenu == null)
				return;
			int numDataPointsA = params.get(0).sweepParam.getNumDataPoints();
			int numDataPointsB = params.get(1).sweepParam.getNumDataPoints();
			// iterate over the second sweep parameter, drawing a curve
			// along the first sweep parameter
			for (int offsetB = 0; offsetB < numDataPointsB; offsetB++) {
				ArrayList<VI> curve = new ArrayList<VI>();
				for (int offsetA = 0; offsetA < numDataPointsA; offsetA++) {
					int index = offsetA * numDataPointsB + offsetB;
					if (index >= path.size())
						System.out
								.println("SQUARECHART 2d problems OOR:"
										+ path.size() + " offsets:" + offsetA
										+ "," + offsetB + " to get" + index);
					else {
						VI tmpVI = path.get(index);
						curve.add(tmpVI);
					}
				}
				drawCurve(curve, xform, closestLog);
			}
			// iterate over the first sweep parameter, drawing a vertical
			// stroke spanning the values of the second sweep parameter
			for (int offsetA = 0; offsetA < numDataPointsA; offsetA++) {
				// At each first-parameter x, a vertical line joins the lowest and highest y across
				// the second parameter's values, showing how far the trace spreads there.
				double x = computeXofI(offsetA);
				int minY = Integer.MAX_VALUE;
				int maxY = Integer.MIN_VALUE;
				for (int offsetB = 0; offsetB < numDataPointsB; offsetB++) {
					int index = offsetA * numDataPointsB + offsetB;
					if (index >= path.size())
						System.out
								.println("SQUARECHART 2d problems OOR:"
										+ path.size() + " offsets:" + offsetA
										+ "," + offsetB + " to get" + index);
					else {
						VI tmpVI = path.get(index);
						int y = (int) xform.xform(tmpVI);
						minY = Math.min(minY, y);
						maxY = Math.max(maxY, y);
					}
				}
				g2.drawLine((int) x, minY, (int) x, maxY);
			}
		}

		public void paint3D(ArrayList<SCSimpleParam> params,
				ArrayList<ComponentBase> items, Xform xform,
				FetchPath fetchPath, XY closestLog) {
			for (ComponentBase item : items) {
				ArrayList<VI> path = fetchPath.fetch(item);
				xform.setStroke(item);
				paint3Dworker(params, path, xform, closestLog);
			}
		}

		public void paint3Dworker(ArrayList<SCSimpleParam> params,
				ArrayList<VI> path, Xform xform, XY closestLog) {
			if (GBL.theCircuitMenu == null)
				return;
			SCSimpleParam primaryParam = params.get(0);
			// Points are grouped into runs of stride, one run per primary sweep value. With 60
			// points and 10 primary values the stride is 6, and every point in a run is drawn at
			// the x of index base/stride. A path shorter than the primary values takes a stride
			// of 1, so base still advances.
			int stride = Math.max(1, path.size()
					/ primaryParam.sweepParam.getNumDataPoints());
			for (int base = 0; base < path.size(); base += stride) {
				for (int offset = 0; offset < stride; offset++) {
					int index = base + offset;
					double x = computeXofI(base / stride);
					// When the path length isn't a multiple of stride, the last run repeats the
					// final point. With 61 points and a stride of 6, indices 61–65 all read point
					// 60.
					if (index > path.size() - 1)
						index = path.size() - 1;
					VI tmpVI = path.get(index);
					double y = xform.xform(tmpVI);
					// Replaces the dashed stroke set by xform.setStroke, so scatter circles are
					// drawn solid, 2 pixels wide.
					g2.setStroke(new BasicStroke(2));
					g2.drawOval((int) Math.round(x - 2), (int) Math.round(y - 2),
							4, 4);
					closestLog.keepClosest((int) x, (int) y, tmpVI);
				}
			}
		}

		double lastReportedMouseFractionX = -1000;
		/**
		 * Starts as a fresh object that no real tag can be, so the first non-null tag always
		 * differs from it. Tags are compared by identity.
		 */
		Object lastParamsTagReported = new Complex(-10000, -10000);

		/**
		 * A null tag clears the sheet and resets the memory. Picking the same object again does
		 * nothing. Otherwise the sheet gets ChartControl's sweep value strings for the tag, with
		 * assign passed through.
		 */
		public void generateParamsReport(ArrayList<SCSimpleParam> params,
				boolean assign, Object tag) {
			if (tag == null) {
				lastParamsTagReported = null;
				paramsReportSheet.clear();
				return;
			}
			if (tag == lastParamsTagReported)
				return;
			lastParamsTagReported = tag;
			ArrayList<String> strings = ChartControl.getSweepParamValueStrings(
					params, assign, tag);
			paramsReportSheet.set(strings);
		}

		Object lastSWRTagReported = new Complex(-10000, -10000);

		/**
		 * Null clears the sheet. Only VI tags produce a report, built from the impedance given by
		 * getZ, and it is rebuilt only when a different object is picked.
		 */
		public void generateSWRReport(Object tag) {
			if (tag == null) {
				lastSWRTagReported = null;
				swrReportSheet.clear();
				return;
			}
			if (!(tag instanceof VI))
				return;
			VI val = (VI) tag;
			if (tag == lastSWRTagReported)
				return;
			lastSWRTagReported = tag;
			ArrayList<String> swrStrings = ChartControl
					.getSWRReportStrings(val.getZ());
			swrReportSheet.set(swrStrings);
		}

		Object lastXferTagReported = new Complex(-10000, -10000);

		/**
		 * Writes one line, "T = " followed by the magnitude and angle of v, into the same sheet
		 * the SWR report uses, after clearing it. Non-VI tags are ignored.
		 */
		public void generateXferReport(Object tag) {
			if (!(tag instanceof VI))
				return;
			VI tmpVI = (VI) tag;
			if (tag == lastXferTagReported)
				return;
			lastXferTagReported = tag;
			swrReportSheet.clear();
			String xferReportString = "T = "
					+ SCMath.complexToMagAngle(tmpVI.v);
			ArrayList<String> xrs = new ArrayList<String>();
			xrs.add(xferReportString);
			swrReportSheet.set(xrs);
		}

		Object lastPGTagReported = new Complex(-10000, -10000);

		/**
		 * Converts the power from v and getZ to decibels, so 0.5 W shows as about −3.01 dBW. The
		 * report shares swrReportSheet and is skipped when the same tag repeats.
		 */
		public void generatePGReport(Object tag) {
			if (!(tag instanceof VI))
				return;
			VI tmpVI = (VI) tag;
			double tmp = SCMath.power(tmpVI.v, tmpVI.getZ());
			double pwr = 10.0 * Math.log10(tmp);
			if (tag == lastPGTagReported)
				return;
			lastPGTagReported = tag;
			swrReportSheet.clear();
			String valStr = SCMath.doubleToEng(pwr, 5, "squareChart report");
			String pwrReportString = "Pwr:" + valStr + "dBW";
			ArrayList<String> prs = new ArrayList<String>();
			prs.add(pwrReportString);
			swrReportSheet.set(prs);
		}

		/**
		 * Fills the params sheet with ChartControl's import sweep strings for the tag, with no
		 * repeat check.
		 */
		public void generateImportParams(boolean assign, Object tag) {
			ArrayList<String> strings = ChartControl.getImportSweepParamStrings(
					tag, assign);
			paramsReportSheet.set(strings);
		}

		/**
		 * Shows the warning when there are no active sweep parameters or the primary sweep has
		 * fewer than 5 points. It repaints only when the visibility flips.
		 */
		public void updateTooFewPoints(boolean noParams) {
			boolean tooFew = noParams;
			int num = GBL.theScatterGun.getPrimeSweepNumPoints();
			if (num < 5)
				tooFew = true;
			if (tooFew == tooFewPoints.isVisible())
				return;
			tooFewPoints.setVisible(tooFew);
			GBL.paintThis(tooFewPoints);
		}

		/**
		 * Does nothing while GBL.loading. The order matters: background and grid, border, traces,
		 * imports, labels, crosshair, then picking. The pick uses the trackers filled while the
		 * traces were drawn.
		 */
		@Override
		public void paintResizable(Graphics g) {
			if (GBL.loading)
				return;
			g2 = (Graphics2D) g;
			g2.setColor(Color.BLACK);
			pen = new BasicStroke(1);
			g2.setStroke(pen);
			drawHAxis();
			setAxisVisibilities();
			drawVAxis();
			g2.setPaint(Color.BLACK);
			pen = new BasicStroke(1);
			g2.setStroke(pen);
			g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

			ArrayList<SCSimpleParam> params = GBL.theScatterGun.getActiveSweepParams();
			updateTooFewPoints(params.size() == 0);

			// Trackers are rebuilt on each paint, seeded with the last mouse point, so keepClosest
			// measures each drawn point against the mouse.
			closestPG = new XY(lastMouseXY);
			closestImport = new XY(lastMouseXY);
			closestXfer = new XY(lastMouseXY);
			closestSWR = new XY(lastMouseXY);
			// Counts only SWR, power and visible import traces; S-parameter menus are not
			// included.
			int traceCount = newswrPlotMenu.getActiveCount()
					+ newpGainPlotMenu.getActiveCount()
					+ getVisibleImportCount();
			// this is where constraining kicks in
			if (params.size() == 1 && traceCount == 1) {
				closestImport.setIgnore(XY.IGNOREY);
				closestSWR.setIgnore(XY.IGNOREY);
				closestPG.setIgnore(XY.IGNOREY);
				closestXfer.setIgnore(XY.IGNOREY);
			}
			
			if (showingSWR()) {
				// Operating-point markers go down before the SWR curves, so the curves are drawn
				// over them.
				drawSingleFreqFinalValue();
				paintND(params, getSWRPlotItems(),
						swrXform, viOutToRight, closestSWR);
			}
			if (showingPGain())
				paintND(params, getPGainPlotItems(),
						pwrXform, powerLostPath, closestPG);
			// In S-parameter mode, reflection points feed closestSWR, so a picked reflection point
			// yields the SWR-style report.
			if(showingGamma() || showingTransmission() ) {
				paintReflections(params, closestSWR);
				paintTransfers(params, closestXfer);
			}
			if (!showingSWR()) {
				if (!GBL.theChartControl.showingRound())
					GBL.theImports.setVisible(false);
			} else
				drawImports(closestImport);

			// When the round chart is showing, painting stops after the traces, so labels,
			// crosshair and picking are skipped.
			if (GBL.theChartControl.showingRound())
				return;
			leftLabel.setValue(SCMath.doubleToEng(
							GBL.theScatterGun.getPrimeSweepParamFrom(), 6,
							"SquareChart")
							+ GBL.theScatterGun.getPrimeUnits());
			rightLabel.setValue(SCMath.doubleToEng(
							GBL.theScatterGun.getPrimeSweepParamTo(), 6,
							"SquareChart")
							+ GBL.theScatterGun.getPrimeUnits());
			hAxisLabel.setValue(GBL.theScatterGun.getPrimeSweepName());
			if (!amPrinting || lastParamsTagReported != null) {
				// draw the cross hair
				int size = getHeight() / 50;
				int atX = (int) (mouseFractionX * thePallette.getWidth());
				int atY = (int) (mouseFractionY * thePallette.getHeight());
				g2.setStroke(new BasicStroke(1));
				g2.setColor(light(Color.BLACK, 20));
				g2.drawLine(0, atY, getWidth(), atY);
				g2.drawLine(atX, 0, atX, getHeight());
				// draw a small cross hair
				g2.setStroke(new BasicStroke(1));
				g2.setColor(Color.black);
				g2.drawLine(atX - size, atY, atX + size, atY);
				g2.drawLine(atX, atY - size, atX, atY + size);
			}
			// A pick assigns sweep values only with the snap-tune preference on and mouse button 3
			// down.
			boolean assign = GBL.thePreferencesMenu.snapTuneP()
					&& lastME.btn3P();
			// The nearest of the four tracked points, or null if none is within 20 pixels.
			XY closest = XY.pickClosestNoMoreThan(20, closestSWR, closestImport,
					closestPG,closestXfer );
			// highlight the closest, if it isn't too far
			if (closest == null)
				ChartControl.setHighlightedComponent(null);
			else if (lastME.pressedP() || lastME.draggedP()) {
				ChartControl.setHighlightedComponent(closest.getTag());
				lastME.consume();
			}
			if (closest == null) {
				generateSWRReport(null);
				generateParamsReport(params, false, null);
				return;
			}
			// Snaps the crosshair onto the picked point, then sends the report to the generator
			// that matches the winning tracker, matched by identity.
			if ((lastME.btn1P() || lastME.btn3P()) && closest.closestD < 20) {
				trackMouse(closest.getClosestPoint());
				g2.setColor(ChartControl.getColorForTag(closest.getTag()));
				generateParamsReport(params, assign, closest.getTag());
				if (closest == closestSWR)
					generateSWRReport(closestSWR.getTag());
				if (closest == closestImport)
					generateSWRReport(closestImport.getTag());
				if (closest == closestPG)
					generatePGReport(closestPG.getTag());
				if (closest == closestXfer)
					generateXferReport(closestXfer.getTag());
			}
		}
	}

	/**
	 * Counts visible imports, but only for frequency sweeps with an imports list; otherwise it
	 * returns 0.
	 */
	public int getVisibleImportCount() {
		int rval = 0;
		if (!GBL.theScatterGun.isFrequencySweep())
			return rval;
		if (GBL.theImports == null)
			return rval;
		for (ChartImports.Import imp : GBL.theImports.imports)
			if (imp.isVisible())
				rval++;
		return rval;
	}

	/**
	 * Imports are plotted only against a frequency sweep. The imports panel is shown or hidden to
	 * match, unless the round chart owns it. Each visible import is drawn dashed in its own
	 * colour.
	 */
	public void drawImports(XY closestLog) {
		if (!GBL.theScatterGun.isFrequencySweep()) {
			if (!GBL.theChartControl.showingRound())
				GBL.theImports.setVisible(false);
			return;
		}
		if (!GBL.theChartControl.showingRound())
			GBL.theImports.setVisible(true);
		setStrokeDashed(6, 2, 2);
		if (GBL.theImports == null)
			return;
		for (ChartImports.Import imp : GBL.theImports.imports) {
			if (imp.isVisible()) {
				g2.setColor(imp.getColor());
				drawImpedancesOnSWR(imp.impedances, closestLog);
			}
		}

	}

	Pallette thePallette = new Pallette("ThePallette");
	int width, height;

	SmithLabel leftLabel = new SmithLabel("XXXX", SwingConstants.LEFT);
	SmithLabel hAxisLabel = new SmithLabel("hAxisLabel", SwingConstants.CENTER);
	SmithLabel rightLabel = new SmithLabel("XXXX", SwingConstants.RIGHT);

	/**
	 * The bottom strip is width/7 tall and is split into a 32 × 4 grid: two 7-column report sheets
	 * on the right, buttons in columns 5–6, and plot menus in an 11-column band from column 7.
	 * Above it, a 12 × 120 grid holds the pallette, with the power and transfer axes to its left
	 * and the gamma and SWR axes to its right. Only visible axes get width, so with only SWR shown
	 * the pallette spans 11.25 columns.
	 */
	@Override
	public void layOut() {
		width = getWidth();
		height = getHeight();
		aFont = new Font("Dialog", Font.PLAIN, getHeight() / 30);
		int smallChartSize = width / 7;
		// lay out the bottom area
		Rectangle mArea = new Rectangle(0, getHeight() - smallChartSize,
				getWidth(), smallChartSize);
		Dimension mGrid = new Dimension(32, 4);
		int rptWidth = 7;
		
		Fitters.placeAtInGrid(swrReportSheet, mGrid.width - rptWidth, 0, mGrid,
				mArea, rptWidth, mGrid.height);
		Fitters.placeAtInGrid(paramsReportSheet, mGrid.width - 2 * rptWidth, 0,
				mGrid, mArea, rptWidth, mGrid.height);
		selectSomething.setSize(getWidth(), height / 18);
		selectSomething.setLocation(0, 0 * height / 18);
		selectSomething.setVisible(!showingSWR() && !showingPGain()
				&& !showingGamma() && !showingTransmission());
		GBL.paintThis(selectSomething);
		tooFewPoints.setSize(getWidth(), height / 18);
		tooFewPoints.setLocation(0, 2 * height / 18);
		GBL.paintThis(tooFewPoints);

		Fitters.placeAtInGrid(linearAxisButton, rptWidth - 2, 0, mGrid, mArea, 2, 1);
		Fitters.placeAtInGrid(showingLabel, rptWidth - 2, mGrid.height - 2, mGrid,
				mArea, 2, 1);
		Fitters.placeAtInGrid(modeButton, rptWidth - 2, mGrid.height - 1, mGrid, mArea,
				2, 1);
		// Leaves room above the bottom strip for the horizontal axis labels, which sit in rows
		// 120–126, just past the plot rows.
		Rectangle pArea = new Rectangle(0, 0, getWidth(), getHeight()
				- smallChartSize - 2 * getHeight() / 40);
		Dimension npGrid = new Dimension(12, 120);
		double showSWR = showingSWR() ? labelWidth : 0.0;
		double showPG = showingPGain() ? labelWidth : 0.0;
		double showXfer = showingTransmission() ? labelWidth : 0.0;
		double showGamma = showingGamma() ? labelWidth : 0.0;
		Fitters.placeAtInGrid(thePallette, showPG + showXfer, 0, npGrid, pArea,
				npGrid.width - showSWR - showPG - showGamma - showXfer,
				npGrid.height);
		Fitters.placeAtInGrid(swrAxis, npGrid.width - showSWR, 0, npGrid, pArea,
				showSWR, npGrid.height);
		Fitters.placeAtInGrid(pgAxis, 0, 0, npGrid, pArea, showPG, npGrid.height);
		Fitters.placeAtInGrid(xferAxis, showPG, 0, npGrid, pArea, showXfer,
				npGrid.height);
		Fitters.placeAtInGrid(gammaAxis, npGrid.width - showSWR - showGamma, 0,
				npGrid, pArea, showGamma, npGrid.height);

		Fitters.placeAtInGrid(leftLabel, showXfer + showPG, npGrid.height, npGrid,
				pArea, 2, 6);
		Fitters.placeAtInGrid(rightLabel, npGrid.width - 2 - showSWR - showGamma,
				npGrid.height, npGrid, pArea, 2, 6);
		// Centres the 2-column label over the pallette. With only SWR shown, x = 6 − 1 − 0.375 =
		// 4.625, so its centre is 5.625, the middle of 0–11.25.
		Fitters.placeAtInGrid(hAxisLabel, npGrid.width / 2 - 1 + showXfer / 2.0
				+ showPG / 2.0 - showSWR / 2.0 - showGamma / 2.0, npGrid.height,
				npGrid, pArea, 2, 6);
		// Spans the plot and label rows. It is visible only while printing.
		Fitters.placeAtInGrid(chartBackground, 0, 0, npGrid, pArea, npGrid.width,
				npGrid.height + 6);

		// In SWR mode the SWR and power menus show; otherwise the four S-parameter menus show.
		// Each pair shares rows 2 and 3 of the bottom grid.
		newpGainPlotMenu.setVisible(swrMode());
		newswrPlotMenu.setVisible(swrMode());

		s11PlotMenu.setVisible(!swrMode());
		s21PlotMenu.setVisible(!swrMode());
		s12PlotMenu.setVisible(!swrMode());
		s22PlotMenu.setVisible(!swrMode());
		Fitters.placeAtInGrid(newpGainPlotMenu, rptWidth, 2, mGrid, mArea, mGrid.width-3*rptWidth, 1);
		Fitters.placeAtInGrid(newswrPlotMenu, rptWidth, 3, mGrid, mArea, mGrid.width-3*rptWidth, 1);
		
		Fitters.placeAtInGrid(s11PlotMenu, rptWidth, 0, mGrid, mArea, mGrid.width-3*rptWidth, 1);
		Fitters.placeAtInGrid(s21PlotMenu, rptWidth, 1, mGrid, mArea, mGrid.width-3*rptWidth, 1);
		Fitters.placeAtInGrid(s22PlotMenu, rptWidth, 2, mGrid, mArea, mGrid.width-3*rptWidth, 1);
		Fitters.placeAtInGrid(s12PlotMenu, rptWidth, 3, mGrid, mArea, mGrid.width-3*rptWidth, 1);

		GBL.paintThis(this);
	}

	public boolean amUsingLogs() {
		return !linearAxisButton.getValue().equals("lin");
	}

	/**
	 * Toggles the horizontal scale between "lin" and "log" and repaints; no relayout is needed
	 * because the axis columns don't change.
	 */
	class PlotLinearButtonAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (amUsingLogs())
				linearAxisButton.setValue("lin");
			else
				linearAxisButton.setValue("log");
			GBL.paintThis(GBL.theSquareChart);
		}
	}

	/**
	 * Maps a VI to a pixel y within the pallette, and sets the paint and stroke for a component's
	 * trace.
	 */
	interface Xform {
		int xform(VI vi);

		void setStroke(ComponentBase cb);
	}

	public boolean swrMode() {
		return modeButton.getValue().equals("SWR");
	}

	/**
	 * Advances a SmithButton source to its next option, then relays out, because the mode decides
	 * which menus and axes take space.
	 */
	ActionListener modeButtonPushed = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof SmithButton) {
				SmithButton btn = (SmithButton) e.getSource();
				String nextValue = btn.getNextOption();
				btn.setValue(nextValue);
			}
			layOut();
			GBL.paintThis(GBL.theSquareChart);
		}
	};

	/**
	 * Negative w pads on the right, positive w on the left. pad("ab", −5) gives "ab   " and
	 * pad("ab", 5) gives "   ab". Strings already w long come back unchanged.
	 */
	String pad(String s, int w) {
		boolean left = w < 0;
		w = Math.abs(w);
		// case already wide enough
		if (s.length() >= w)
			return s;
		// case not wide enough
		int num = w - s.length();
		String padding = "          ".substring(0, num);
		if (left) // left justified
			return s + padding;
		else
			return padding + s;

	}

	/**
	 * Adds every child, ties each axis's changes to a full repaint, sets up the mode options and
	 * sends menu changes to layOutAction. The final layOut sizes everything.
	 */
	public TheSquareChart() {
		super("SquareChart");
		add(selectSomething);
		add(tooFewPoints);
		selectSomething.setVisible(false);
		add(linearAxisButton);

		linearAxisButton.setF(false);
		linearAxisButton.addActionListener(new PlotLinearButtonAction());
		new MouseEventHolder(gammaAxis, gammaAxis);
		gammaAxis.addChangeListener(listenForAxisChange);
		new MouseEventHolder(xferAxis, xferAxis);
		xferAxis.addChangeListener(listenForAxisChange);
		new MouseEventHolder(swrAxis, swrAxis);
		swrAxis.addChangeListener(listenForAxisChange);
		new MouseEventHolder(pgAxis, pgAxis);
		pgAxis.addChangeListener(listenForAxisChange);
		add(showingLabel);
		add(modeButton);
		modeButton.setF(false);
		modeButton.addOption("SWR", "Sprm");
		modeButton.addActionListener(modeButtonPushed);
		add(paramsReportSheet);
		add(swrReportSheet);
		add(leftLabel);
		add(rightLabel);
		add(hAxisLabel);
		// Added after the axis labels so it is painted before them, as its paint sets their values.
		add(thePallette);
		add(newswrPlotMenu);
		add(s11PlotMenu);
		add(s21PlotMenu);
		add(s12PlotMenu);
		add(s22PlotMenu);
		
		add(newpGainPlotMenu);
		add(pgAxis);
		add(swrAxis);
		add(xferAxis);
		add(gammaAxis);
		add(chartBackground);
		// Fills its whole bounds and stays hidden until prepareForPrint shows it.
		chartBackground.setFillBoundingBox(true);

		chartBackground.setVisible(false);
		newswrPlotMenu.setActionListener(layOutAction);
		newpGainPlotMenu.setActionListener(layOutAction);
		s11PlotMenu.setActionListener(layOutAction);
		s21PlotMenu.setActionListener(layOutAction);
		s12PlotMenu.setActionListener(layOutAction);
		s22PlotMenu.setActionListener(layOutAction);
		layOut();
	}

	ActionListener layOutAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			layOut();
			GBL.paintThis(GBL.theSquareChart);
		}
	};

	public void draw() {
		// Paints in a darker shade of the foreground and reapplies the last pen.
		g2.setPaint(getForeground().darker());
		g2.setStroke(pen);
	}

	public void draw(Paint color) {
		g2.setPaint(color);
	}

	/**
	 * Shared by drawCurve and drawImpedancesOnSWR, each of which clears it before adding points.
	 */
	PolyLine polyLine = new PolyLine(100);
	/**
	 * Plots |Γ| of the point's impedance on gammaAxis. Because the off length is 0,
	 * setStrokeDashed gives a solid 2-pixel line.
	 */
	Xform reflectionXform = new Xform() {
		@Override
		public int xform(VI vi) {
			Complex gamma = SCMath.gamma(vi.getZ());
			double mag = gamma.magnitude();
			double y;
			y = gammaAxis.yOf(mag);
			return (int) Math.round(y);
		}

		@Override
		public void setStroke(ComponentBase cb) {
			g2.setPaint(cb.getTagColor());
			setStrokeDashed(8, 0, 2);
		}
	};

	/**
	 * Each FetchPath returns the named list field of the component it is given.
	 */
	FetchPath viInFromRightScaled = new FetchPath() {

		@Override
		public ArrayList<VI> fetch(ComponentBase cb) {
			return cb.viInFromRightScaledSweep;
		}
	};

	FetchPath viInFromRight = new FetchPath() {

		@Override
		public ArrayList<VI> fetch(ComponentBase cb) {
			return cb.viInFromRightSweep;
		}
	};

	FetchPath viOutToRightScaled = new FetchPath() {

		@Override
		public ArrayList<VI> fetch(ComponentBase cb) {
			return cb.viOutToRightScaledSweep;
		}
	};

	FetchPath viOutToRight = new FetchPath() {

		@Override
		public ArrayList<VI> fetch(ComponentBase cb) {
			return cb.viOutToRightSweep;
		}
	};

	FetchPath powerLostPath = new FetchPath() {

		@Override
		public ArrayList<VI> fetch(ComponentBase cb) {
			return cb.powerLostSweep;
		}
	};

	FetchPath itemPathTaken = new FetchPath() {

		@Override
		public ArrayList<VI> fetch(ComponentBase cb) {
			return cb.itemPathTaken;
		}

	};

	/**
	 * Maps Γ's angle linearly onto the full pallette height, ignoring gammaAxis: +π at the top, 0
	 * in the middle and −π at the bottom. With a height of 400, π/2 gives y = 100. A near-zero
	 * magnitude has no meaningful angle, so it is placed mid-height. The result is clamped to 1
	 * through height−2 so it stays inside the border.
	 */
	Xform gammaAngleXForm = new Xform() {
		@Override
		public int xform(VI vi) {
			Complex z = vi.getZ();
			Complex gamma = SCMath.gamma(z);
			double arg = gamma.arg();
			double angle = arg / Math.PI;
			if (gamma.magnitude() < 1.0e-12)
				angle = 0.0;
			double height = thePallette.getHeight();
			double y = height / 2 * (1 - angle);
			if (y <= 1)
				y = 1;
			if (y >= (height - 1))
				y = height - 2;
			return (int) Math.round(y);
		}

		@Override
		public void setStroke(ComponentBase cb) {
			g2.setPaint(cb.getTagColor());
			setStrokeDashed(2, 8, 2);

		}
	};

	/**
	 * The same height mapping as the gamma angle, applied to the angle of v for transfer traces.
	 */
	Xform xferAngleXForm = new Xform() {
		@Override
		public int xform(VI vi) {
			double arg = vi.v.arg();
			double angle = arg / Math.PI;
			if (vi.v.magnitude() < 1.0e-12)
				angle = 0.0;
			double height = thePallette.getHeight();
			double y = height / 2 * (1 - angle);
			if (y <= 1)
				y = 1;
			if (y >= (height - 1))
				y = height - 2;
			return (int) Math.round(y);
		}

		@Override
		public void setStroke(ComponentBase cb) {
			g2.setPaint(cb.getTagColor());
			setStrokeDashed(2, 8, 2);
		}
	};

	/**
	 * Converts the point's Γ to SWR and places it on swrAxis, drawn as a solid 2-pixel line.
	 */
	Xform swrXform = new Xform() {
		@Override
		public int xform(VI vi) {
			double swr = SCMath.swrGivenGamma(SCMath.gamma(vi.getZ()));
			double y = swrAxis.yOf(swr);
			return (int) Math.round(y);
		}

		@Override
		public void setStroke(ComponentBase cb) {
			g2.setPaint(cb.getTagColor());
			setStrokeDashed(1000, 0, 2);
		}
	};

	/**
	 * Plots 10·log10 of the power from v and getZ on pgAxis, so 0.01 W lands at −20 dBW. Unlike
	 * the other Xforms, it truncates rather than rounds.
	 */
	Xform pwrXform = new Xform() {
		@Override
		public int xform(VI vi) {
			double tmp = SCMath.power(vi.v, vi.getZ());
			double pwr = 10.0 * Math.log10(tmp);
			double y = pgAxis.yOf(pwr);
			return (int) y;
		}

		@Override
		public void setStroke(ComponentBase cb) {
			g2.setPaint(cb.getTagColor());
			setStrokeDashed(6, 2, 2);
		}
	};

	/**
	 * Plots |v| on xferAxis.
	 */
	Xform xferXform = new Xform() {
		@Override
		public int xform(VI vi) {
			double y = xferAxis.yOf(vi.v.magnitude());
			return (int) Math.round(y);
		}

		@Override
		public void setStroke(ComponentBase cb) {
			g2.setPaint(cb.getTagColor());
			setStrokeDashed(6, 2, 2);
		}
	};

	/**
	 * Pixel x of the i-th primary sweep value.
	 */
	public double computeXofI(int i) {
		double val = GBL.theScatterGun.getPrimeSweptValue(i);
		return computeXofVal(val);
	}

	/**
	 * Inverse of computeXofVal for a screen fraction. From 1 to 100, frac 0.5 gives 10 on a log
	 * scale and 50.5 on a linear one.
	 */
	public double unComputeXofFrac(double frac) {
		double from = GBL.theScatterGun.getPrimeSweepParamFrom();
		double to = GBL.theScatterGun.getPrimeSweepParamTo();
		if (amUsingLogs()) {
			double logRange = Math.log10(to) - Math.log10(from);
			double tmp = frac * logRange + Math.log10(from);
			return SCMath.xToTheY(10, tmp);
		} else
			return (to - from) * frac + from;
	}

	/**
	 * Returns the rounded pixel, as a double, for a swept value. Linear from 10 to 20 on a width
	 * of 300, 15 maps to 150. The value from is always at 0, so descending sweeps work too, and
	 * values outside the range fall outside the pallette.
	 */
	public double computeXofVal(double val) {
		double from = GBL.theScatterGun.getPrimeSweepParamFrom();
		double to = GBL.theScatterGun.getPrimeSweepParamTo();
		double frac;// fraction across screen
		if (amUsingLogs()) {
			double logRange = Math.log10(to) - Math.log10(from);
			frac = (Math.log10(val) - Math.log10(from)) / logRange;
		} else
			frac = (val - from) / (to - from);
		return Math.round(thePallette.getWidth() * frac);
	}

	/**
	 * Uses each point's position in the list as its sweep index. A y of 0 is nudged to 1 so it
	 * isn't hidden under the border. Every point is offered to closestLog.
	 */
	public void drawCurve(ArrayList<VI> path, Xform xform, XY closestLog) {
		polyLine.clear();
		int i = 0;

		for (VI tmpVI : path) {
			double x = computeXofI(i);
			double y = xform.xform(tmpVI);
			if (y == 0)
				y += 1;
			i++;
			polyLine.add(x, y);
			closestLog.keepClosest(x, y, tmpVI);
		}
		polyLine.draw(g2);
	}

	/**
	 * Imported points are placed by their own swept values, not by index, so they need not match
	 * the sweep's point count. Each stored value is wrapped in a VI of Complex.ONE and its inverse
	 * so that swrXform can place it.
	 */
	public void drawImpedancesOnSWR(Impedances imps, XY closestLog) {
		if (imps == null)
			return;
		if (imps.getSize() == 0)
			return;
		polyLine.clear();
		ArrayList<VI> path = new ArrayList<VI>();
		for (Complex p : imps.getPath())
			path.add(new VI(Complex.ONE, p.inverse()));
		ArrayList<Double> sweptValues = imps.getSweptValues();
		for (int i = 0; i < path.size(); i++) {
			VI tmpVI = path.get(i);
			double megaHz = sweptValues.get(i).doubleValue();
			double x = computeXofVal(megaHz);
			double y = swrXform.xform(tmpVI);
			closestLog.keepClosest(x, y, tmpVI);
			polyLine.add(x, y);
		}
		polyLine.draw(g2);
	}

	/**
	 * Draws a 6-pixel circle at the operating frequency. The y comes from SWR, or from |Γ| when
	 * gamma traces are shown. This happens only for frequency sweeps.
	 */
	public void operatingAt(VI p) {
		if (!GBL.theScatterGun.isFrequencySweep())
			return;
		int y = swrXform.xform(p);
		if (showingGamma())
			y = reflectionXform.xform(p);
		int x = (int) Math.round(computeXofVal(GBL.getOperatingMHz()));
		g2.drawOval(x - 3, y - 3, 6, 6);
	}

	/**
	 * Marks the last point of each SWR item's itemPathTaken, in the item's colour. It stops at the
	 * first item whose list is null or empty.
	 */
	public void drawSingleFreqFinalValue() {
		if (GBL.theCircuitMenu == null)
			return;
		ArrayList<ComponentBase> items = getSWRPlotItems();
		for (ComponentBase item : items) {
			ArrayList<VI> itemPathTaken = item.itemPathTaken;
			if (itemPathTaken == null)
				return;
			if (itemPathTaken.size() == 0)
				return;
			VI lastPoint = itemPathTaken.get(itemPathTaken.size() - 1);

			g2.setPaint(item.getTagColor());
			g2.setStroke(new BasicStroke(2));
			operatingAt(lastPoint);

		}
	}

	/**
	 * An off length of 0 gives a solid line of the given width; otherwise it gives an on/off dash
	 * pattern. The stroke is kept in pen and applied to g2.
	 */
	public void setStrokeDashed(int on, int off, int width) {
		if (off == 0)
			pen = new BasicStroke(width);
		else// off not == 0
			pen = new BasicStroke(width, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_BEVEL, 0.0f, new float[] { on, off }, 0.0f);
		g2.setStroke(pen);
	}

	/**
	 * Set together by setSWR from a complex impedance and a ratio. They start at 50 + j0 and 1.
	 */
	public double swrRValue = 50.0;
	public double swrXValue = 0.0;
	public double swrSValue = 1.0;

	public void setSWR(Complex Zo, double swr) {
		swrSValue = swr;
		swrRValue = Zo.real();
		swrXValue = Zo.imag();
	}

	/**
	 * The latest mouse event, replaced by forwardMouseEvent. paintResizable reads its buttons and
	 * press/drag state and may consume it.
	 */
	MouseEventHolder lastME = new MouseEventHolder();

	/**
	 * A press or drag moves the crosshair to the event's position in pallette coordinates; any
	 * other event clears the highlight.
	 */
	@Override
	public void forwardMouseEvent(MouseEventHolder meh) {
		lastME = meh;
		if (!(meh.pressedP() || meh.draggedP()))
			ChartControl.setHighlightedComponent(null);
		else
			trackMouse(meh.getLocationInThis(thePallette));
	}

	/**
	 * Rebuilt in each paint. They start far off-screen until the first paint replaces them.
	 */
	public XY closestImport = new XY(-10000, -10000);
	public XY closestPG = new XY(-10000, -10000);
	public XY closestXfer = new XY(-10000, -10000);
	public XY closestSWR = new XY(-10000, -10000);
	public Point lastMouseXY = new XY(0, 0);

	/**
	 * Clamps the point into the pallette. With a width of 400, x 450 becomes 399 and the fraction
	 * becomes 0.9975. It repaints only when the point has moved.
	 */
	public void trackMouse(Point at) {
		int x = at.x;
		int y = at.y;
		if (x < 0)
			x = 0;
		if (x > thePallette.getWidth() - 1)
			x = thePallette.getWidth() - 1;
		if (y < 0)
			y = 0;
		if (y > thePallette.getHeight() - 1)
			y = thePallette.getHeight() - 1;
		mouseFractionY = (double) y / thePallette.getHeight();
		mouseFractionX = (double) x / thePallette.getWidth();
		Point newMouseXY = new Point(x, y);
		if (!newMouseXY.equals(lastMouseXY))
			GBL.paintThis(thePallette);
		lastMouseXY = newMouseXY;
	}

	Complex valueBeforePassover = null;
	int xBeforePassover = 0;

	/**
	 * Reads entities until the SQUARECHART end. Entities may come in any order, and unknown ones
	 * are discarded. It neither relays out nor repaints.
	 */
	public void fromXMLLike(XMLLike xmlLike) {
		while (xmlLike.continueUntilEnd("SQUARECHART")) {
			if (xmlLike.takeEntityIf("plotSParams")) {
				modeButton.setValue(xmlLike.getEscapedTextString());
				modeButton.setOptionValue(xmlLike.getEscapedTextString());
				continue;
			}
			if (xmlLike.takeEntityIf("swrAxisOffset")) {
				swrAxis.setOffset(xmlLike.getDouble());
				continue;
			}
			if (xmlLike.takeEntityIf("swrAxisZoom")) {
				swrAxis.setZoom(xmlLike.getDouble());
				continue;
			}
			if (xmlLike.takeEntityIf("pgAxisOffset")) {
				pgAxis.setOffset(xmlLike.getDouble());
				continue;
			}
			if (xmlLike.takeEntityIf("pgAxisZoom")) {
				pgAxis.setZoom(xmlLike.getDouble());
				continue;
			}
			if (xmlLike.takeEntityIf("gammaAxisOffset")) {
				gammaAxis.setOffset(xmlLike.getDouble());
				continue;
			}
			if (xmlLike.takeEntityIf("gammaAxisZoom")) {
				gammaAxis.setZoom(xmlLike.getDouble());
				continue;
			}
			if (xmlLike.takeEntityIf("xferAxisOffset")) {
				xferAxis.setOffset(xmlLike.getDouble());
				continue;
			}
			if (xmlLike.takeEntityIf("xferAxisZoom")) {
				xferAxis.setZoom(xmlLike.getDouble());
				continue;
			}
			if (xmlLike.takeEntityIf("plotLinear")) {
				linearAxisButton.setValue(xmlLike.getEscapedTextString());
				continue;
			}
			if (xmlLike.takeEntityIf("mouseFractionX")) {
				mouseFractionX = xmlLike.getDouble();
				continue;
			}
			if (xmlLike.takeEntityIf("mouseFractionY")) {
				mouseFractionY = xmlLike.getDouble();
				continue;
			}
			xmlLike.discardEntity();
		}
	}

	/**
	 * Writes the entities fromXMLLike reads, under the same names, wrapped in SQUARECHART.
	 */
	@Override
	public String toString() {
		String rval = "";
		rval += XMLLike.encapsulate("pgAxisZoom", pgAxis.getZoom());
		rval += XMLLike.encapsulate("pgAxisOffset", pgAxis.getOffset());
		rval += XMLLike.encapsulate("swrAxisZoom", swrAxis.getZoom());
		rval += XMLLike.encapsulate("swrAxisOffset", swrAxis.getOffset());
		rval += XMLLike.encapsulate("gammaAxisZoom", gammaAxis.getZoom());
		rval += XMLLike.encapsulate("gammaAxisOffset", gammaAxis.getOffset());
		rval += XMLLike.encapsulate("xferAxisZoom", xferAxis.getZoom());
		rval += XMLLike.encapsulate("xferAxisOffset", xferAxis.getOffset());
		rval += XMLLike.encapsulate("mouseFractionX",
				"" + mouseFractionX);
		rval += XMLLike.encapsulate("mouseFractionY",
				"" + mouseFractionY);
		rval += XMLLike.encapsulate("plotSParams", modeButton.getValue());
		rval += XMLLike.encapsulate("plotLinear", linearAxisButton.getValue());
		rval = XMLLike.encapsulate("SQUARECHART", rval);
		return rval;
	}

	/**
	 * Rebuilds all six menus from the new component list, then relays out and repaints.
	 */
	public void updatePlotMenu(ArrayList<ComponentBase> items) {
		newswrPlotMenu.rebuild(items);
		newpGainPlotMenu.rebuild(items , -1);
		s11PlotMenu.rebuild(items);
		s21PlotMenu.rebuild(items);
		s12PlotMenu.rebuild(items);
		s22PlotMenu.rebuild(items);
		layOut();
		GBL.paintThis(this);
	}

	/**
	 * Reads GBL.theCircuitMenu, so it must exist before this is called.
	 */
	public ArrayList<ComponentBase> getSWRPlotItems() {
		return newswrPlotMenu.getPlotItems(GBL.theCircuitMenu.getItems());
	}

	public ArrayList<ComponentBase> getPGainPlotItems() {
		return newpGainPlotMenu.getPlotItems(GBL.theCircuitMenu.getItems());
	}

	/**
	 * Each showing test returns false outside its own mode. In SWR mode only SWR and power can be
	 * shown; otherwise only gamma and transmission.
	 */
	public boolean showingPGain() {
		if (!swrMode())
			return false;
		return newpGainPlotMenu.anyActive();
	}

	public boolean showingGamma() {
		if (swrMode())
			return false;
		boolean rval = s11PlotMenu.anyActive() || s22PlotMenu.anyActive();
		return rval;
	}
	
	public boolean showingTransmission() {
		if (swrMode())
			return false;
		boolean rval = s21PlotMenu.anyActive() || s12PlotMenu.anyActive();
		return rval;
	}

	public boolean showingSWR() {
		if (!swrMode())
			return false;
		return newswrPlotMenu.anyActive();
	}

	/**
	 * Hides or restores the interactive controls, shows chartBackground only while printing and
	 * sets each axis's fill colour to null. No relayout is done.
	 */
	public void prepareForPrint(boolean printing) {
		amPrinting = printing;
		newswrPlotMenu.setVisible(!printing && swrMode() );
		newpGainPlotMenu.setVisible(!printing && swrMode() );
		s11PlotMenu.setVisible(!printing && !swrMode() );
		s21PlotMenu.setVisible(!printing && !swrMode() );
		s12PlotMenu.setVisible(!printing && !swrMode() );
		s22PlotMenu.setVisible(!printing && !swrMode() );
		linearAxisButton.setVisible(!printing);
		modeButton.setVisible(!printing);
		showingLabel.setVisible(!printing);
		Color axisBGColor = null;
		chartBackground.setVisible(printing);
		gammaAxis.setFillColor(axisBGColor);
		swrAxis.setFillColor(axisBGColor);
		pgAxis.setFillColor(axisBGColor);
		xferAxis.setFillColor(axisBGColor);
	}

}
