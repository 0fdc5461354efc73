/*
 * Inductor whose impedance comes from its inductance, its own @MHz value and its Q; sOrS turns
 * that impedance into a series or shunt ABCD matrix.
 */
package components;

import jalnobex.Complex;
import jalnobex.GBL;
import jalnobex.SCMath;

import parameters.SCComputedSweepParam;
import parameters.SCJustParam;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;

public class ComponentInd extends ComponentBase {
	SCSweepParam inductance;
	SCJustParam q;
	SCJustParam freqMHz;
	
	public Complex doRight2Left(Complex c) {
		return(c);
	}

	public ComponentInd(SmithComponent sc) {
		super(sc);
		smithComponentShuntType=SmithComponent.SHUNT_IND;
		SCSimpleParam p;
		// The default makes omega·L equal the real part of Zo, for example 50 over 6.28e7 gives
		// about 0.796e-6 H.
		p=addParam(inductance =new SCComputedSweepParam(GBL.getOperatingZo().real()/GBL.getOpOmega(),"H"  ));
		p.addLegacyName("Hn");			// this is for backward compatibility
		                    p.setTuneType(2);
		addParam		(q           =new SCJustParam       (GBL.thePreferencesMenu.defaultInductorQ  .getVal() ,"Q"));
		addParam				(freqMHz     =new SCJustParam(0                                           ,"@MHz"));
		dragTuneParameters.add(p);
	}
	@Override public void generateABCD(){
		Complex imp = SCMath.indImpedance(inductance.getVal(),freqMHz.getVal(),q.getVal());
		abcd = sOrS(imp);
	}
}
