/*
 * Models an LC trap whose capacitor and inductor are combined in series or in parallel and then
 * placed as a series or shunt element. Capacitance, inductance and resonant frequency are linked:
 * editing L or C recomputes the frequency, and editing the frequency rescales L and C together.
 * generateABCD builds each part's impedance with its own Q and passes the combination to sOrS.
 */
package components;

import jalnobex.Complex;
import jalnobex.GBL;
import jalnobex.SCMath;

import parameters.SCComputedSweepParam;
import parameters.SCJustParam;
import parameters.SCParamCallBack;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;

public class ComponentTrap extends ComponentBase
{

		
	
		SCSweepParam capacitance;
		SCSweepParam inductance;
			
		SCJustParam freq;
			
		SCSimpleParam lParam;
		/**
		 * This field initializer runs right after the super constructor and before the constructor
		 * body. C = 1/(Zo·ω) here and L = Zo/ω in the constructor both give a reactance of Zo at
		 * the operating frequency, so the default trap resonates there.
		 */
		SCSimpleParam cParam = addParam(capacitance = new SCComputedSweepParam(1d/GBL.getOperatingZo().real()/GBL.getOpOmega(),"F"),new ChangedCapacitance());
		SCSimpleParam fParam;
		SCSimpleParam qcParam;
		SCSimpleParam qParam;
	
		SCJustParam q;
		SCJustParam qc;

		SCJustParam freqMHz;
		
		class ChangedCapacitance implements SCParamCallBack
		{
		
			public Object cb(SCSimpleParam who) {
				if(who != null && who.amLoading)return null;
				
				changedLorC();
				
				return null;
			}
		
		}
		
		class ChangedFrequency implements SCParamCallBack
		{
		
			public Object cb(SCSimpleParam who) {
				if(who != null && who.amLoading)return null;
				
				double c = capacitance.getVal();
				double l = inductance.getVal();
				
				// Scaling L and C by the same ratio moves resonance to the new frequency while
				// keeping L/C unchanged. Going from 10 MHz to 20 MHz gives a ratio of 0.5, which
				// halves both values and doubles 1/sqrt(LC).
				double oldOmega = 1/Math.sqrt(l*c);
				
				double omega = freq.getVal()*1e6*2*Math.PI;
				
				double ratio = oldOmega/omega;
				
				l = l*ratio;
				c = c*ratio;
				
				inductance.setVal(l);
				lParam.updateDisplayed(l);
				capacitance.setVal(c);
				cParam.updateDisplayed(c);
				
				return null;
			}
		
		}
		
				
		public void changedLorC(){
			double c = capacitance.getVal();
			double l = inductance.getVal();
			
			// f = 1/(2π·sqrt(LC)), expressed in MHz: 1 µH and 1 nF give about 5.03 MHz.
			double omega = 1/Math.sqrt(c*l);
			
			freq.setVal(omega / 2/ Math.PI / 1e6);
			fParam.updateDisplayed(freq.getVal());
		}
		
		class ChangedInductance implements SCParamCallBack
		{
		
			public Object cb(SCSimpleParam who) {
				if(who != null && who.amLoading)return null;
				changedLorC();
				return null;
			}
		
		}
		
		public ComponentTrap(SmithComponent sc)
		{
			super(sc);
			
			cParam.addLegacyName("Fd");
			cParam.setTuneType(1);
					
			lParam = addParam(inductance = new SCComputedSweepParam(GBL.getOperatingZo().real()/GBL.getOpOmega(),"H"),new ChangedInductance());
			lParam.addLegacyName("Hn");
			lParam.setTuneType(2);
			
			fParam = addParam(freq = new SCComputedSweepParam(GBL.getOperatingMHz(),"MHz"),new ChangedFrequency());
			qParam = addParam(q = new SCJustParam(GBL.thePreferencesMenu.defaultInductorQ.getVal(),"Ql"));
			qParam.addLegacyName("Q");
			qcParam = addParam(qc = new SCJustParam(GBL.thePreferencesMenu.defaultCapacitorQ.getVal(),"Qc"));
			
			// This frequency, 0 by default, is the value generateABCD passes to the impedance
			// helpers.
			addParam(freqMHz= new SCJustParam(0d,"@MHz"));

			dragTuneParameters.add(cParam);
		}
		
			public void generateABCD() {
				Complex capImp = SCMath.capImpedance(capacitance.getVal(), freqMHz.getVal(), qc.getVal());
				Complex indImp = SCMath.indImpedance(inductance.getVal(), freqMHz.getVal(), q.getVal());
				
				Complex imp;
				
				// Both series and shunt placements of the series trap record the shunt-series
				// type; every other type is treated as a parallel trap.
				if(getType() == SmithComponent.SHUNT_SERIES_TRAP || getType() == SmithComponent.SERIES_SERIES_TRAP )
				{
					smithComponentShuntType = SmithComponent.SHUNT_SERIES_TRAP;
					imp = SCMath.inSeries(capImp,indImp);
				}
				else
				{
					smithComponentShuntType = SmithComponent.SHUNT_PARALLEL_TRAP;
					imp = SCMath.parallel(capImp,indImp);
				}
				abcd = sOrS(imp);
			}


}
