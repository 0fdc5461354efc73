/*
 * Turns a user-written expression into a component. FUNCTION-type components evaluate the text as
 * a one-port function; other types evaluate it as a netlist, and either result becomes the
 * component's ABCD matrix. Editing the text parameter stores the new string, clears the
 * expression's warnings and lays out the screen again. Editing any of the seven numeric
 * parameters, named a through g, only clears warnings. The expression itself picks the drag-tune
 * parameters, which are matched back to those lettered parameters by their position in varNames.
 */
package components;

import jalnobex.Complex;
import jalnobex.Expression;
import jalnobex.GBL;
import jalnobex.SCMath;
import jalnobex.ScreenImage;

import java.util.ArrayList;

import parameters.SCComputedSweepParam;
import parameters.SCDialogs;
import parameters.SCParamCallBack;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;
import parameters.SCTextParam;

import misaNex.ABCD;

import utilities.TextDialog;

public class ComponentF extends ComponentBase {
	ArrayList<SCSimpleParam> params;
	SCTextParam EParam;
	
	class Action implements SCParamCallBack {
	public Object cb(SCSimpleParam who) { expression.clearWarned();return null; }
	}
	Expression expression=new Expression();
	
	class EAction implements SCParamCallBack {
	public Object cb(SCSimpleParam who) {
			expressionString=who.getFieldText();
			expression.clearWarned();
			ScreenImage.layOut();
			return null;
		}
	}
	/**
	 * Both branches pass the sweeper label value to the expression; justSyntax true is used by the
	 * verifier to check text without building anything.
	 */
	public Object eval(boolean justSyntax,String expr,Complex c) {
		Object rval;
		if(isType(SmithComponent.FUNCTION)) rval=expression .eval(sweepLabel.getValue(),justSyntax,expr,c);
		else          rval=expression .netlist(sweepLabel.getValue(),justSyntax,expr);
		return rval;
	}

	public ArrayList<SCSimpleParam> getDragTuneParameters() {
		ArrayList<SCSimpleParam> rval=new ArrayList<SCSimpleParam>();
		ArrayList<String> dtp=expression.getDragParameters();
		for(String name:dtp){
			// The letter's position in varNames is its index in params, because the constructor
			// added params in varNames order; only the first seven letters, a through g, have a
			// matching entry.
			int i=varNames .indexOf(name);
			rval.add(params.get(i));
		}
		return rval;
	}
    public Complex doRight2Left(Complex c){return c;}
	public String expressionString;
	String varNames="abcdefghiklmnopqrstuvxy";

	String defaultFExpression="//name\nDragTune ;\nI";
	String defaultNExpression="//name\nDragTune ;\nP1 w1 gnd;\nP2 w2 gnd;\nR0 0 w1 w2;";
	public ComponentF(SmithComponent sc) {
		super(sc);
		smithComponentShuntType=99;
		if(isType(SmithComponent.FUNCTION))expressionString=defaultFExpression;	// define one-port
		else         expressionString=defaultNExpression;	// default netlist
		params=new ArrayList<SCSimpleParam>();
		EParam=theParamList.addTextParam(expressionString, "equ", new EAction(), SCDialogs.SIMPLETEXT);
		EParam.setRatio(0.99);
		EParam.buttonLabelFirstLineOnly(true);
		EParam.addCB(this);
		// Seven lettered arguments, each starting at 0.0, whose callbacks only clear the
		// expression's warnings.
		for(int i=0;i<7;i++){
			SCSweepParam sweepParam=new SCComputedSweepParam(0.0,varNames.substring(i, i+1)) {
				};
			params.add(addParam(sweepParam,new Action()));
		}
		// Runs a syntax-only evaluation with 1+0j as the value, so bad text is caught when it is
		// entered.
		EParam.setVerifier(new TextDialog.Verifier() {
			@Override public Object verify(String value) {
				return eval(true,value,new Complex(1.0, 0.0));
			}
		});
	}
	public void onDeletion() {
		if(!isType(SmithComponent.NETWORK))return;
		expression.onDeletion();
	}
	@Override public void generateABCD() {
		if(isType(SmithComponent.FUNCTION))generateABCDofF();
		else         generateABCDofN();
	}
	public void generateABCDofN() {
		// A Complex result means the nodal analysis solved; any other result falls back to a
		// default ABCD and adds a matrix-exception warning.
		Object rval=eval(false,expressionString, Complex.ONE);
		if(rval instanceof Complex) {
			abcd = expression.getABCD();
		} else {
			abcd = new ABCD();
			GBL.theWarnDialog.addWarn(getSweeperLabel()+": Modified Nodal Analysis"," Matrix Exception");
		}
	}

	public void generateABCDofF() {
		// The eval runs first, then computeABC reads the same text to fill zA, zB and zC, which
		// are used below.
		eval(false,expressionString, Complex.ONE);
		expression.computeABC(sweepLabel.getValue(),expressionString);
		Complex A=expression .zA;
		Complex B=expression .zB;
		Complex C=expression .zC;
		// Series A, then shunt C, then series B builds a T network from the three impedances.
		ABCD tmp = new ABCD().series(A);
		tmp = tmp.shunt(C);
		tmp = tmp.series(B);
		abcd = tmp;
	}
	public void componentSpecificTrace() {
		Complex zOnLeft = viInFromLeft.getZ();
		Complex zOnRight= viOutToRight.getZ();
		SCMath.traceLine(itemPathTaken,zOnLeft,zOnRight);
	}
}
