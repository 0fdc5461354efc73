/*
 * Models a transmission line at one frequency. computeInternals turns nominal impedance, velocity
 * factor and three loss coefficients into per-unit R, L, G and C, then stores the complex Zo and
 * gamma that getZo and getGamma return. makeSimple overwrites the same two fields, so the getters
 * report whichever method ran last.
 */
package elvatro;

import jalnobex.Complex;
import jalnobex.GBL;

public class Compute {
	/**
	 * About 8.686; dividing a dB figure by it gives nepers.
	 */
	double NEPER = 20.0 / LN(10.0);
	double SL = 983.5710564304462;
	double SLfps = 9.835710564304461E08;
	double TWOPI = 2 * Math.PI;

	double Rdc;
	double Rhf;
	double Lhf;
	double Ghf;
	double Chf;

	double w;

	Complex Zinternal;
	Complex RjwL;
	Complex GjwC;

	Complex Zo;
	Complex gamma;

	double LN(double arg) {
		return Math.log(arg);
	}

	double SQRT(double arg) {
		return Math.sqrt(arg);
	}

	Complex COMPLEX(double r, double i, String ltr) {
		return new Complex(r, i);
	}

	Complex IMSUM(Complex a, Complex b) {
		return a.plus(b);
	}

	/**
	 * Computes a^b as exp(b·log a), e.g. (3+0j)^2 = exp(2·ln 3) = 9; a zero base is returned
	 * directly because its log is undefined.
	 */
	Complex IMPOWER(Complex a, double b) {
		if (a.isZero() && b != 0) {
			return new Complex(0.0, 0.0);
		}
		return a.log().times(new Complex(b, 0)).exp();
	}

	Complex IMSQRT(Complex a) {
		return a.sqrt();
	}

	Complex IMDIV(Complex a, Complex b) {
		// A helper function to do division
		return a.safeDiv(b);
	}

	Complex IMPRODUCT(Complex a, Complex b) {
		// A helper function to do multiplication
		return a.times(b);
	}

	public void computeInternals(double Freq_MHz, double Len_Ft, double NomZo, double NomVF, double K0_, double K1_,
			double K2_) {
		// Each coefficient is scaled by 1/100 and 1/NEPER, then R = 2·α·Zo and G = 2·α/Zo; with
		// the test inputs Rdc = 2·(0.118904/100/8.686)·51.5 ≈ 0.0141. Rhf grows with √f and Ghf
		// with f.
		Rdc = 2.0 * (K0_ / 100 / NEPER) * NomZo;
		Rhf = 2 * (K1_ / 100 / NEPER * SQRT(Freq_MHz)) * NomZo;
		// L·C = 1/(SLfps·NomVF)² and L/C = NomZo², so a lossless line yields Zo = NomZo.
		Lhf = NomZo / (SLfps * NomVF);
		Ghf = 2 * (K2_ / 100 / NEPER * Freq_MHz) / NomZo;
		Chf = 1.0 / (NomZo * SLfps * NomVF);

		w = TWOPI * Freq_MHz * 1e6;

		// The series impedance internal definition
		Zinternal = IMSQRT(IMSUM(IMPOWER(COMPLEX(Rdc, 0, "j"), 2), IMPOWER(COMPLEX(Rhf, Rhf, "j"), 2)));

		Complex Zint = Zinternal;

		// Series impedance R + jwL and shunt admittance G + jwC
		RjwL = IMSUM(Zint, COMPLEX(0, w * Lhf, "j"));
		GjwC = COMPLEX(Ghf, w * Chf, "j");

		// The "raw" Zo
		Zo = IMSQRT(IMDIV(RjwL, GjwC));

		// The "raw" gamma
		gamma = IMSQRT(IMPRODUCT(RjwL, GjwC));
	}

	public Complex getZo() {
		return Zo;
	}

	public Complex getGamma() {
		return gamma;
	}
	
	/**
	 * Splits alpha 90/10 into series and shunt loss, recovers L and C from Im(Zo·γ) and Im(γ/Zo)
	 * over the GBL omega, and returns √((R+jωL)/(G+jωC)); g reduces to 2·ad/Re(Zo).
	 */
	private static Complex iterateZo(Complex zo, Complex gamma, double alpha, int count) {
		if (alpha != gamma.real()) {
			System.out.println("SCMATH internal error 1");
		}
		double ac = alpha * .9;
		double ad = alpha * .1;

		double uH = zo.times(gamma).imag() / GBL.getOpOmega();
		double pF = gamma.safeDiv(zo).imag() / GBL.getOpOmega() / 1e-6;

		double r = 2 * ac * zo.real();
		double g = 2 * ad * zo.real() / zo.real() / zo.real();

		Complex num = new Complex(r, GBL.getOpOmega() * uH);
		Complex den = new Complex(g, GBL.getOpOmega() * pF * 1e-6);

		Complex rval = num.safeDiv(den);

		rval = rval.sqrt();

		return rval;
	}

	public Complex makeSimple(Complex zo, double lossDBPerUnit, double betaRadiansPerUnit, double velocityFactor) {

		// 0.1151 ≈ 1/NEPER, so 1 dB becomes about 0.1151 nepers.
		double alphaNepersPerUnit = lossDBPerUnit * .1151;
		gamma = new Complex(alphaNepersPerUnit, betaRadiansPerUnit);

		// A purely real Zo is refined with two fixed iterations
		if (zo.imag() == 0) {
			zo = iterateZo(zo, gamma, alphaNepersPerUnit,0);
			zo = iterateZo(zo, gamma, alphaNepersPerUnit,0);
		}

		gamma = gamma.safeDiv(new Complex(velocityFactor, 0));

		Zo = zo;

		return gamma;
	}

	public void test() {
		computeInternals(14.0, 100.0, 51.5, 0.66, 0.118904, 0.321239, 0.004695);
	}
}
