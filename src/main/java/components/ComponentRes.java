/*
 * Resistor that defaults to the real part of Zo and has a purely real, frequency-independent
 * impedance, which sOrS makes series or shunt.
 */
package components;

import jalnobex.Complex;
import jalnobex.GBL;

import parameters.SCComputedSweepParam;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;

public class ComponentRes extends ComponentBase {
	SCSweepParam resistance;
	public ComponentRes(SmithComponent sc) {
		super(sc);
		smithComponentShuntType=SmithComponent.SHUNT_RES;
		SCSimpleParam p=addParam(resistance=new SCComputedSweepParam(GBL.getOperatingZo().real(),"ohms"));
		p.addLegacyName("R");	// this is for backward compatibility
		p   .setTuneType(3);
		dragTuneParameters.add(p);
	}
	@Override public void generateABCD(){
		Complex imp = new Complex(resistance.getVal(),0);
		abcd = sOrS(imp);
	}
}
