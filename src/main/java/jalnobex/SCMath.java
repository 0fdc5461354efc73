/*
 * Static helpers for RF circuit arithmetic on Complex impedances: series and parallel combination,
 * lossy capacitor and inductor impedance, reflection coefficient and SWR, transmission-line
 * impedance transformation, and solving a three-element network from open, shorted and loaded
 * measurements. Several methods read the operating frequency and reference impedance from GBL, so
 * they depend on that shared global state. The gamma and arcGamma pair is the bridge between
 * impedance and reflection-coefficient space. The trace methods use that bridge to fill a VI list
 * with points along a series, parallel or line path, recursively bisecting until neighbouring
 * points are close in gamma. doubleToEng and engToDouble convert between doubles and strings with
 * engineering suffixes, sharing the suffixes and powers tables.
 */
package jalnobex;

import components.ComponentBase;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import misaNex.VI;

/**
 * Contains lots of useful math stuff
 */
public class SCMath {
	static final double VERYSMALL = 1.0e-20;
	static double omegaMHz = 1000000 * 2 * Math.PI;
	static Complex ONE = new Complex(1.0, 0.0);
	
	static public final Complex FIFTY = new Complex(50.0, 0.0);
	
	/**
	 * The product-over-sum form avoids inverting each operand, so a zero impedance does not need
	 * its own reciprocal; only the sum goes through safeDiv.
	 */
	public static Complex parallel(Complex a, Complex b) {
		//1/((1/a)+(1/b)) simplify to:
		Complex numerator = a.times(b);
		Complex denominator = a.plus(b);
		Complex rval = numerator.safeDiv(denominator);
		rval = zeroize(rval);
		return rval;
	}
	
	/**
	 * Returns its argument unchanged; parallel and inSeries both route their result through it.
	 */
	public static Complex zeroize(Complex val) {
		return val;
	}
	
	public static Complex inSeries(Complex a, Complex b) {
		Complex rval = new Complex(a.real()+b.real(), a.imag()+b.imag());
		rval = zeroize(rval);
		return rval;
	}
	
	//first arg is F, second is MHz, third is q
	public static Complex capImpedance(double c, double megHz, double q) {
		// A zero capacitance is replaced by 1e-20 F so the reactance below stays finite, giving a
		// huge negative reactance that behaves like an open circuit.
		if (0==c) {c=VERYSMALL;}
		double omega = GBL.getOpOmega();
		// Reactance is always taken at the global operating frequency; megHz only affects the loss
		// term.
		double reactance = -1.0/c/omega;
		double resistance = 0.0;
		if (0==megHz) {
			megHz = GBL.getOperatingMHz();
		}
		// Loss resistance is the reactance magnitude at megHz divided by q, then scaled by
		// sqrt(operating MHz / megHz). When megHz was 0 it equals the operating frequency, so the
		// scale is 1. A q of 0 means lossless.
		if (q!=0) {
			resistance = 1.0/(c*megHz*1000000*2.0*Math.PI)/q;
			resistance *= Math.sqrt(GBL.getOperatingMHz()/megHz);
		}
		return new Complex(resistance, reactance);
	}
	
	/**
	 * Returns |V| squared times the conductance Re(1/Z), with no halving. For example, V = 10 and
	 * Z = 50 give 100 * 0.02 = 2.
	 */
	public static double power(Complex vC, Complex z) {
		if (null==vC) {
			System.out.println("Null vC");
		}
		double v = vC.magnitude();
		double g = (new Complex(1.0, 0.0)).safeDiv(z).real();
		double p = v*v*g;
		return p;
	}
	
	public static Complex indImpedance(double l, double megHz, double q) {
		double reactance = l*GBL.getOpOmega();
		double resistance = 0.0;
		if (0==megHz) {
			megHz = GBL.getOperatingMHz();
		}
		if (q!=0) {
			// Loss resistance is omega*L at megHz divided by q, scaled the same way as in
			// capImpedance.
			resistance = l*megHz*(1000000)*2.0*Math.PI/q;
			resistance *= Math.sqrt(GBL.getOperatingMHz()/megHz);
		}
		return new Complex(resistance, reactance);
	}
	
	/**
	 * Reflection coefficient (Zl - Zo) / (Zl + Zo); for example, Zl = 100 and Zo = 50 give 1/3.
	 */
	public static Complex gamma(Complex Zl, Complex Zo) {
		Complex numerator = Zl.minus(Zo);
		Complex denominator = Zl.plus(Zo);
		Complex rval = numerator.safeDiv(denominator);
		return rval;
	}
	
	public static double swrGivenGamma(Complex gamma) {
		double rval = 0.0;
		double rho = gamma.magnitude();
		// With rho = 1/3 this gives 2. With rho = 1 the double division yields Infinity, and with
		// rho > 1 it yields a negative value.
		rval = (1.0+rho)/(1.0-rho);
		return rval;
	}
	
	public static Complex gamma(double res, double react) {
		return gamma(new Complex(res, react));
	}
	
	public static Complex gamma(Complex p) {
		return gamma(p, GBL.getOperatingZo());
	}
	
	/**
	 * Inverse of gamma: Zo(1 + g) / (1 - g). For example, g = 1/3 and Zo = 50 return 100.
	 */
	public static Complex arcGamma(Complex g, Complex Zo) {
		Complex numerator = (new Complex(1.0, 0.0)).plus(g);
		Complex denominator = (new Complex(1.0, 0.0)).minus(g);
		Complex rval = numerator.safeDiv(denominator);
		rval = rval.times(Zo);
		return rval;
	}
	
	public static Complex arcGamma(Complex g) {
		return arcGamma(g, GBL.getOperatingZo());
	}
	
	public static String complexToEng(Complex c, int rDigits, int iDigits) {
		double r = c.real();
		double i = c.imag();
		String iSign = "+";
		if (i<0.0) {
			iSign = "-";
			i = -i;
		}
		// The sign of the imaginary part is moved into iSign so doubleToEng sees a non-negative
		// value; for example, (50, -25) becomes "50-j25".
		return SCMath.doubleToEng(r, rDigits, "complexToEng")+iSign+"j"+SCMath.doubleToEng(i, iDigits, "complexToEng");
	}
	
	/**
	 * Character i of suffixes pairs with powers[i + 1]. powers[0] = 1 covers the no-suffix case,
	 * where indexOf returns -1. Both k and K mean 1e3.
	 */
	static String suffixes = "yzafpnumkKMGTP"; //might consider "dc" as well, but then actual toString conversions get impacted
	static double[] powers = {1.0,1.0e-24,1.0e-21,1.0e-18,1.0e-15,1.0e-12,1.0e-9,1.0e-6,1.0e-3,1.0e3,1.0e3,1.0e6,1.0e9,1.0e12,1.0e15};
	public static String doubleToEng(double d, int width, String who) {
		//Select G or K factor
		String units = "";
		String sign = "";
		if (d<0.0) {
			d = -d;
			sign = "-";
		}
		// Scientific precision is width - 3 digits, but never below 3.
		String eFormat = "%."+Math.max(3, width - 3)+"e";
		
		if (d>=1.0e18) {
			return sign+String.format(eFormat, d);
		} else
			if (d>=1.0e15) {d = d/1.0e15; units = "P";} else 
			if (d>=1.0e12) {d = d/1.0e12; units = "T";} else
			if (d>=1.0e9) {d = d/1.0e9; units = "G";} else
			if (d>=1.0e6) {d = d/1.0e6; units = "M";} else
			if (d>=1.0e3) {d = d/1.0e3; units = "K";} else
			if (d>=0.1) {d = d*1.0; units = "";} else
			if (d>=1.0e-3) {d = d*1.0e3; units = "m";} else
			if (d>=1.0e-6) {d = d*1.0e6; units = "u";} else
			if (d>=1.0e-9) {d = d*1.0e9; units = "n";} else
			if (d>=1.0e-12) {d = d*1.0e12; units = "p";} else
			if (d>=1.0e-15) {d = d*1.0e15; units = "f";} else
			if (d>=1.0e-18) {d = d*1.0e18; units = "a";} else
			if (d>=1.0e-21) {d = d*1.0e21; units = "z";} else
			if (d>=1.0e-24) {d = d*1.0e24; units = "y";} else
			if (d==0.0) {units = "";}
			else {
				//tiny, use scientific
				return sign+String.format(eFormat, d);	
			}

		//jump up if it's now 1000
		if (Math.round(d) >= 1000) {
			// Rounding can push a scaled value to 1000, for example 999.7 printed with no suffix.
			// The value is then divided by 1000 and moved to the next suffix in the table; an
			// empty suffix becomes K.
			d = d/1000;
			int ui = suffixes.indexOf(units);
			if (units.equals("")) {units="K";} else {
				// P is the last suffix. d has been divided by 1e15 and then by 1000 at this point,
				// so multiplying by 1e18 restores the original magnitude.
				if (ui >= suffixes.length()-1) {
					//no larger suffix available, use scientific
					return sign+String.format(eFormat, (d*1.0e18));
				} else {
					units = suffixes.substring(ui+1, ui+2);
				}
			}
		}

		// Decimal places are whatever width is left after the decimal point, a suffix, the leading
		// digit, and one more digit each above 10 and above 100, with at least 1. For example,
		// 1234.5 with width 4 becomes 1.2345 K with 1 place, giving "1.2K".
		int past = width - 1; //for the decimal point
		if (!units.equals("")) {past-=1;}
		past-=1;
		if (d>10.0) {past-=1;}
		if (d>100.0) {past-=1;}
		if (past<=0) {past=1;}
		String fmt = "%."+past+"f";
		String str = "";
		str = String.format(fmt, d); 	
		str=str.replaceAll("00+$", "0");
		// The separator comes from the default locale, which is the same locale String.format
		// used, so trailing zeros are stripped only after a real fractional part.
		DecimalFormatSymbols smbls = new DecimalFormatSymbols();
		char sep = smbls.getDecimalSeparator();
		int sepAt = str.indexOf(sep);
		if (sepAt>=0) {
			while ('0' == str.charAt(str.length()-1)) {
				str = str.substring(0, str.length()-1);
			}
			if (str.charAt(str.length()-1) == sep) {
				str = str.substring(0, str.length()-1);
			}
			if (str.equals("")) {str="0";}
		}
		String rval = sign+str+units;
		return rval;
	}
	
	//parse a number with an optional engineering suffix, null if unparseable
	public static Double engToDouble(String eng) {
		Double d;
		// An empty string is read as zero, and commas are taken as decimal points, so "4,7"
		// parses.
		if ("".equals(eng)) {return 0.0;}
		eng=eng.replaceAll(",", ".");
		String mantissa = eng;
		String units = eng.substring(eng.length()-1);
		int index = suffixes.indexOf(units);
		if (index>=0) {
			mantissa = eng.substring(0,eng.length()-1);
		}
		try {
			d = Double.parseDouble(mantissa);
		} catch (NumberFormatException e) {
			return null;
		}
		// "4.7k" finds k at index 8 and multiplies by powers[9] = 1e3, giving 4700. With no
		// suffix, index -1 selects powers[0] = 1.
		d = d * powers[index+1];
		return d;
	}
	
	/**
	 * Derives per-unit L and C from the imaginary parts of Zo*gamma and gamma/Zo, then splits
	 * alpha 90/10 between series R and shunt G. It returns sqrt((R + jwL) / (G + jwC)) as a
	 * refined complex Zo. The pF value is scaled by 1e-6 and back, so it cancels.
	 */
	private static Complex iterateZo(Complex zo, Complex gamma, double alpha, int count) {
		if (alpha!=gamma.real()) {
			System.out.println("SCMATH internal error 1");
		}
		double ac = alpha*.9;
		double ad = alpha*.1;
		//construct a coherent R,G,L,C
		double uH = (zo.times(gamma)).imag()/GBL.getOpOmega();
		double pF = ((gamma.safeDiv(zo)).imag()/GBL.getOpOmega())/1.0e-6;
		double r = 2*ac*zo.real();
		double g = 2*ad*zo.real()/zo.real()/zo.real();
		Complex num = new Complex(r, GBL.getOpOmega()*uH);
		Complex den = new Complex(g, GBL.getOpOmega()*pF*1.0e-6);
		Complex rval = num.safeDiv(den);
		rval = rval.sqrt();
		return rval;
		
	}
	
	//if Zo comes in purely real, it is refined twice with iterateZo
	//alpha is a Nepers value converted from the passed alpha in dB
	public static Complex eOfL(Complex zo, double lengthInUnits, double lossDBPerUnit, double betaRadiansPerUnit, Complex zi) {
		// 0.1151 nepers per dB converts the loss into the real part of the propagation constant.
		double alphaNepersPerUnit = lossDBPerUnit*0.1151;
		Complex gamma = new Complex(alphaNepersPerUnit, betaRadiansPerUnit);
		
		// A purely real Zo is turned into a complex one consistent with the loss before it is
		// used; an already complex Zo is taken as given.
		if (0.0 == zo.imag()) {
			zo = iterateZo(zo, gamma, alphaNepersPerUnit, 0);
			zo = iterateZo(zo, gamma, alphaNepersPerUnit, 0);
		}
		
		System.out.println("SCMath.eOfL gamma:"+gamma);
		return eOfL(zo, gamma, lengthInUnits, zi);
	}
	
	//looped back from eOfL
	public static Complex eOfL(Complex zo, Complex gamma, double lengthInUnits, Complex zi) {
		Complex gammal = gamma.times(new Complex(lengthInUnits, 0));
		// e = cosh(gamma*l) - sinh(gamma*l) * Zo / Zi.
		Complex e = gammal.cosh().minus(gammal.sinh().times(zo).safeDiv(zi));
		return e;
	}
	
	//last argument is the load impedance, a complex
	public static Complex tLineImpedanceXform(Complex zo, double lengthInUnits, double lossDBPerUnit, double betaRadiansPerUnit, Complex zl) {
		double alphaNepersPerUnit = lossDBPerUnit*0.1151;
		Complex gamma = new Complex(alphaNepersPerUnit, betaRadiansPerUnit);
		
		if (0.0 == zo.imag()) {
			zo = iterateZo(zo, gamma, alphaNepersPerUnit, 0);
			zo = iterateZo(zo, gamma, alphaNepersPerUnit, 0);
		}
		
		return tLineImpedanceXform(zo, gamma, lengthInUnits, zl);
	}
	
	//This is a helper function shared by other functions using zo and gamma
	public static Complex tLineImpedanceXform(Complex zo, Complex gamma, double lengthInUnits, Complex zl) {
		Complex gammal = gamma.times(new Complex(lengthInUnits, 0));
		Complex num1 = zl.times(gammal.cosh());
		Complex num2 = zo.times(gammal.sinh());
		Complex den1 = zl.times(gammal.sinh());
		Complex den2 =  zo.times(gammal.cosh());
		Complex num = num1.plus(num2);
		Complex den = den1.plus(den2);
		Complex frac = num.safeDiv(den);
		Complex rval = zo.times(frac);
		return rval;
	}
	
	//here's how we'll optimize for granularity:
	static double traceGranularity = 0.001; //points must differ in series with at least this much gamma squared to get drawn
	static int traceMinDepth = 40; //maximum bisection depth for series and parallel traces
	
	//true if the squared distance between the gammas of a and b exceeds traceGranularity
	public static boolean bisectP(Complex a, Complex b) {
		Complex gA = gamma(a);
		Complex gB = gamma(b);
		Complex diff = gA.minus(gB);
		double d = diff.real()*diff.real()+diff.imag()*diff.imag();
		if (d>traceGranularity) {return true;}
		return false;
	}
	
	
	//recursively fill pth with points more or less on impedance s, bisect till terminating conditions are attained
	public static void traceSeriesRecurrent(int depth, ArrayList<VI> pth, Complex s, Complex e) {
		// Midpoints are added between the two recursive calls, so pth receives points in order
		// from s to e. Each point stores V = 1 and I = 1/Z, so V/I recovers Z.
		boolean bisect = bisectP(s, e);
		
        if ((depth>0) && bisect) {
			// The series midpoint is the arithmetic mean of the two impedances.
			Complex mid = (s.plus(e)).safeDiv(new Complex(2.0, 0.0));
				traceSeriesRecurrent(depth-1, pth, s, mid);
				pth.add(new VI(Complex.ONE, mid.inverse()));
				traceSeriesRecurrent(depth-1, pth, mid, e);
        }
	}
	
	/**
	 * Adds the end points around the recursive fill; when s and e are already close, only these
	 * two points are added.
	 */
	public static void traceSeries(ArrayList<VI> pth, Complex s, Complex e, ComponentBase itm) {
		pth.add(new VI(Complex.ONE, s.inverse()));
		traceSeriesRecurrent(traceMinDepth, pth, s, e);
		pth.add(new VI(Complex.ONE, e.inverse()));
	}
	
	public static void traceParallelRecurrent(int depth, ArrayList<VI> pth, Complex s, Complex e) {
		//note the lovely symmetry between series and parallel recurrent here
		boolean bisect = bisectP(s, e);
		
        if ((depth>0) && bisect) {
			//average the admittances
			Complex mid = (s.inverse().plus(e.inverse())).safeDiv(new Complex(2.0, 0.0));
			//convert back to impedance
			mid = mid.inverse();
				traceParallelRecurrent(depth-1, pth, s, mid);
				pth.add(new VI(Complex.ONE, mid.inverse()));
				traceParallelRecurrent(depth-1, pth, mid, e);
        }
	}
		
	public static void traceParallel(ArrayList<VI> pth, Complex s, Complex e, ComponentBase item) {
		pth.add(new VI(Complex.ONE, s.inverse()));
		traceParallelRecurrent(traceMinDepth, pth, s, e);
		pth.add(new VI(Complex.ONE, e.inverse()));
	}
	
	//utility for traceLine, acts on gamma rather than Z, depth limited
	private static void traceLineRecurrent(int depth, ArrayList<VI> pth, Complex s, Complex e) {
		if (bisectP(s, e)) {
			if (depth>0) {
				depth--;
				Complex gA = gamma(s);
				Complex gB = gamma(e);
				// The midpoint is taken in reflection-coefficient space and mapped back to
				// impedance with the global Zo.
				Complex center = (gA.plus(gB)).safeDiv(Complex.TWO);
				center = arcGamma(center);
				traceLineRecurrent(depth, pth, s, center);
				pth.add(new VI(Complex.ONE, center.inverse()));
				traceLineRecurrent(depth, pth, center, e);
			}
		}
	}
	
	public static void traceLine(ArrayList<VI> pth, Complex s, Complex e) {
		pth.add(new VI(Complex.ONE, s.inverse()));
		traceLineRecurrent(10, pth, s, e); //at most 10 levels of bisection
		pth.add(new VI(Complex.ONE, e.inverse()));
	}
	
	/**
	 * Returns vi * part / total, the voltage across part of a series divider.
	 */
	public static Complex VDivider(Complex vi, Complex part, Complex total) {
		Complex ratio = part.safeDiv(total);
		Complex rval = vi.times(ratio);
		return rval;
	}
	
	public static boolean nearlyLessThanOrEqual(double a, double b, double howClose) {
		if (a<b) {return true;} else {
			return nearlyEqual(a, b, howClose);
		}
	}
	
	public static boolean nearlyGreaterThanOrEqual(double a, double b, double howClose) {
		if (a>b) {return true;} else {
			return nearlyEqual(a, b, howClose);
		}
	}
	
	/**
	 * Uses a relative tolerance, except when either value is exactly zero; then it tests the other
	 * value's magnitude against howClose. For example, 1.0005 and 1 with 0.001 give a residual of
	 * 0.0005, which is true.
	 */
	public static boolean nearlyEqual(double a, double b, double howClose) {
		if (a==0.0) {
			if (Math.abs(b)<howClose) {return true;} else {return false;}
		}
		if (b==0.0) {
			if (Math.abs(a)<howClose) {return true;} else {return false;}
		}
		double ratio = Math.abs(a/b);
		double residual = Math.abs(1.0-ratio);
		if (residual<howClose) {return true;} else {return false;}
	}
	
	//Translate s11 into impedance on complex plane
	public static Complex rhoToZ (Complex rho, Complex z0) {
		Complex num = z0.times(new Complex(1.0,0.0).plus(rho));
		Complex den = (new Complex(1.0,0.0)).minus(rho);
		Complex result = num.safeDiv(den);
		return result;
	}
	
	//impedance to s11
	public static Complex zToRho (Complex z, Complex z0) {
		Complex num = z.minus(z0);
		Complex den = z.plus(z0);
		if (den.isZero()) {den = new Complex(1e-30,0.0);}
		Complex rval = num.safeDiv(den);
		return rval;
	}
		
	//Translate open, shorted, loaded, and load into three element matching network
	private static Complex getTBoxCommon(Complex zOpen,
									  Complex zShorted,
									  Complex zLoaded,
									  Complex zLoad) {
		// Common term: sqrt(Zo*Zs + Zo*Zl - Zs*Zl - Zo^2) * sqrt(Zload) / sqrt(Zs - Zl), with Zo
		// the open, Zs the shorted and Zl the loaded measurement.
		Complex sum = (zOpen.times(zShorted).plus(zOpen.times(zLoaded)).minus(zShorted.times(zLoaded)).minus(zOpen.times(zOpen)));
		Complex numerator = sum.sqrt().times(zLoad.sqrt());
		Complex rval = numerator.safeDiv(zShorted.minus(zLoaded).sqrt());
		return rval;
	}

	private static Complex getTBoxA(
						 Complex b, Complex c,
						 Complex zShorted) {
		Complex num = c.times(zShorted.minus(b));
		Complex den = (b.plus(c).minus(zShorted));
		// A zero denominator is replaced by 1e-99 so safeDiv still returns a finite ratio.
		if (den.isZero()) {den = new Complex(1.0e-99, 0.0);}
        return num.safeDiv(den);
	}
	private static Complex getTBoxB(
									Complex zOpen,
									Complex zShorted,
									Complex zLoaded,
									Complex zLoad) {
		//sometimes zShorted == zLoaded
		if (zShorted.equals(zLoaded)) {zShorted=zShorted.plus(new Complex(1.0e10,0.0));}
		Complex cmn = getTBoxCommon(zOpen, zShorted, zLoaded, zLoad);
		Complex b = zOpen.minus(cmn);
		return b;
	}
	private static Complex getTBoxC(Complex zOpen,
									Complex zShorted,
									Complex zLoaded,
									Complex zLoad) {
		if (zShorted.equals(zLoaded)) {zShorted = zShorted.plus(new Complex(1.0e10,0.0));}
		Complex cmn = getTBoxCommon(zOpen, zShorted, zLoaded, zLoad);
		return cmn;
	}
	public static Complex []  computeTBoxABC(Complex zOpen,
										Complex zShorted,
										Complex zLoaded,
										Complex zLoad) {
        // B and C come from the measurements, and A is then derived from B, C and zShorted. The
        // result array is ordered A, B, C.
        Complex zB = getTBoxB(zOpen, zShorted, zLoaded, zLoad);
        Complex zC = getTBoxC(zOpen, zShorted, zLoaded, zLoad);
        Complex zA = getTBoxA(zB, zC, zShorted);
        Complex[] rval = new Complex[3];
        rval[0] = zA;
        rval[1] = zB;
        rval[2] = zC;
		return rval;
	}

	public static double xToTheY(double x, double y) {
		// Computed as exp(y * ln x), so x must be positive; a negative x yields NaN through
		// Math.log.
		return java.lang.Math.exp(java.lang.Math.log(x)*y);
	}
	
	public static String complexToMagAngle(Complex gamma) {
		double mag = gamma.magnitude();
		// Radians are converted to degrees. Angles under 0.1 degree in magnitude are shown as
		// approximately 0, and magnitude and angle are joined with the angle sign.
		double phase = gamma.arg()*360.0/2/(Math.PI);
		String magStr = SCMath.doubleToEng(mag, 4, "Generator1");
		String angleStr = SCMath.doubleToEng(phase, 3, "Generator2");
		if (Math.abs(phase)<0.1) {
			angleStr = "\u22480";
		}
		String rval = magStr + "\u2220" +angleStr;
		return rval;
	}
}
