/*
 * Holds one line type's nominal impedance, velocity factor and loss coefficients under a display
 * name ending in the impedance, e.g. " (50.0 ohm)".
 */
package elvatro;

public class Entry {
	String name;

	public double nomZo;
	public double nomVF;
	public double k0;
	public double k1;
	public double k2;

	public Entry(String n, double nZo, double nVf, double k0_, double k1_, double k2_) {
		this.name = n + " (" + nZo + " ohm)";
		this.nomZo = nZo;
		this.nomVF = nVf;
		this.k0 = k0_;
		this.k1 = k1_;
		this.k2 = k2_;
	}
}
