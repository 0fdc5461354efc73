/*
 * Models the source at the left end of the chain. It holds the operating frequency in MHz, the
 * reference impedance Zo and a drive-voltage text with the options useZo, xMtch, fixedV and
 * forXfer. propLeft starts the backward sweep with voltage 1 and current 1/Zo, and propRight
 * records the incoming VI as both its input and its output. tracePath shows the reflection
 * coefficient and SWR of the impedance seen looking left. scaleToGeneratorVoltage then rescales
 * the stored VI so its voltage equals the evaluated drive voltage.
 */
package components;

import jalnobex.Complex;
import jalnobex.Expression;
import jalnobex.GBL;
import jalnobex.SCMath;
import jalnobex.ScreenImage;

import java.awt.Color;
import java.util.ArrayList;

import parameters.SCComputedSweepParam;
import parameters.SCDialogs;
import parameters.SCParamCallBack;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;
import parameters.SCTextParam;

import misaNex.ABCD;
import misaNex.VI;

import utilities.TextDialog;

public class ComponentGenerator extends ComponentBase {
	public SCSimpleParam fParam;
	public SCSimpleParam zParam;
	SCSweepParam operatingMHz;
	SCSweepParam impedance;
	String varNames="abcdefghiklmnopqrstuvxy";
	ArrayList<SCSimpleParam> args=new ArrayList<SCSimpleParam>();
	Expression expression=new Expression();
	public String expressionString;
	SCTextParam EParam;

	public double getOperatingMHz() {return operatingMHz.getVal();}
	public Complex getOperatingZo() {return new Complex(impedance.getVal(),0.0);}
	public void setOperatingMHz(double mHz) {operatingMHz.setVal(mHz);}

	class AAction implements SCParamCallBack {
		public Object cb(SCSimpleParam who) {expression.clearWarned();return null;}
	}
	
	/**
	 * Unlike ComponentF, this always evaluates the text as a function and never as a netlist.
	 */
	public Object eval(boolean justSyntax,String expr, Complex eye) {
		return expression .eval(sweepLabel.getValue(),justSyntax,expr, eye);
	}

	class EAction implements SCParamCallBack {
		public Object cb(SCSimpleParam who) {
			expressionString=who.getFieldText();
			// Only "useZo" or "forXfer", with optional surrounding whitespace, select display
			// option 0; any other text, including xMtch, fixedV or a formula, selects option 1.
			if(expressionString.matches("\\s*useZo\\s*"))		setDisplayOption(0);
			else if(expressionString.matches("\\s*forXfer\\s*"))setDisplayOption(0);
			else												setDisplayOption(1);
			expression .clearWarned();
			ScreenImage.layOut();
			return null;
		}
	}
	
	public Complex computeVdrive(Complex eye) {
		Object val=eval(false, expressionString, eye);
		// Any non-Complex result falls back to a drive of 1+0j.
		if(val instanceof Complex)return (Complex)val;
		else                      return new Complex(1.0,0.0);
	}

	public Complex doRight2Left(Complex c) {
		return(c);
	}

	public ComponentGenerator() {
		super(new SmithComponent(SmithComponent.GENERATOR));
		smithComponentShuntType=22;
		// The frequency defaults to 10 MHz and Zo to 50; the legacy name "R" lets saved data that
		// uses the older name still map onto zParam.
		fParam=addParam(operatingMHz=new SCComputedSweepParam(10,"MHz"));
		zParam=addParam(impedance   =new SCComputedSweepParam(50,"Zo"));
		zParam.addLegacyName("R");
		expressionString="useZo";
		EParam=theParamList.addTextParam("useZo", "V", new EAction(), SCDialogs.SIMPLETEXT);

		EParam.addLegacyName("type");
		EParam.addOption("useZo");
		EParam.addOption("xMtch");
		EParam.addOption("fixedV");
		EParam.addOption("forXfer");

		EParam.buttonLabelFirstLineOnly(true);
		EParam.setVerifier(new TextDialog.Verifier() {
			@Override public Object verify(String value) {
				return eval(true, value, new Complex(1.0, 0.0));
			}
		});
		EParam.addCB(this);
		EParam.addCB(this);
	
		for(int i=0;i<4;i++){		// arguments (a-d) to user's expression
			SCSweepParam sweepParam=new SCComputedSweepParam(0.0,varNames.substring(i, i+1)) {
				};
			args.add(addParam(sweepParam,new AAction()));
		}
		setRemovable(false);			// can't remove generators!
		setSweeperLabel("G");
		this.setTagColor(Color.BLUE);
		findButton("showInSWR"  ).setX(false);
		findButton("showInSmith").setX(false);

		pLabel.setVisible(false);	// generators aren't points...
		vLabel.setVisible(false);
		operatingMHz.setListed(true);
	}
	public void setTagColor(Color dummy) {
		super.setTagColor(Color.BLUE);
	}
	public void activate() {
		operatingMHz.setActive(false);
		operatingMHz.setListed(true);
	}
	public boolean	tuneMHz(String text) {
		return(fParam.doTune(text));
	}
    public ArrayList<SCSimpleParam>  getDragTuneParameters(){
    	ArrayList<SCSimpleParam> rval=new ArrayList<SCSimpleParam>();
    	rval.add(fParam);
    	for(int i=0;i<args.size();i++)rval.add(args.get(i));
    	return rval;
    }
	public SCSimpleParam getFrequencyParam() {
        return(fParam);
    }

	@Override public void generateABCD(){
		// The shunt uses the global operating Zo, not this component's impedance parameter.
		abcd=new ABCD().shunt(GBL.getOperatingZo());
	}
	@Override public void tracePath() {
		itemPathTaken.clear();
		Complex zLookingLeft=viInFromLeft .getZ();
		// The first point of the path is voltage 1 with current 1/Z, Z being the impedance seen
		// looking left.
		itemPathTaken.add					( new VI(Complex.ONE,zLookingLeft.inverse()));
		// Gamma is taken against this generator's own Zo parameter, which then feeds the SWR
		// below.
		Complex gamma = SCMath.gamma(zLookingLeft,getOperatingZo());
		String gammaString="\u0393 = " + SCMath.complexToMagAngle(gamma);
		jxLabel.setValue(gammaString);
		double swr = SCMath.swrGivenGamma(gamma);
		rLabel.setValue("SWR = "+SCMath.doubleToEng(swr,5,"chartControl"));

	}
	@Override public VI propRight(VI in) {
		viOutToRight  =in;
		viInFromLeft  =in;
		return(new VI(Double.NEGATIVE_INFINITY,0));
	}
	@Override public VI propLeft (VI in) {			// this is the "backwards" method
		viInFromRight =new VI(Double.POSITIVE_INFINITY,0);
		// Seeds the backward sweep: voltage 1 and current 1/Zo, using safeDiv for the division.
		viOutToLeft   =new VI(Complex.ONE,Complex.ONE.safeDiv(GBL.getOperatingZo()));
		return(viOutToLeft);
	}
	@Override public Complex scaleToGeneratorVoltage(Complex unused) {
		// The impedance seen looking left is passed as the expression's complex input. Example: a
		// drive of 2+0j over a stored voltage of 1+0j gives a scale of 2, which doubles both
		// scaled VIs.
		Complex scale=computeVdrive(viInFromLeft .getZ());
		scale=scale.safeDiv(viOutToRight.v);
		viOutToRightScaled=viOutToRight.times(scale);
		viInFromLeftScaled=viOutToRightScaled;
		return(scale);
	}
	@Override public Complex scaleToLoadVoltage(Complex scale) {
		// The scale found at the generator is applied to the left-going VI as well.
		viInFromRightScaled=viOutToLeft.times(scale);
		return(scale);
	}
}
