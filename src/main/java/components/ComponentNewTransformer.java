/*
 * Transformer built from two inductances Hr and Hl, a coupling k, a turns ratio N and a
 * capacitance C, in one of two models. In the "coupled" model Hl and k are shown and N is derived
 * as sqrt(Hl/Hr). In the "simplified" model N is shown and Hl is derived as Hr·N². The callbacks
 * keep these three values consistent. generateABCD splits the inductances into leakage and mutual
 * parts and takes the ABCD matrix from SPRM.getTransformer.
 */
package components;

import jalnobex.Complex;
import jalnobex.FileStuff;
import jalnobex.GBL;
import jalnobex.SCMath;

import parameters.SCComputedSweepParam;
import parameters.SCDialogs;
import parameters.SCJustParam;
import parameters.SCParamCallBack;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;
import parameters.SCTextParam;

import misaNex.ABCD;
import misaNex.SPRM;

public class ComponentNewTransformer extends ComponentBase {
	SCSimpleParam LlParam;
	SCSimpleParam LrParam;
	SCSimpleParam kParam;
	SCSimpleParam tParam;
	SCSimpleParam cParam;
	SCTextParam   mParam;

	SCSweepParam inductanceR;
	SCSweepParam inductanceL;
	SCSweepParam capacitance;
	SCJustParam  k;
	SCJustParam  tRatio;
	boolean asCoupled=false;
	
	@Override public void makeConsistent() {
		// sets which parameters are visible...
		asCoupled = mParam.getFieldText().equalsIgnoreCase("coupled");
		LrParam.setVisible(true);
		mParam .setVisible(true);
		kParam .setVisible(asCoupled);
		LlParam.setVisible(asCoupled);
		tParam .setVisible(!asCoupled);
		if(theParamList != null)theParamList.layOut();
	}
	
	class LlAction implements SCParamCallBack { public Object cb(SCSimpleParam who) {
		// Example: Hl 4 and Hr 1 give N = 2; tRatio is updated even while loading, and only the
		// display is skipped.
		tRatio.setVal(Math.sqrt(inductanceL.getVal()/inductanceR.getVal()));
		if(who.amLoading)return(null);
		tParam.updateDisplayed(tRatio.getVal());
		return(null);
		}}
	class LrAction implements SCParamCallBack { public Object cb(SCSimpleParam who) {
		if(who.amLoading)return(null);
		if(asCoupled) {
			tRatio.setVal(Math.sqrt(inductanceL.getVal()/inductanceR.getVal()));
			tParam.updateDisplayed(tRatio.getVal());
		} else {
			// The simplified model keeps N fixed, so Hr 1 with N 3 gives Hl 9.
			inductanceL.setVal(inductanceR.getVal()*tRatio.getVal()*tRatio.getVal());
			LlParam.updateDisplayed(inductanceL.getVal());
		}
		return(null);
	}}

	class AsCoupledAction implements SCParamCallBack { public Object cb(SCSimpleParam who) {
		asCoupled=mParam.getFieldText().equalsIgnoreCase("coupled");
		// The simplified model needs k = 1, so a different k is reset with a dialog.
		if(asCoupled==false && k.getVal() != 1.) {
			FileStuff.doDialog("WARNING: Simple transformer has k != 1...\nSetting k=1");
			k.setVal(1.);
			kParam.updateDisplayed(1.);
		}
		makeConsistent();
		GBL.updateChart("ComponentNewTransformer coupledAction");
		return(null);
		}}

	class TurnsAction implements SCParamCallBack { public Object cb(SCSimpleParam who) {
		inductanceL.setVal(inductanceR.getVal()*tRatio.getVal()*tRatio.getVal());
		if(who.amLoading)return(null);
		LlParam.updateDisplayed(inductanceL.getVal());
		return(null);
	}}
	class KAction implements SCParamCallBack { public Object cb(SCSimpleParam who) {
		return(null);
	}}

	public ComponentNewTransformer(SmithComponent sc) {
		super(sc);
		// Both inductances default to ten times Zo/omega, so the default N is 1.
		double  indL=10*GBL.getOperatingZo().real()/GBL.getOpOmega();				
		double  indR=10*GBL.getOperatingZo().real()/GBL.getOpOmega();				
		double defaultTratio=Math.sqrt(indL/indR);
		smithComponentShuntType=SmithComponent.TRANSFORMER;
		LrParam=addParam(inductanceR   =new SCComputedSweepParam(indR     ,"Hr"),new LrAction());
		cParam=addParam(capacitance   =new SCComputedSweepParam(0.     ,"C"   ),null);
		                    LrParam.setTuneType(2);
		mParam=theParamList.addTextParam("coupled", "Mdl", new AsCoupledAction(), SCDialogs.LISTSELECTION);
		mParam.addOption("coupled");
		mParam.addOption("simplified");
		tParam=addParam    (tRatio       =new SCJustParam(defaultTratio   ,"N"),new TurnsAction());
		LlParam=addParam   (inductanceL  =new SCComputedSweepParam(indL     ,"Hl"),new LlAction());
		                    LlParam.setTuneType(2);
		kParam=addParam			(k             =new SCJustParam(1          ,"k"),new KAction());
		makeConsistent();
		dragTuneParameters.add(LlParam);
	}
	double zero=0;
	@Override public void generateABCD(){
		ABCD rval=new ABCD();
		double kValue=k.getVal();
		Complex  Limp=SCMath.indImpedance(inductanceL.getVal(),0.,0.); 
		Complex  Rimp=SCMath.indImpedance(inductanceR.getVal(),0.,0.); 
		// The mutual part is k·sqrt(XL·XR); with k = 1 and equal inductances both leakage parts
		// are zero.
		Complex  Mimp= Limp.sqrt().times(Rimp.sqrt()).times(kValue);
		Complex  Lleak= Limp.minus(Mimp);
		Complex  Rleak= Rimp.minus(Mimp);
		Complex  C=SCMath.capImpedance(capacitance.getVal(),0.,0.); 

		sOrS(Rimp); 
        SPRM sprm=SPRM.getTransformer(Lleak,Mimp,Rleak,C,Complex.FIFTY);
		rval = sprm.abcd();				// computing a transformer is HARD!
		abcd=rval;
		// The first check flags inductances of opposite sign; the second compares the imaginary
		// parts of both impedances and of the mutual impedance.
		if(checkSigns(Math.signum(inductanceL.getVal()),Math.signum(inductanceR.getVal()),0))
			GBL.theWarnDialog.addWarn("Transformer "+getSweeperLabel(),"signs of Ll and Lr should agree");
		else if(checkSigns(Math.signum(Rimp.imag()),Math.signum(Limp.imag()),Math.signum(Mimp.imag())))
			GBL.theWarnDialog.addWarn("Internal Trnsformer Error:","Please send me mail with info:"+Limp+","+Rimp+","+Mimp);
	}
	/**
	 * Returns true on a sign mismatch; a third argument of 0 compares only left and right, so
	 * (1,1,0) gives false, (1,-1,x) gives true and (1,1,-1) gives true.
	 */
	public boolean checkSigns(double left,double right,double cap) {
		if(left != right)return(true);
		if(cap == 0.)return(false);
		if(left != cap )return(true);
		return(false);
	}
	@Override public void componentSpecificTrace() {
		Complex zOnLeft = viInFromLeft.getZ();
		Complex zOnRight= viOutToRight.getZ();
		SCMath.traceParallel(itemPathTaken,zOnLeft,zOnRight,this);
	}
}
