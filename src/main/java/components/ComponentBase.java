package components;

import jalnobex.Complex;
import jalnobex.FileStuff;
import jalnobex.GBL;
import jalnobex.SCMath;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import parameters.Fitters;
import parameters.SCJustParam;
import parameters.SCParamCallBack;
import parameters.SCParamList;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;
import parameters.SmithButton;
import parameters.SmithLabel;

import misaNex.ABCD;
import misaNex.VI;

import utilities.MyDragDropListener;
import utilities.XMLLike;
import utilities.XY;

/**
 * One element of the circuit: its icon (a SmithComponent), its parameters, its two-port (ABCD)
 * and the voltage/current pairs that pass through it. The circuit runs from the load on the left
 * to the generator on the right. Going right, viInFromLeft arrives and viOutToRight leaves; going
 * left, viInFromRight arrives and viOutToLeft leaves. The ...Scaled pairs are the same pairs scaled
 * to the generator's (or the load's) drive.
 */
public class ComponentBase extends JComponent implements SCParamCallBack {

	/** Trace flags for CircuitMenu.updatePaths; they are bits and may be or-ed. */
	public static final int NOTRACEn = 0;
	public static final int TRACEITEMn = 1;
	public static final int TRACESWEEPn = 2;

	public static boolean traceItemP(int t) {
		return (t & TRACEITEMn) != 0;
	}// traceItemP

	public static boolean traceSweepP(int t) {
		return (t & TRACESWEEPn) != 0;
	}// traceSweepP

	/** The icon, a child of this component. */
	SmithComponent theSmithComponent;

	/**
	 * The type code that makes this element a shunt one (e.g. 7 for inductors, 17 for resistors);
	 * when getType() equals it, sOrS builds a shunt, otherwise a series element.
	 */
	public int smithComponentShuntType = -1;

	/** The two-port of this element, straight through until generateABCD sets it. */
	public ABCD abcd = new ABCD();

	public VI viInFromLeft = new VI();
	public VI viOutToRight = new VI();
	public VI viInFromRight = new VI();
	public VI viOutToLeft = new VI();
	public VI viInFromLeftScaled = new VI();
	public VI viOutToRightScaled = new VI();
	public VI viInFromRightScaled = new VI();
	public VI viOutToLeftScaled = new VI();

	/** The path this element takes on the chart at the operating point, as V=1, I=1/Z points. */
	public ArrayList<VI> itemPathTaken = new ArrayList<VI>();

	/** One entry per sweep point. */
	public ArrayList<VI> viOutToRightSweep = new ArrayList<VI>();
	public ArrayList<VI> viInFromRightSweep = new ArrayList<VI>();
	public ArrayList<VI> viOutToRightScaledSweep = new ArrayList<VI>();
	public ArrayList<VI> viInFromRightScaledSweep = new ArrayList<VI>();
	/** Power lost per sweep point, held as V=1, I=P so that VI.watts() gives P. */
	public ArrayList<VI> powerLostSweep = new ArrayList<VI>();

	public ArrayList<SCSimpleParam> dragTuneParameters = new ArrayList<SCSimpleParam>();
	public static ArrayList<SCSimpleParam> emptyDragTuneParameters = new ArrayList<SCSimpleParam>();

	public SCParamList theParamList = new SCParamList();

	public SmithLabel sweepLabel = new SmithLabel("?", SwingConstants.CENTER);
	public SmithLabel rLabel = new SmithLabel("R", SwingConstants.CENTER);
	public SmithLabel jxLabel = new SmithLabel("jX", SwingConstants.CENTER);
	public SmithLabel vLabel = new SmithLabel("V", SwingConstants.CENTER);
	public SmithLabel pLabel = new SmithLabel("P", SwingConstants.CENTER);

	/** The plot selection buttons, one per chart menu, found by name with findButton. */
	static final String[] buttonNames = { "showInSmith", "showInSWR", "showInPGain", "S11", "S21", "S12", "S22" };
	SmithButton[] buttons = new SmithButton[buttonNames.length];

	/** The library entry this was copied from, while it is being dragged out of the library. */
	public ComponentBase libraryPrototype = null;

	boolean removable = true;
	int restoreIndex = 0;

	public ComponentBase(SmithComponent sc) {
		setName("ComponentBase");
		theSmithComponent = sc;
		add(theSmithComponent);
		add(sweepLabel);
		add(rLabel);
		add(jxLabel);
		add(vLabel);
		add(pLabel);
		add(theParamList);
		// Buttons start crossed out (not plotted); they live in the chart's plot menus.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new SmithButton("?");
			buttons[i].setX(true);
		}
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				layOut();
			}
		});
		// Files dropped on the element go to dragDropHandler.
		new MyDragDropListener(this, new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				dragDropHandler(e);
			}
		});
	}// ComponentBase

	/**
	 * Stacks, top to bottom: the sweeper label, the icon, R, jX, V, P and the parameter list.
	 */
	public void layOut() {
		Dimension grid = new Dimension(1, 22);
		Dimension area = getSize();
		Fitters.placeAtInGrid(sweepLabel, 0, 0, grid, area, 1, 1);
		Fitters.placeAtInGrid(theSmithComponent, 0, 1, grid, area, 1, 7);
		Fitters.placeAtInGrid(rLabel, 0, 8, grid, area, 1, 1);
		Fitters.placeAtInGrid(jxLabel, 0, 9, grid, area, 1, 1);
		Fitters.placeAtInGrid(vLabel, 0, 10, grid, area, 1, 1);
		Fitters.placeAtInGrid(pLabel, 0, 11, grid, area, 1, 1);
		Fitters.placeAtInGrid(theParamList, 0, 12, grid, area, 1, 10);
	}// layOut

	// ---------------------------------------------------------------- parameters

	public SCSimpleParam addParam(SCJustParam jp) {
		return addParam(jp, null);
	}// addParam

	/**
	 * Adds a field showing jp. On a change jp takes the new value first, then cb runs, then the
	 * chart is refreshed.
	 */
	public SCSimpleParam addParam(SCJustParam jp, SCParamCallBack cb) {
		SCSimpleParam p = theParamList.addParam(jp.getVal(), jp.getParamName(), jp);
		if (jp instanceof SCSweepParam) {
			p.setSweep((SCSweepParam) jp);
		}
		p.addCB(cb);
		p.addCB(this);
		return p;
	}// addParam

	/** A parameter changed: redraw the charts. */
	public Object cb(SCSimpleParam who) {
		GBL.updateChart("ComponentBase " + getSweeperLabel());
		return null;
	}// cb

	public ArrayList<SCSimpleParam> getParamList() {
		return theParamList.params;
	}// getParamList

	/** Takes "x" or, as CircuitMenu passes it, "A.x". */
	public SCSimpleParam findParamByName(String name) {
		if (name.length() > 2 && name.charAt(1) == '.') {
			name = name.substring(2);
		}
		return theParamList.findParamByName(name);
	}// findParamByName

	public ArrayList<SCSimpleParam> findSweepParams() {
		return theParamList.findSweepParams(this);
	}// findSweepParams

	public SCSimpleParam seekFocus() {
		return theParamList.seekFocus();
	}// seekFocus

	/** Puts the keyboard focus in the first parameter. */
	public void componentGetFocus() {
		theParamList.getFocus(0);
	}// componentGetFocus

	public ArrayList<SCSimpleParam> getDragTuneParameters() {
		return dragTuneParameters;
	}// getDragTuneParameters

	// ---------------------------------------------------------------- network

	/** A plain element is straight through; subclasses build their own. */
	public void generateABCD() {
		abcd = new ABCD();
	}// generateABCD

	/** The two-port of z in series or, for the shunt type, across the line. */
	public ABCD sOrS(Complex z) {
		if (isType(smithComponentShuntType)) {
			return new ABCD().shunt(z);
		}
		return new ABCD().series(z);
	}// sOrS

	/** Load toward generator: the pair leaving on the right. */
	public VI propRight(VI in) {
		viInFromLeft = in;
		viOutToRight = abcd.apply(in);
		return viOutToRight;
	}// propRight

	/** Generator toward load, through the reversed two-port. */
	public VI propLeft(VI in) {
		viInFromRight = in;
		viOutToLeft = abcd.reverse().apply(in);
		return viOutToLeft;
	}// propLeft

	public Complex scaleToGeneratorVoltage(Complex scale) {
		viOutToRightScaled = viOutToRight.times(scale);
		viInFromLeftScaled = viInFromLeft.times(scale);
		return scale;
	}// scaleToGeneratorVoltage

	public Complex scaleToLoadVoltage(Complex scale) {
		viInFromRightScaled = viInFromRight.times(scale);
		viOutToLeftScaled = viOutToLeft.times(scale);
		return scale;
	}// scaleToLoadVoltage

	/** The impedance seen at the right terminals, looking toward the load. */
	public Complex getImpedanceLookingIntoRight() {
		return viOutToRight.getZ();
	}// getImpedanceLookingIntoRight

	/** Power going in on the right less power going out on the left. */
	public double getPowerLost() {
		return viOutToRightScaled.watts() - viInFromLeftScaled.watts();
	}// getPowerLost

	public void tracePath() {
		itemPathTaken.clear();
		componentSpecificTrace();
		Complex z = getImpedanceLookingIntoRight();
		rLabel.setValue("R = " + SCMath.doubleToEng(z.real(), 5, "ComponentBase"));
		jxLabel.setValue("jX = " + SCMath.doubleToEng(z.imag(), 5, "ComponentBase"));
		vLabel.setValue("V = " + SCMath.doubleToEng(viOutToRightScaled.v.magnitude(), 5, "ComponentBase"));
		pLabel.setValue("P = " + SCMath.doubleToEng(getPowerLost(), 5, "ComponentBase") + "W");
	}// tracePath

	/** A series element moves along constant R, a shunt one along constant G. */
	public void componentSpecificTrace() {
		Complex zOnLeft = viInFromLeft.getZ();
		Complex zOnRight = viOutToRight.getZ();
		if (isType(smithComponentShuntType)) {
			SCMath.traceParallel(itemPathTaken, zOnLeft, zOnRight, this);
		} else {
			SCMath.traceSeries(itemPathTaken, zOnLeft, zOnRight, this);
		}
	}// componentSpecificTrace

	/** Copies are kept so that no two lists (or elements) share a point used as a chart tag. */
	public void addToSweepPaths() {
		viOutToRightSweep.add(new VI(viOutToRight.v, viOutToRight.i));
		viInFromRightSweep.add(new VI(viInFromRight.v, viInFromRight.i));
		viOutToRightScaledSweep.add(new VI(viOutToRightScaled.v, viOutToRightScaled.i));
		viInFromRightScaledSweep.add(new VI(viInFromRightScaled.v, viInFromRightScaled.i));
		powerLostSweep.add(new VI(Complex.ONE, new Complex(getPowerLost())));
	}// addToSweepPaths

	public void clearSweepPaths() {
		viOutToRightSweep.clear();
		viInFromRightSweep.clear();
		viOutToRightScaledSweep.clear();
		viInFromRightScaledSweep.clear();
		powerLostSweep.clear();
	}// clearSweepPaths

	/** The index of tag (by identity) in one of the sweeps or the path, or -1. */
	public int findInSweeps(Object tag) {
		for (ArrayList<VI> list : List.of(viOutToRightSweep, viInFromRightSweep, viOutToRightScaledSweep,
				viInFromRightScaledSweep, powerLostSweep, itemPathTaken)) {
			int i = list.indexOf(tag);
			if (i >= 0) {
				return i;
			}
		}
		return -1;
	}// findInSweeps

	// ---------------------------------------------------------------- identity and look

	public SmithComponent getSmithComponent() {
		return theSmithComponent;
	}// getSmithComponent

	public int getType() {
		return theSmithComponent.getType();
	}// getType

	public boolean isType(int t) {
		return getType() == t;
	}// isType

	public void setDisplayOption(int option) {
		theSmithComponent.displayOption = option;
		theSmithComponent.repaint();
	}// setDisplayOption

	public String getSweeperLabel() {
		return sweepLabel.getValue();
	}// getSweeperLabel

	/** The label also names this element on its plot buttons. */
	public void setSweeperLabel(String label) {
		sweepLabel.setValue(label);
		for (SmithButton b : buttons) {
			b.setValue(label);
		}
	}// setSweeperLabel

	public Color getTagColor() {
		return theSmithComponent.getTagColor();
	}// getTagColor

	public void setTagColor(Color c) {
		theSmithComponent.setTagColor(c);
		sweepLabel.setColor(c);
		for (SmithButton b : buttons) {
			b.setColor(c);
		}
		repaint();
	}// setTagColor

	public boolean isRemovable() {
		return removable;
	}// isRemovable

	public void setRemovable(boolean r) {
		removable = r;
	}// setRemovable

	public int getRestoreIndex() {
		return restoreIndex;
	}// getRestoreIndex

	public void setRestoreIndex(int i) {
		restoreIndex = i;
	}// setRestoreIndex

	/** Only the icon counts, so clicks in the parameter fields do not pick the element up. */
	public boolean isInside(Point locationOnScreen) {
		return theSmithComponent.isInside(locationOnScreen);
	}// isInside

	public void setHighlighted(boolean h) {
		theSmithComponent.highlighted = h;
		theSmithComponent.repaint();
	}// setHighlighted

	/** Never null for the names in buttonNames. */
	public SmithButton findButton(String name) {
		for (int i = 0; i < buttonNames.length; i++) {
			if (buttonNames[i].equals(name)) {
				return buttons[i];
			}
		}
		return null;
	}// findButton

	public void affectChartSize(XY locationInContent) {
		theParamList.affectChartSize(locationInContent.add(getLocation()));
	}// affectChartSize

	/** A new element of the same type and parameters, made through the save form. */
	public ComponentBase makeCopy() {
		XMLLike xmlLike = new XMLLike(toString());
		xmlLike.takeTagIf("element");
		ComponentBase copy = SmithComponent.fromXMLLike(xmlLike);
		copy.makeConsistent();
		return copy;
	}// makeCopy

	/** Subclasses bring their shown parameters in line with their state. */
	public void makeConsistent() {
	}// makeConsistent

	/** Subclasses release files and the like. */
	public void onDeletion() {
	}// onDeletion

	/** A dropped circuit (.ss) file replaces the circuit; other files are ignored here. */
	public void dragDropHandler(ChangeEvent e) {
		String name = (String) e.getSource();
		if (FileStuff.getExtension(name).equalsIgnoreCase("ss")) {
			GBL.theController.doLoad(true, name);
		}
	}// dragDropHandler

	// ---------------------------------------------------------------- saving

	/** The save form; SmithComponent.fromXMLLike reads type and label, fromXMLLike the rest. */
	@Override
	public String toString() {
		return "<element>" + XMLLike.encapsEscaped("type", SmithComponent.typeNames[getType()])
				+ XMLLike.encapsEscaped("sweeperLabel", getSweeperLabel()) + theParamList.toString() + "</element>";
	}// toString

	/** Reads the parameters up to and including the closing element tag. */
	public void fromXMLLike(XMLLike xmlLike) {
		theParamList.fromXMLLike(xmlLike, "element");
	}// fromXMLLike

	/** The old one-line form: fields[0] is the type name, then name:value pairs. */
	public void fromFields(String[] fields) {
		theParamList.newBindParams(fields);
	}// fromFields
}
