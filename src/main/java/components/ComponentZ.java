/*
 * Models an impedance element used as a series or shunt element, a load or an isolating impedance,
 * whose value comes either from resistance and reactance sweep parameters or from an impedance
 * file looked up at the operating frequency. getValue chooses the source and makeConsistent saves
 * and restores the typed R and X text when the file mode is switched on or off, using oldUsingFile
 * to detect the change. For the load and isolate types, the propagation and scaling methods build
 * their own VI values instead of calling ComponentBase, and getPowerLost then reads
 * viOutToRightScaled, so the scaling pass must run before power is read.
 */
package components;

import jalnobex.Complex;
import jalnobex.FileStuff;
import jalnobex.GBL;
import jalnobex.SCMath;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;

import parameters.SCComputedSweepParam;
import parameters.SCDialogs;
import parameters.SCFileSweepParam;
import parameters.SCParamCallBack;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;
import parameters.SCTextParam;

import misaNex.ABCD;
import misaNex.VI;

import utilities.MyDragDropListener;

public class ComponentZ extends ComponentBase {
  SCFileSweepParam fileSweeper;

  SCSweepParam resistance;
  SCSweepParam reactance;
  SCSimpleParam rParam;
  SCSimpleParam xParam;
  SCTextParam fParam; // file select, "<none>" when no file chosen
  MyDragDropListener dragDropListener;

  /**
   * With a file in use, the impedance is looked up at the current operating MHz, and outside a
   * sweep it is also written into the R and X fields so they show the file value; otherwise it is
   * built from the two sweep values.
   */
  public Complex getValue() {
    Complex rval;
    if (fileSweeper.amUsing()) { // using File
      rval = fileSweeper.impedances.findImpedance(GBL.getOperatingMHz(), true, true);
      if (!GBL.sweeping) {
        rParam.setFieldText(rval.real());
        xParam.setFieldText(rval.imag());
      }
    } else {
      rval = new Complex(resistance.getVal(), reactance.getVal());
    }
    return rval;
  }

  public void onDeletion() {
    fileSweeper.onDeletion();
  }

  /**
   * Mode seen on the previous makeConsistent call; comparing it with the current mode detects the
   * switch into and out of file mode.
   */
  boolean oldUsingFile = false;

  public void makeConsistent() {
    boolean usingFile = fileSweeper.amUsing();
    if (usingFile && !oldUsingFile) { // just switched to using a file
      // save values
      rParam.setRestoreValue(rParam.getFieldText());
      xParam.setRestoreValue(xParam.getFieldText());
      if (fParam.sweepParam != null) {
        fParam.sweepParam.setListed(true);
      }
    }
    fParam.setVisible(true);
    rParam.setF(usingFile);
    xParam.setF(usingFile);
    theParamList.layOut();
    if (!usingFile && oldUsingFile) { // we are resurrecting params
      // restore values if saved
      String tmp = rParam.getRestoreValue();
      if (tmp != null) {
        resistance.setVal(SCMath.engToDouble(tmp));
        rParam.updateDisplayed(tmp);
        rParam.setRestoreValue(null);

        tmp = xParam.getRestoreValue();
        xParam.setRestoreValue(null);
        reactance.setVal(SCMath.engToDouble(tmp));

        xParam.updateDisplayed(tmp);
      }
      if (fParam.sweepParam != null) {
        fParam.sweepParam.setListed(false);
      }
    }
    oldUsingFile = usingFile;
  }

  class UpdateR implements SCParamCallBack {

    public Object cb(SCSimpleParam param) {
      return null; // not used
    }

  }

  class UpdateX implements SCParamCallBack {

    public Object cb(SCSimpleParam param) {
      return null; // not used
    }

  }

  public ComponentZ(SmithComponent sc) {
    super(sc);
    smithComponentShuntType = SmithComponent.SHUNT_Z;
    if (getType() == SmithComponent.LOAD) {
      smithComponentShuntType = SmithComponent.LOAD;
    }
    if (getType() == SmithComponent.ISOLATE_Z) {
      smithComponentShuntType = SmithComponent.ISOLATE_Z;
    }
    setRemovable(getSmithComponent().getType() != SmithComponent.LOAD);
    //params
    resistance = new SCComputedSweepParam(50.0 /*ohms*/, "ohms") {

      @Override
      public void setRange() {
        super.setRange(.05, 5000.0);
      }

    };
    reactance = new SCComputedSweepParam(0.0 /*johms*/, "johms") {

      @Override
      public void setRange() {
        super.setRange(-1000.0, 1000.0);
      }

    };
    rParam = addParam(resistance, new UpdateR());
    xParam = addParam(reactance, new UpdateX());
    rParam.setTuneType(3);
    fileSweeper = new SCFileSweepParam();

    fParam = theParamList.addTextParam("<none>", "file", fileSweeper.getUpdateAction(), SCDialogs.IMPEDANCEFILE);
    fParam.addLegacyName("load");
    fileSweeper.crossLink(fParam, this); // id and me

    if (getSmithComponent().getType() == SmithComponent.LOAD) {
      setRemovable(false);
      setSweeperLabel("L");
      setTagColor(Color.BLACK);
      findButton("showInPGain").setX(false);
      findButton("showInSmith").setX(false);
    }
    // Run once at construction so oldUsingFile matches the starting mode before any switch is
    // handled.
    makeConsistent();
    dragTuneParameters.add(rParam);
    dragTuneParameters.add(xParam);
    if(getSmithComponent().getType()==SmithComponent.ISOLATE_Z){
      fileSweeper.setListed(true);
    }
  }

  /**
   * A dropped file with extension ss goes to the base handler; any other name is passed to the
   * file sweep parameter as an impedance file.
   */
  public void dragDropHandler(ChangeEvent e) {
    String name = (String) e.getSource();
    if (FileStuff.getExtension("" + name).equalsIgnoreCase("ss")) {
      super.dragDropHandler(e);
    } else { // not ss file, assume imp stuff
      SCFileSweepParam sp = (SCFileSweepParam) fParam.sweepParam;
      sp.dragDropHandler(name);
    }
  }

  /**
   * No drag tuning while a file sets the value; a load or isolate element offers R and X only
   * while it is the chart's current drag-tune component.
   */
  public ArrayList<SCSimpleParam> getDragTuneParameters(){
    if (fileSweeper.amUsing()){
      return emptyDragTuneParameters;
    }
    if(getSmithComponent().getType() == SmithComponent.ISOLATE_Z && this != GBL.theRoundChart.getDragTuneComponent()){
      return emptyDragTuneParameters;
    }
    if(getSmithComponent().getType() == SmithComponent.LOAD && this != GBL.theRoundChart.getDragTuneComponent()){
      return emptyDragTuneParameters;
    }
    return super.getDragTuneParameters();
  }
  /**
   * Series and shunt types take the matrix from sOrS; isolate and load still call sOrS but discard
   * its result, isolate building a shunt of Complex.TINY followed by the series impedance and load
   * a single series impedance.
   */
  public void generateABCD() {
    // Get our impedance
    Complex imp = getValue();

    switch (getSmithComponent().getType()) {
      case SmithComponent.SERIES_Z:
      case SmithComponent.SHUNT_Z:
        abcd = sOrS(imp);
        break;

      case SmithComponent.ISOLATE_Z:
        sOrS(imp);
        abcd = new ABCD().shunt(Complex.TINY);
        abcd = abcd.series(imp);
        break;

      case SmithComponent.LOAD:
        sOrS(imp);
        abcd = new ABCD().series(getValue());
        break;

    }
  }

  /**
   * Load and isolate record one point with unit voltage and current 1/Z of the right side; isolate
   * clears the path first so that point is the only one.
   */
  public void componentSpecificTrace() {
    Complex zOnRight = viOutToRight.getZ();

    if (getSmithComponent().getType() == SmithComponent.LOAD) {
      itemPathTaken.add(new VI(Complex.ONE, zOnRight.inverse()));
    } else if (getSmithComponent().getType() == SmithComponent.ISOLATE_Z) {
      itemPathTaken.clear();
      itemPathTaken.add(new VI(Complex.ONE, zOnRight.inverse()));
    } else {
      super.componentSpecificTrace();
    }
  }

  /**
   * Load and isolate terminate propagation here: the output is V = 1 and I = 1/Z, so a 50 ohm
   * value gives I = 0.02.
   */
  public VI propRight(VI in) {
    switch (getType()) {
      case SmithComponent.ISOLATE_Z:
      case SmithComponent.LOAD:
        viInFromLeft = in;

        Complex imp = getValue();

        viOutToRight = new VI(Complex.ONE, imp.inverse());

        return viOutToRight;
    }
    return super.propRight(in);
  }

  public VI propLeft(VI in) {
    switch (getType()) {
      case SmithComponent.ISOLATE_Z:
        viInFromRight = in;

        // Isolate starts a new wave to its left with current 1/Zo, the operating reference
        // impedance; a load just passes its input on.
        viOutToLeft = new VI(Complex.ONE, Complex.ONE.safeDiv(GBL.getOperatingZo()));

        return viOutToLeft;

      case SmithComponent.LOAD:
        viInFromRight = in;

        viOutToLeft = viInFromRight;
        return viOutToLeft;
    }

    return super.propLeft(in);
  }

  /**
   * 2·Zl/(Zo+Zl) is the voltage across Zl when a 2 V source with internal Zo drives it; dividing
   * by vi.v gives the scale. With Zo = 50 and Zl = 150 this is 300/200 = 1.5, so a vi.v of 1 gives
   * 1.5.
   */
  public static Complex scaleToDrive(VI vi) {
    Complex Zo = GBL.getOperatingZo();
    Complex Zl = vi.getZ();
    Complex Vo = Complex.TWO.times(Zl).safeDiv(Zo.plus(Zl));
    return Vo.safeDiv(vi.v);
  }

  /**
   * Isolate applies the incoming scale to its right output, then starts a fresh scale for its left
   * side from the generator drive at its input impedance.
   */
  public Complex scaleToGeneratorVoltage(Complex scale) {
    if (!isType(SmithComponent.ISOLATE_Z)) {
      return super.scaleToGeneratorVoltage(scale);
    }

    viOutToRightScaled = viOutToRight.times(scale);
    scale = GBL.theGenerator.computeVdrive(viInFromLeft.getZ());
    scale = scale.safeDiv(viInFromLeft.v);
    return scale;
  }

  /**
   * Load derives its scale from the drive alone; isolate applies the incoming scale to its left
   * output and derives a new scale for its right input.
   */
  public Complex scaleToLoadVoltage(Complex s) {
    if (getType() == SmithComponent.LOAD) {
      s = scaleToDrive(viInFromRight);
      viOutToLeftScaled = viOutToLeft.times(s);
      viInFromRightScaled = viInFromRight.times(s);
      return s;
    } else if (getType() == SmithComponent.ISOLATE_Z) {
      viOutToLeftScaled = viOutToLeft.times(s);

      s = scaleToDrive(viInFromRight);
      viInFromRightScaled = viInFromRight.times(s);
      return s;
    } else {
      return super.scaleToLoadVoltage(s);
    }

  }

  /**
   * For load and isolate the power is the watts of the scaled right output, set by
   * scaleToGeneratorVoltage for isolate.
   */
  public double getPowerLost() {
    if (!isType(SmithComponent.ISOLATE_Z) && !isType(SmithComponent.LOAD)) {
      return super.getPowerLost();
    }

    return viOutToRightScaled.watts();
  }

}
