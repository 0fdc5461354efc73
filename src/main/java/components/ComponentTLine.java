/*
 * Models a transmission line as a plain series section or as an open or shorted stub placed in
 * series or shunt. Electrical angle and physical length are kept in step through a frequency and
 * the velocity factor. Length is shown in feet or meters according to the preferences, while the
 * internal math uses feet. The model list chooses between a simple loss-per-length model, explicit
 * K0, K1, K2 coefficients, or a database entry that fills those coefficients plus a nominal Zo and
 * VF. The Compute object elvatro holds the line's impedance and propagation constant, and both
 * generateABCD and the trace refresh it before reading it.
 */
package components;

import elvatro.Compute;
import elvatro.Entry;

import jalnobex.Complex;
import jalnobex.GBL;
import jalnobex.SCMath;

import java.awt.Dimension;

import parameters.SCComputedSweepParam;
import parameters.SCDialogs;
import parameters.SCJustParam;
import parameters.SCParamCallBack;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;
import parameters.SCTextParam;

import misaNex.ABCD;
import misaNex.VI;

public class ComponentTLine extends ComponentBase
{
	String simplified = "simplified";
	String k0k1k2 = "K0,K1,K2";
	
	/**
	 * True when displayed length is in meters and displayed loss is per 100 m; only makeConsistent
	 * changes it, and only when it converts units.
	 */
	boolean usingMeters;
	boolean isSimple;
	boolean notK0K1K2;
	
	SCSimpleParam lengthParam;
	SCSimpleParam angleParam;
	SCSimpleParam lossParam;
	SCSimpleParam lossFreqParam;
	SCSimpleParam vfParam;
	SCSimpleParam zParam;
	SCTextParam mParam;
	
	SCSweepParam displayedLength = new SCComputedSweepParam(1d,"ft");
	SCSweepParam impedance;
	SCJustParam velocityFactor;
	SCJustParam angle = new SCJustParam(45d,"~deg");
	SCJustParam freqMHz;
	SCJustParam displayedLoss;
	SCJustParam lossFreqMHz;

	SCSimpleParam k0Param;
	SCSweepParam  k0;
	SCSimpleParam k1Param;
	SCSweepParam  k1;
	SCSimpleParam k2Param;
	SCSweepParam  k2;
	
	class UpdateLength implements SCParamCallBack
	{
		public Object cb(SCSimpleParam who) {updateLength(who); return null;}		
	}

	/**
	 * Returns feet: 3.048 displayed meters gives 3.048/0.3048 = 10 ft.
	 */
	public double getPhysicalLength()
	{
		double tmp;
		tmp = displayedLength.getVal();
		
		if(usingMeters)
			tmp = tmp/metersPerFoot;
		return tmp;
	}
	
	/**
	 * A lossFreq of zero means the loss figure applies at the operating frequency. Loss scales
	 * with the square root of frequency: 1 dB per 100 ft given at 10 MHz becomes 2 dB at 40 MHz,
	 * and with VF 1 this returns 0.02 dB per foot. In meters mode the per-100 m figure is first
	 * multiplied by 0.3048, which turns it into a per-100 ft figure.
	 */
	public double lossPerPhysicalFoot()
	{
		double tmp;
		
		double lossFreq = lossFreqMHz.getVal();
		if(lossFreq == 0)
			lossFreq = GBL.getOperatingMHz();
		
		tmp = displayedLoss.getVal();  //in db per 100 ft at lossFreq
		tmp = tmp*Math.sqrt(GBL.getOperatingMHz()/lossFreq); // scale for frequency
		
		if(usingMeters)
			tmp = tmp*metersPerFoot;
		
			tmp = tmp * velocityFactor.getVal(); // shorten for velocity factor

		tmp = tmp / 100d;
		return tmp;			// return db loss per physical foot
	}

	/*
	 * @precondition SCJustParam impedance,tline loss in db per physical foot
	 * lossFreqMHz, velocityFactor initialized
	*/
	public void computeTLineCharacteristics()
	{
		double lengthInFeet;
		// The zo field set here is also the value componentSpecificTrace passes to
		// getTLineImpedance.
		zo = new Complex(impedance.getVal(),0);
		lengthInFeet = getPhysicalLength();
		
		if(isSimple)
		{
			// The simple model receives only length-independent quantities, while the K model also
			// gets frequency, length, Zo, VF and the coefficients.
			double betaRadiansPerUnit = GBL.getOpOmega()/GBL.ceFPS;
			elvatro.makeSimple(zo,lossPerPhysicalFoot(),betaRadiansPerUnit,velocityFactor.getVal());
		} 
		else
		{
			elvatro.computeInternals(GBL.getOperatingMHz(),lengthInFeet,impedance.getVal(),velocityFactor.getVal(),k0.getVal(),k1.getVal(),k2.getVal());
		}
	}

	/**
	 * Each call refreshes elvatro for the current model and frequency, then transforms the load zl
	 * through lengthInFeet using elvatro's Zo and propagation constant. The zo argument reaches
	 * only the simple model.
	 */
	public Complex getTLineImpedance(Complex zo,double lengthInFeet,Complex zl)
	{
		if(isSimple)
		{
			double betaRadiansPerUnit = GBL.getOpOmega()/GBL.ceFPS;
			elvatro.makeSimple(zo,lossPerPhysicalFoot(),betaRadiansPerUnit,velocityFactor.getVal());
		} 
		else
		{
			elvatro.computeInternals(GBL.getOperatingMHz(),lengthInFeet,impedance.getVal(),velocityFactor.getVal(),k0.getVal(),k1.getVal(),k2.getVal());
		}
		
		return SCMath.tLineImpedanceXform(elvatro.getZo(),elvatro.getGamma(),lengthInFeet,zl);
	}

	Compute elvatro = new Compute();
	public Complex soFar;
	Complex zo;		// char impedance
	Complex zl; 	// load impedance

	class AdjustKZoVF implements SCParamCallBack
	{
		public Object cb(SCSimpleParam who) 
		{
			if(who != null && who.amLoading)return null;
			
			return null;
		}
	}

	class ModelChange implements SCParamCallBack
	{
		public Object cb(SCSimpleParam who) 
		{
			if(who != null && who.amLoading)return null;
			
			// When the selected text matches a database entry, its coefficients, nominal VF and
			// nominal Zo replace both the stored values and the displayed fields; otherwise those
			// values stay as they are.
			Entry tLineEntry = GBL.database.find(mParam.getFieldText());
			
			if(tLineEntry != null)
			{
				k0.setVal(tLineEntry.k0);
				k0Param.updateDisplayed(tLineEntry.k0);
				k1.setVal(tLineEntry.k1);
				k1Param.updateDisplayed(tLineEntry.k1);
				k2.setVal(tLineEntry.k2);
				k2Param.updateDisplayed(tLineEntry.k2);
				velocityFactor.setVal(tLineEntry.nomVF);
				vfParam.updateDisplayed(tLineEntry.nomVF);
				impedance.setVal(tLineEntry.nomZo);
				zParam.updateDisplayed(tLineEntry.nomZo);
			}
			
			// Length is recomputed from the angle because the velocity factor may just have
			// changed.
			updateLength(who);
			makeConsistent();
			GBL.updateChart("ComponentTLine");
			return null;
		}
	}
	
	public ComponentTLine(SmithComponent sc)
	{
		super(sc);

		angleParam = addParam(angle,new UpdateLength());
		angleParam.addLegacyName("deg");
		
		// This frequency is used only to convert between angle and length, not for the line's
		// response.
		addParam(freqMHz = new SCJustParam(GBL.getOperatingMHz(),"@MHz"),new UpdateLength());
		
		lengthParam = addParam(displayedLength,new SCParamCallBack()
		{
			public Object cb(SCSimpleParam param) 
			{
				updateAngle(param);
				return null;
			}
		});
			
		mParam = theParamList.addTextParam(simplified,"Mdl",new ModelChange(),SCDialogs.MENUSELECTION);
		mParam.addOption(simplified);
		mParam.addOption(k0k1k2);
		mParam.field.doTrimToParened = true;
		
		// Database models follow the two fixed choices in the menu.
		for(String opt : GBL.database.getOptions())
		{
			mParam.addOption(opt);
		}
	
		velocityFactor = new SCJustParam(GBL.thePreferencesMenu.defaultTLineVF.getVal(),"VFnom");
		vfParam = addParam(velocityFactor,new UpdateLength());
		vfParam.addLegacyName("vf");
		
		double imp = GBL.thePreferencesMenu.defaultTLineZo.getVal();
		// A zero default Zo falls back to the real part of the operating Zo.
		if(imp == 0)
			imp = GBL.getOperatingZo().real();
		
		impedance = new SCComputedSweepParam(imp,"Zo");
		zParam = addParam(impedance,null);
		zParam.addCB(new AdjustKZoVF());
		
		double lossPer = GBL.thePreferencesMenu.getDefaultLoss();
		
		lossParam = addParam(displayedLoss = new SCJustParam(lossPer,"/100f"));
		lossFreqParam = addParam(lossFreqMHz = new SCJustParam(GBL.thePreferencesMenu.defaultTLineLossFreq.getVal(),"@frq"));
		
		k0Param = addParam(k0 = new SCComputedSweepParam(0,"k0"),new AdjustKZoVF());
		k1Param = addParam(k1 = new SCComputedSweepParam(0,"k1"),new AdjustKZoVF());
		k2Param = addParam(k2 = new SCComputedSweepParam(0,"k2"),new AdjustKZoVF());

		vfParam.addCB(new AdjustKZoVF());
		
		// Length is first derived from the 45 degree default, then the angle is recomputed from
		// it. usingMeters is still false here, so the result is in feet until makeConsistent
		// converts it below.
		updateLength(null);
		updateAngle(null);
		
		// Sweep ranges run from a third to three times the initial value; for example, 50 ohms
		// gives 16.7 to 150.
		displayedLength.setFrom(displayedLength.getVal()/3);
		displayedLength.setTo(displayedLength.getVal()*3);
		impedance.setFrom(impedance.getVal()/3);
		impedance.setTo(impedance.getVal()*3);

		dragTuneParameters.add(lengthParam);
		theParamList.setGrid(new Dimension(1,9));
	
		makeConsistent();
	}

	public void updateAngle(SCSimpleParam who)
	{
		if(who != null && who.amLoading)return;
		
		double tmp;
		tmp = displayedLength.getVal();
		if(usingMeters)
			tmp = tmp/metersPerFoot;
		// Degrees = 360 × feet × frequency in Hz / (VF × GBL.ceFPS). updateLength applies the
		// inverse, so the two stay consistent, and doubling the frequency doubles the angle.
		angle.setVal(tmp/velocityFactor.getVal()/GBL.ceFPS*(freqMHz.getVal()*1000000)*360d);
		angleParam.updateDisplayed(angle.getVal());
	}
	public void updateLength(SCSimpleParam who)
	{

		if(who != null && who.amLoading)return;
		
		double tmp;
		// Inverse of updateAngle: feet = angle/360 / Hz × GBL.ceFPS × VF, then converted to meters
		// if meters are displayed.
		tmp = angle.getVal()/360d/(freqMHz.getVal()*1000000)*GBL.ceFPS*velocityFactor.getVal();
		
		if(usingMeters)
			tmp = tmp*metersPerFoot;
		
		displayedLength.setVal(tmp);
		lengthParam.updateDisplayed(displayedLength.getVal());
	}
	
	double metersPerFoot = 0.3048d;
	public void makeConsistent()
	{
		// There are three cases. "simplified" makes isSimple and notK0K1K2 both true, and
		// "K0,K1,K2" makes both false. A database name makes isSimple false and notK0K1K2 true,
		// which is the only case that passes true to setF for VF and Zo.
		notK0K1K2 = !k0k1k2.equals(mParam.getFieldText());
		isSimple = simplified.equals(mParam.getFieldText());
		
		k0Param.setF(notK0K1K2);
		k1Param.setF(notK0K1K2);
		k2Param.setF(notK0K1K2);

		vfParam.setF(!isSimple && notK0K1K2 ); // using simple model or k0,k1,k2
		zParam.setF(!isSimple && notK0K1K2 ); // using simple model or k0,k1,k2

		k0Param.setVisible(!isSimple);
		k1Param.setVisible(!isSimple);
		k2Param.setVisible(!isSimple);
		// Loss fields apply only to the simple model, while the K coefficients are shown for the
		// other two.
		lossParam.setVisible(isSimple);
		lossFreqParam.setVisible(isSimple);
		
		theParamList.layOut();

		// Units are read from the length label, so conversion runs only when the label disagrees
		// with the preference. Otherwise the early return skips it, after the layout above has
		// already been refreshed.
		String lengthUnits = lengthParam.getLabelText();
		boolean amUsingMeters = lengthUnits.equals("mtrs");
		boolean shouldBe = GBL.thePreferencesMenu.usingMeters();
		double scale = 1; // separates units from conversion
		if(shouldBe && !amUsingMeters)
		{
			// Going to meters turns 10 ft into 3.048 m and 1 dB/100 ft into about 3.28 dB/100 m,
			// since loss is divided by the same scale.
			scale = metersPerFoot;
			lossParam.setLabelText("/100m");
			lengthParam.setLabelText("mtrs");
		}
		else
			if(!shouldBe && amUsingMeters)
			{
				scale = 1/ metersPerFoot;
				lossParam.setLabelText("/100f");
				lengthParam.setLabelText("ft");
			}
			else
				return;
		
		usingMeters = shouldBe;
		
		double tmp;
		tmp = displayedLength.getVal()*scale;
		displayedLength.setVal(tmp);
		lengthParam.updateDisplayed(tmp);

		tmp = displayedLoss.getVal()/scale;
		displayedLoss.setVal(tmp);
		lossParam.updateDisplayed(tmp);

		// The length sweep limits are converted too, so a sweep still covers the same physical
		// range.
		tmp = displayedLength.getFrom()*scale;
		displayedLength.setFrom(tmp);
		tmp = displayedLength.getTo()*scale;
		displayedLength.setTo(tmp);
		
		
	}
	
	/*
	 * @precondition SCJustParam impedance,tline loss in db per foot
	 * lossFreqMHz at 100 feet, velocityFactor initialized
	 * @postcondition abcd is initialized based on impedance and tline loss per foot
	 * and length
	 */
	public void generateABCD() 
	{
		// This local zo hides the field of the same name; computeTLineCharacteristics sets the
		// field from the same impedance.
		Complex zo = new Complex(impedance.getVal(),0);
		double len = getPhysicalLength();
		computeTLineCharacteristics();
		switch(getSmithComponent().getType())
		{
			case SmithComponent.SERIES_TLINE_OPEN:
			case SmithComponent.SHUNT_TLINE_OPEN:
			{
				// An open stub is modelled with a huge load and a shorted one with a tiny load.
				// The stub impedance then goes through sOrS, and the shunt type constant is
				// recorded for both series and shunt placement.
				Complex sc = getTLineImpedance(zo,len,Complex.HUGE);
				this.smithComponentShuntType = SmithComponent.SHUNT_TLINE_OPEN;
				abcd =  sOrS(sc);
				break;
			}
			case SmithComponent.SERIES_TLINE_SHORTED:
			case SmithComponent.SHUNT_TLINE_SHORTED:
			{
				Complex sc = getTLineImpedance(zo,len,Complex.TINY);
				this.smithComponentShuntType = SmithComponent.SHUNT_TLINE_SHORTED;
				abcd =  sOrS(sc);
				break;
			}
			default:
				// Lengths beyond 100000 are clamped, with a warning, before the line matrix is
				// built.
				if(len > 100000)
				{
					GBL.theWarnDialog.addWarn("TLine length too great:","length:"+len);
					len = 100000;
				}
								
				this.smithComponentShuntType = SmithComponent.SERIES_TLINE;
				abcd = new ABCD().getABCDforTline(elvatro.getZo(),elvatro.getGamma(),len);
				break;
		}
	}

	
	public void componentSpecificTrace() 
	{
		Complex previous = null;
		itemPathTaken.clear();
		
		Complex zOnLeft = viInFromLeft.getZ();
		
		
		// Quarter wavelength in feet, scaled by VF; the 4e6 combines the MHz-to-Hz step with the
		// division by four.
		double quarterWaveLength = GBL.ceFPS / GBL.getOperatingMHz()/4e6;
		quarterWaveLength *= velocityFactor.getVal();
		
		// Gives about 100 segments per quarter wavelength plus one, truncated and made
		// non-negative. A line exactly a quarter wave long gives 101 segments, so the loop below
		// visits 102 points.
		double numSegs = getPhysicalLength()/quarterWaveLength*100+1;
		numSegs = (int) numSegs;
		numSegs = Math.abs(numSegs);
		
		// limit range
		if(numSegs > 100000)
		{
			GBL.theWarnDialog.addWarn("TLine length too great:","too many segments:"+numSegs);
			numSegs = 100000;
		}	
		double startLength = 0;
		
		switch(getSmithComponent().getType())
		{
		case SmithComponent.SERIES_TLINE_OPEN:
		// For a series open or shunt shorted stub, zero length would mean an open in series or a
		// short across the line. A lossless quarter-wave stub turns into the opposite, so starting
		// there keeps the first point near zOnLeft. Length is then interpolated from startLength
		// up to the physical length.
		case SmithComponent.SHUNT_TLINE_SHORTED:
			
			startLength = quarterWaveLength;
			
		break;
		}
		
		for(double seg=0;seg<=numSegs;++seg)
		{
			double length = (getPhysicalLength()-startLength)*seg/numSegs+startLength;
			Complex t2;
			switch(getSmithComponent().getType())
			{
				case SmithComponent.SERIES_TLINE_OPEN:
				{
					
					t2 = getTLineImpedance(zo,length,Complex.HUGE);
					t2 = SCMath.inSeries(zOnLeft,t2);
					// The first point is joined to zOnLeft by a straight line; each later point is
					// joined to the previous one by a series arc.
					if(previous != null)
						SCMath.traceSeries(itemPathTaken,previous,t2,this);
					else
						SCMath.traceLine(itemPathTaken,zOnLeft,t2);
				}
				break;
				case SmithComponent.SERIES_TLINE_SHORTED:
				{
					
					t2 = getTLineImpedance(zo,length,Complex.TINY);
					t2 = SCMath.inSeries(zOnLeft,t2);
					if(previous != null)
						SCMath.traceSeries(itemPathTaken,previous,t2,this);
					else
						SCMath.traceLine(itemPathTaken,zOnLeft,t2);
				}
				break;
				case SmithComponent.SHUNT_TLINE_OPEN:
				{
					
					t2 = getTLineImpedance(zo,length,Complex.HUGE);
					// Shunt stubs combine with zOnLeft in parallel and are traced with parallel
					// arcs.
					t2 = SCMath.parallel(zOnLeft,t2);
					if(previous != null)
						SCMath.traceParallel(itemPathTaken,previous,t2,this);
					else
					SCMath.traceLine(itemPathTaken,zOnLeft,t2);
				}
				break;
				case SmithComponent.SHUNT_TLINE_SHORTED:
				{
					
					t2 = getTLineImpedance(zo,length,Complex.TINY);
					t2 = SCMath.parallel(zOnLeft,t2);
					if(previous != null)
						SCMath.traceParallel(itemPathTaken,previous,t2,this);
					else
						SCMath.traceLine(itemPathTaken,zOnLeft,t2);
				}
				break;
				default:
					{
						// A plain line transforms zOnLeft itself, and the point is stored as unit
						// voltage with current 1/Z.
						t2 = getTLineImpedance(zo,length,zOnLeft);
						itemPathTaken.add(new VI(Complex.ONE,t2.inverse()));
					}
					break;
			}
			previous = t2;
		}
	}
	

}
