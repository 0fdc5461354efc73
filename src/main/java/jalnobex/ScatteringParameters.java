package jalnobex;

import java.util.Map;
import java.util.TreeMap;

import misaNex.SPRM;

/**
 * Looks up the S-Parameters by frequency
 * 
 * 
 */
public class ScatteringParameters {
	double megaHz;

	/**
	 * These are the second and second-to-last points, cached for extrapolation outside the data.
	 * setSeconds refreshes them after every addItem.
	 */
	Map.Entry<Double, SPRM> secondToLast = null;
	Map.Entry<Double, SPRM> second = null;
	Impedances impedances = null;
	boolean isAnS2P = false;
	boolean isShunt = false;

	private TreeMap<Double, SPRM> pointTree = new TreeMap<Double, SPRM>();
	private String name;
	String path;
	public Complex[] referenceImpedances = {Complex.FIFTY, Complex.FIFTY};

	public ScatteringParameters(String name) {
		this.name = name;
	}

	/**
	 * A repeated frequency replaces the earlier point. The Impedances object is created once, with
	 * the path as it is at the first add.
	 */
	public void addItem(double dMegaHz, SPRM dSPRM) {
		pointTree.put(Double.valueOf(dMegaHz), dSPRM);
		setSeconds();
		if (impedances == null) {
			// Impedance lookup Loci by Frequency
			impedances = new Impedances(path);
		}
		Complex result;
		if (isAnS2P) {
			if (isShunt) {
				result = GtoZShunt(dSPRM.s11, dSPRM.Zo1);
			} else {
				result = GtoZSeries(dSPRM.s11, dSPRM.Zo1);
			}
		} else {
			result = SCMath.rhoToZ(dSPRM.s11, dSPRM.Zo1);
		}
		impedances.addItem(dMegaHz, result.real(), result.imag());

	}

	public void adumpTree() {
		System.out.println("Scattering Tree");
		for (Map.Entry<Double, SPRM> pnt : pointTree.entrySet()) {
			System.out.println("Tree Now::" + pnt.getValue());
		}
	}

	/**
	 * Interpolates linearly on the real and imaginary parts. A frac outside 0..1 extrapolates. For
	 * example, 0.2+0j and 0.4+0.2j at frac 0.5 give 0.3+0.1j.
	 */
	public Complex travel(Complex below, Complex above, double frac) {

		Complex value = new Complex((below.real() + ((above.real() - below.real()) * frac)),

				(below.imag() + ((above.imag() - below.imag()) * frac)));

		return value;
	}

	/**
	 * Pulls each end out briefly so the next entry can be read, then restores it. The tree must
	 * not be empty. With one point, both cached entries become null.
	 */
	public void setSeconds() {
		Map.Entry<Double, SPRM> first = pointTree.firstEntry();
		pointTree.remove(first.getKey());
		second = pointTree.firstEntry();
		pointTree.put(first.getKey(), first.getValue());
		Map.Entry<Double, SPRM> last = pointTree.lastEntry();
		pointTree.remove(last.getKey());
		secondToLast = pointTree.lastEntry();
		pointTree.put(last.getKey(), last.getValue());

	}

	public SPRM warn(double MHz) {
		double lowest = pointTree.isEmpty() ? 0 : pointTree.firstKey();
		double highest = pointTree.isEmpty() ? 0 : pointTree.lastKey();
		GBL.theWarnDialog.addWarn(
				("Frequency Out of Range of file:" + getName()),
				(("Frequency:" + MHz + " out of range:"+lowest + " to "+highest)));
		return null;

	}

	/**
	 * Warns only beyond 1% relative distance from the nearer end. For example, low 10 and what
	 * 9.95 gives 0.005, so no warning.
	 */
	public void checkOutOfRange(double low, double what, double high) {
		if (( low <= what) && (what <= high)) {
			return;// being lower equal good
		}
		double distanceA = Math.abs((low -what)/low);
		double distanceB = Math.abs((high - what)/high);
		double distance = Math.min(distanceA,distanceB);
		if (distance < .01){// 1%
			return;//ok
		}
		
			warn(what);
		

	}

	/**
	 * No points gives a warning and null. One point is returned for any frequency. A frequency
	 * below or above the data extrapolates from the two end points.
	 */
	public SPRM findScattering(double freq) {
		/**
		 * this is the score card to determine what the scattering is. IE: What is in a box
		 * 
		 */

		if (pointTree.size() == 0) {// sorry nothing to see here folks
			return warn(freq);
		}
		// we know there is one or more data points
		if (pointTree.size() == 1) { // can be lazy
			return pointTree.firstEntry().getValue();
		} else {// there are more than 1
			Map.Entry<Double, SPRM> below = pointTree.floorEntry(freq);
			Map.Entry<Double, SPRM> above = pointTree.ceilingEntry(freq);
			if (below == null) { // was below the lowest
				below = pointTree.firstEntry();
				above = second; // there are at least 2 in tree
			} else if (above == null) { // was above the highest
				below = secondToLast;
				above = pointTree.lastEntry();
			} else {
				// key(s) in tree
				if (below.getKey() == freq) {
					return below.getValue();// the below is the answer
				} else if (above.getKey() == freq) {
					return above.getValue();// let the chips fall
				}
			}
			// if the code has gotten here below and above bracket freq
			// or are the two end points used to extrapolate
			double frac = (freq - below.getKey()) / (above.getKey() - below.getKey());
			checkOutOfRange(below.getKey(),freq,above.getKey());
			SPRM value = new SPRM(travel(below.getValue().s11, above.getValue().s11, frac),
					travel(below.getValue().s21, above.getValue().s21, frac),
					travel(below.getValue().s12, above.getValue().s12, frac),
					travel(below.getValue().s22, above.getValue().s22, frac), below.getValue().Zo1,
					below.getValue().Zo2);
			return value;
		}// more than 1

	}

	public void setName(String Iname) {
		this.name = Iname;
	}

	public String getName() {
		return (name);
	}

	public Impedances getImpedances() {
		return impedances;
	}

	/**
	 * Transforms ScatteringParameters to Impedances, using the shunt or series conversion for S2P data.
	 * 
	 * @param sParams
	 *            the scattering parameters to convert
	 * @return the impedances, or null if sParams is null
	 */
	public static Impedances oldtouchstoneToImpedances(ScatteringParameters sParams) {
		if (sParams == null) {
			return null;
		}
		Impedances rval = new Impedances(sParams.name);

		for (Map.Entry<Double, SPRM> pnt : sParams.pointTree.entrySet()) {
			double f = pnt.getKey();
			SPRM sparams = pnt.getValue();
			Complex result;
			if (sParams.isAnS2P) {
				if (sParams.isShunt) {
					result = GtoZShunt(sparams.s11, sparams.Zo1);
				} else {
					result = GtoZSeries(sparams.s11, sparams.Zo1);
				}
			} else {
				result = SCMath.rhoToZ(sparams.s11, sparams.Zo1);
			}

			rval.addItem(f, result.real(), result.imag());
		}
		return rval;
	}

	/**
	 * Gives the shunt element whose parallel combination with Zo equals Ze, since z·Zo/(z+Zo)=Ze.
	 */
	static Complex GtoZShunt(Complex s11, Complex Zo) {
		Complex Ze = SCMath.arcGamma(s11);
		Complex z = Ze.times(Zo).safeDiv(Zo.minus(Ze));
		return z;
	}

	/**
	 * Gives the series element that, ahead of a Zo load, presents Ze.
	 */
	static Complex GtoZSeries(Complex s11, Complex Zo) {
		Complex Ze = SCMath.arcGamma(s11);
		Complex z = Ze.minus(Zo);
		return z;
	}
}
