package components;

import jalnobex.Complex;
import jalnobex.GBL;
import jalnobex.SCMath;

import parameters.SCComputedSweepParam;
import parameters.SCJustParam;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;

/**
 * Series (type 4) or shunt (type 6) capacitor with a Q given at @MHz (0 means the operating
 * frequency).
 */
public class ComponentCap extends ComponentBase {
	SCSweepParam capacitance;
	SCJustParam q;
	SCJustParam freqMHz;

	public ComponentCap(SmithComponent sc) {
		super(sc);
		smithComponentShuntType=SmithComponent.SHUNT_CAP;
		// The default is 1/(Zo*omega), so its reactance equals the real part of Zo at the
		// operating frequency.
		SCSimpleParam p=addParam(capacitance=new SCComputedSweepParam(1d/GBL.getOperatingZo().real()/GBL.getOpOmega(),"F"));
		p.addLegacyName("Fd");			// this is for backward compatibility
		p.setTuneType(1);
		addParam(q=new SCJustParam(GBL.thePreferencesMenu.defaultCapacitorQ.getVal(),"Q"));
		addParam(freqMHz=new SCJustParam(0,"@MHz"));
		dragTuneParameters.add(p);
	}// ComponentCap

	@Override public void generateABCD(){
		Complex imp = SCMath.capImpedance(capacitance.getVal(),freqMHz.getVal(),q.getVal());
		abcd = sOrS(imp);
	}// generateABCD
}
