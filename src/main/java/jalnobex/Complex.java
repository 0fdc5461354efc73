package jalnobex;

/**
 * Immutable complex number; every operation returns a new Complex and leaves this one unchanged.
 */
public class Complex
{
	private final double re;
	private final double im;

	public static final Complex ZERO = new Complex(0.0, 0.0);
	public static final Complex ONE = new Complex(1.0, 0.0);
	public static final Complex TWO = new Complex(2.0, 0.0);
	public static final Complex FIFTY = new Complex(50.0, 0.0);
	public static final Complex MONE = new Complex(-1.0, 0.0);
	public static final Complex MINUSONE = MONE;
	/**
	 * An open circuit, and the admittance of the netlist's port resistor _Rmin: not above
	 * Netlist's 1e50 short test, so _Rmin stays a resistor and a 0 ohm part beside it does not
	 * close a loop of voltage sources.
	 */
	public static final Complex HUGE = new Complex(1e50, 0.0);
	/** A short circuit: same as ABCD's tiny, nonzero in both parts. */
	public static final Complex TINY = new Complex(1e-99, 1e-99);

	// essentiallyEquals tolerances: relative to the larger magnitude, and absolute near zero
	static final double RELATIVE_TOLERANCE = 1e-9;
	static final double ABSOLUTE_TOLERANCE = 1e-12;
	// tan and tanh reach their limits (±j or ±1) to double precision beyond this argument
	static final double SATURATION = 20.0;

	public Complex(double re)
	{
		this(re, 0.0);
	}// .ctor

	public Complex(double re, double im)
	{
		this.re = re;
		this.im = im;
	}// .ctor

	public double real(){return re;}
	public double imag(){return im;}

	public double magnitude()
	{
		// hypot neither overflows nor underflows in the squares
		return Math.hypot(re, im);
	}// magnitude

	/** Angle in radians, -pi to pi. */
	public double arg()
	{
		return Math.atan2(im, re);
	}// arg

	/** Sum of this and all the arguments. */
	public Complex plus(Complex... args)
	{
		double r = re, i = im;
		for(Complex c : args){r += c.re; i += c.im;}
		return new Complex(r, i);
	}// plus

	public Complex minus(Complex c)
	{
		return new Complex(re - c.re, im - c.im);
	}// minus

	/** Product of this and all the arguments, taken left to right. */
	public Complex times(Complex... args)
	{
		double r = re, i = im;
		for(Complex c : args){
			double t = r * c.re - i * c.im;
			i = r * c.im + i * c.re;
			r = t;
		}
		return new Complex(r, i);
	}// times

	public Complex times(double d)
	{
		return new Complex(re * d, im * d);
	}// times

	public Complex negate()
	{
		return new Complex(-re, -im);
	}// negate

	/** Change sign, the same as negate. */
	public Complex chs()
	{
		return negate();
	}// chs

	public Complex conj()
	{
		return new Complex(re, -im);
	}// conj

	/** 1/this; the inverse of zero is 1e60. */
	public Complex inverse()
	{
		return ONE.safeDiv(this);
	}// inverse

	/**
	 * this/c. The quotient is scaled by the larger part of c (Smith's method), so no square of c
	 * overflows or underflows. A zero divisor counts as 1e-60: x/0 is x times 1e60, and 0/0 is 0;
	 * so the admittance of a 0 ohm part is above Netlist's 1e50 short test.
	 */
	public Complex safeDiv(Complex c)
	{
		if(c.isZero()) return times(1e60);
		if(Math.abs(c.re) >= Math.abs(c.im)){
			double r = c.im / c.re;
			double den = c.re + c.im * r;
			return new Complex((re + im * r) / den, (im - re * r) / den);
		}
		double r = c.re / c.im;
		double den = c.re * r + c.im;
		return new Complex((re * r + im) / den, (im * r - re) / den);
	}// safeDiv

	/** Principal square root (real part not negative). */
	public Complex sqrt()
	{
		if(isZero()) return ZERO;
		// t is the larger part of the root; the other is found by division, free of cancellation
		double t = Math.sqrt((Math.abs(re) + magnitude()) / 2.0);
		if(re >= 0) return new Complex(t, im / (2.0 * t));
		// a negative real with a zero imaginary part of either sign has the root +jt
		return new Complex(Math.abs(im) / (2.0 * t), im < 0 ? -t : t);
	}// sqrt

	public Complex exp()
	{
		double m = Math.exp(re);
		return new Complex(m * Math.cos(im), m * Math.sin(im));
	}// exp

	/** Principal natural log; the log of zero is that of the smallest double, so exp gives 0 back. */
	public Complex log()
	{
		double m = magnitude();
		if(m == 0) m = Double.MIN_VALUE;
		return new Complex(Math.log(m), arg());
	}// log

	public Complex sin()
	{
		return new Complex(Math.sin(re) * Math.cosh(im), Math.cos(re) * Math.sinh(im));
	}// sin

	public Complex cos()
	{
		return new Complex(Math.cos(re) * Math.cosh(im), -Math.sin(re) * Math.sinh(im));
	}// cos

	public Complex tan()
	{
		// (sin 2a + j sinh 2b)/(cos 2a + cosh 2b); far from the real axis it is ±j
		if(Math.abs(im) > SATURATION) return new Complex(0.0, Math.signum(im));
		double den = Math.cos(2 * re) + Math.cosh(2 * im);
		return new Complex(Math.sin(2 * re) / den, Math.sinh(2 * im) / den);
	}// tan

	public Complex sinh()
	{
		return new Complex(Math.sinh(re) * Math.cos(im), Math.cosh(re) * Math.sin(im));
	}// sinh

	public Complex cosh()
	{
		return new Complex(Math.cosh(re) * Math.cos(im), Math.sinh(re) * Math.sin(im));
	}// cosh

	public Complex tanh()
	{
		// (sinh 2a + j sin 2b)/(cosh 2a + cos 2b); far from the imaginary axis it is ±1
		if(Math.abs(re) > SATURATION) return new Complex(Math.signum(re), 0.0);
		double den = Math.cosh(2 * re) + Math.cos(2 * im);
		return new Complex(Math.sinh(2 * re) / den, Math.sin(2 * im) / den);
	}// tanh

	/** Exactly zero in both parts. */
	public boolean isZero()
	{
		return re == 0 && im == 0;
	}// isZero

	public boolean notZero()
	{
		return !isZero();
	}// notZero

	/** Equal within rounding: relative to the larger magnitude, or absolutely near zero. */
	public boolean essentiallyEquals(Complex c)
	{
		double d = minus(c).magnitude();
		return d <= ABSOLUTE_TOLERANCE || d <= RELATIVE_TOLERANCE * Math.max(magnitude(), c.magnitude());
	}// essentiallyEquals

	/** Exact equality of both parts; 0.0 and -0.0 are equal. */
	@Override public boolean equals(Object o)
	{
		if(!(o instanceof Complex)) return false;
		Complex c = (Complex) o;
		return re == c.re && im == c.im;
	}// equals

	@Override public int hashCode()
	{
		// adding 0.0 turns -0.0 into 0.0, matching equals
		return 31 * Double.hashCode(re + 0.0) + Double.hashCode(im + 0.0);
	}// hashCode

	@Override public String toString()
	{
		return re + (im < 0 ? "-j" : "+j") + Math.abs(im);
	}// toString
}// class Complex
