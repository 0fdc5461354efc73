/*
 * Holds a fixed table of line types, each with the nominal impedance, velocity factor and K0, K1,
 * K2 loss coefficients that Compute.computeInternals takes. getOptions lists the display names in
 * table order, and find maps a display name back to its row by linear search. Display names carry
 * the impedance suffix that the Entry constructor appends, so a name passed to find must include
 * it, as the strings from getOptions do; the bare first constructor argument never matches. Rows
 * whose K2 is zero give a shunt conductance Ghf of zero.
 */
package elvatro;

import java.util.ArrayList;

/**
 * The two lossless rows have all coefficients zero, so computeInternals gets Rdc = Rhf = Ghf = 0
 * and Zo = √(jωL/jωC) = √(L/C), which is exactly the nominal 50 or 75 ohm with no imaginary part.
 * Several rows share identical numbers under different names; each is still a separate Entry, and
 * the table order is the order getOptions reports. The array is built once per Database instance
 * and no shown method changes it.
 */
public class Database {
	// Line name, nominal Zo, velocity factor and loss coefficients K0, K1, K2

	Entry entries[] = new Entry[] { new Entry("Andrew Braided  (CNT-100)", 50.00, 0.66, 0.352647, 0.691672, 0.001106),
			new Entry("Andrew Braided  (CNT-195)", 50.00, 0.80, 0.108574, 0.363325, 0.000299),
			new Entry("Andrew Braided  (CNT-240)", 50.00, 0.83, 0.062452, 0.260761, 0.000000),
			new Entry("Andrew Braided  (CNT-300)", 50.00, 0.83, 0.039521, 0.201307, 0.000000),
			new Entry("Andrew Braided  (CNT-400)", 50.00, 0.85, 0.026753, 0.131386, 0.000000),
			new Entry("Andrew Braided  (CNT-600)", 50.00, 0.87, 0.015027, 0.082774, 0.000059),
			new Entry("Andrew Heliax  (LDF4-50A)", 50.00, 0.88, 0.008946, 0.064142, 0.000193),
			new Entry("Andrew Heliax  (LDF5-50A)", 50.00, 0.89, 0.005906, 0.034825, 0.000153),
			new Entry("Andrew Heliax   (LDF6-50)", 50.00, 0.89, 0.003561, 0.022861, 0.000131),
			new Entry("Belden 8215     (RG-6A/U)", 75.00, 0.66, 0.375388, 0.246660, 0.002253),
			new Entry("Belden 7915A  (RG-6/HDTV)", 75.00, 0.83, 0.063697, 0.195292, 0.000071),
			new Entry("Belden 9116   (RG-6/CATV)", 75.00, 0.83, 0.615093, 0.196584, 0.000190),
			new Entry("Belden 8237      (RG-8/U)", 52.00, 0.66, 0.025891, 0.185562, 0.001357),
			new Entry("Belden 9251      (RG-8/U)", 52.00, 0.66, 0.025891, 0.185562, 0.001357),
			new Entry("Belden 9913      (RG-8/U)", 50.00, 0.84, 0.402115, 0.129373, 0.000223),
			new Entry("Belden 9913F7    (RG-8/U)", 52.00, 0.85, 0.024220, 0.158114, 0.000000),
			new Entry("Belden 9914      (RG-8/U)", 50.00, 0.82, 0.019978, 0.139420, 0.000000),
			new Entry("Belden 9258       (RG-8X)", 50.00, 0.82, 0.066013, 0.288776, 0.002125),
			new Entry("Belden 8213     (RG-11/U)", 75.00, 0.84, 0.190155, 0.113867, 0.001554),
			new Entry("Belden 8238     (RG-11/U)", 75.00, 0.66, 0.042271, 0.199492, 0.000720),
			new Entry("Belden 8261    (RG-11A/U)", 75.00, 0.66, 0.042271, 0.199492, 0.000720),
			new Entry("Belden 9212     (RG-11/U)", 76.00, 0.66, 0.041715, 0.198907, 0.000803),
			new Entry("Belden 8219    (RG-58A/U)", 53.50, 0.73, 0.104718, 0.398776, 0.005265),
			new Entry("Belden 8240    (RG-58A/U)", 51.50, 0.66, 0.118904, 0.321239, 0.004695),
			new Entry("Belden 8259    (RG-58A/U)", 50.00, 0.66, 0.129420, 0.436326, 0.009218),
			new Entry("Belden 8262    (RG-58C/U)", 50.00, 0.66, 0.129420, 0.403833, 0.008761),
			new Entry("Belden 9201     (RG-58/U)", 52.00, 0.66, 0.129453, 0.320710, 0.004718),
			new Entry("Belden 8212     (RG-59/U)", 75.00, 0.78, 0.603418, 0.280797, 0.002069),
			new Entry("Belden 8241     (RG-59/U)", 75.00, 0.66, 0.594885, 0.319915, 0.001754),
			new Entry("Belden 8263    (RG-59B/U)", 75.00, 0.66, 0.594885, 0.319915, 0.001754),
			new Entry("Belden 9269    (RG-62A/U)", 90.00, 0.84, 0.212804, 0.271020, 0.000073),
			new Entry("Belden 9857     (RG-63/U)", 125.00, 0.84, 0.147313, 0.149965, 0.000989),
			new Entry("Belden 83242  (RG-142B/U)", 50.00, 0.70, 0.187615, 0.353181, 0.001996),
			new Entry("Belden 7805    (RG-174/U)", 50.00, 0.66, 0.356990, 0.690569, 0.001356),
			new Entry("Belden 8216    (RG-174/U)", 50.00, 0.66, 2.156088, 0.777862, 0.008695),
			new Entry("Belden 83265  (RG-178B/U)", 50.00, 0.695, 3.098352, 1.448062, 0.000000),
			new Entry("Belden 83269  (RG-188A/U)", 50.00, 0.695, 0.865983, 0.856815, 0.001408),
			new Entry("Belden 8267    (RG-213/U)", 50.00, 0.66, 0.256179, 0.154587, 0.003135),
			new Entry("Belden 8268    (RG-214/U)", 50.00, 0.66, 0.020846, 0.163915, 0.002752),
			new Entry("Belden 84303   (RG-303/U)", 50.00, 0.70, 0.178929, 0.338634, 0.003147),
			new Entry("Belden 84316   (RG-316/U)", 50.00, 0.695, 1.189647, 0.800401, 0.003536),
			new Entry("CommScope  2427K   (RG-8)", 50.00, 0.84, 0.020151, 0.136083, 0.001562),
			new Entry("CommScope 3227     (RG-8)", 50.00, 0.84, 0.020151, 0.123024, 0.000460),
			new Entry("Davis RF      (Bury-Flex)", 50.00, 0.82, 0.025189, 0.154616, 0.000000),
			new Entry("Radioware     (RG-6)", 75.00, 0.82, 0.063697, 0.196827, 0.000257),
			new Entry("Radioware    (RG-8X)", 50.00, 0.78, 0.466609, 0.316133, 0.003738),
			new Entry("Radioware    (RG-11)", 75.00, 0.78, 0.178674, 0.130375, 0.001802),
			new Entry("Radioware    (RG-58)", 50.00, 0.66, 0.129420, 0.403626, 0.008667),
			new Entry("Radioware   (RG-174)", 50.00, 0.66, 2.108132, 0.868020, 0.002986),
			new Entry("Radioware   (RG-213)", 50.00, 0.66, 0.025189, 0.199693, 0.002006),
			new Entry("Radioware  (RF-9913)", 50.00, 0.84, 0.186127, 0.123263, 0.000541),
			new Entry("Radioware (RF-9914F)", 50.00, 0.83, 0.298145, 0.140867, 0.000557),
			new Entry("Tandy Cable  (RG-8X)", 50.00, 0.78, 0.069487, 0.316119, 0.002984),
			new Entry("Tandy Cable  (RG-58)", 50.00, 0.66, 0.138974, 0.378678, 0.003754),
			new Entry("Tandy Cable  (RG-59)", 75.00, 0.66, 0.191090, 0.300255, 0.000076),
			new Entry("Times     (LMR-100A)", 50.00, 0.66, 0.786073, 0.709385, 0.001766),
			new Entry("Times      (LMR-195)", 50.00, 0.76, 0.108574, 0.358541, 0.000424),
			new Entry("Times      (LMR-200)", 50.00, 0.83, 0.089117, 0.326439, 0.000172),
			new Entry("Times      (LMR-240)", 50.00, 0.84, 0.061583, 0.239481, 0.000447),
			new Entry("Times   (LMR-240-UF)", 50.00, 0.84, 0.070964, 0.293214, 0.000307),
			new Entry("Times   (LMR-240-75)", 75.00, 0.84, 0.081010, 0.232188, 0.000260),
			new Entry("Times      (LMR-300)", 50.00, 0.85, 0.037610, 0.196637, 0.000181),
			new Entry("Times      (LMR-400)", 50.00, 0.85, 0.026405, 0.124805, 0.000187),
			new Entry("Times   (LMR-400-UF)", 50.00, 0.85, 0.023626, 0.147204, 0.000315),
			new Entry("Times   (LMR-400-75)", 75.00, 0.85, 0.024031, 0.112936, 0.000374),
			new Entry("Times      (LMR-500)", 50.00, 0.86, 0.018154, 0.094339, 0.000332),
			new Entry("Times      (LMR-600)", 50.00, 0.87, 0.015027, 0.072828, 0.000353),
			new Entry("Times   (LMR-600-UF)", 50.00, 0.87, 0.014158, 0.093622, 0.000237),
			new Entry("Times   (LMR-600-75)", 75.00, 0.87, 0.014998, 0.070230, 0.000260),
			new Entry("Times      (LMR-900)", 50.00, 0.87, 0.009468, 0.055074, 0.000065),
			new Entry("Times     (LMR-1200)", 50.00, 0.88, 0.005993, 0.038836, 0.000143),
			new Entry("Times     (LMR-1700)", 50.00, 0.89, 0.004169, 0.022220, 0.000275),
			new Entry("Wireman (CQ102)     (RG-8)", 50.00, 0.84, 0.023452, 0.131438, 0.000000),
			new Entry("Wireman (CQ106)     (RG-8)", 50.00, 0.82, 0.025623, 0.164155, 0.000000),
			new Entry("Wireman (CQ1000)    (RG-8)", 50.00, 0.85, 0.025189, 0.131439, 0.000000),
			new Entry("Wireman (CQ116)     (RG-8X)", 50.00, 0.78, 0.066013, 0.242334, 0.003309),
			new Entry("Wireman (CQ117)     (RG-8X)", 50.00, 0.72, 0.066013, 0.327886, 0.001195),
			new Entry("Wireman (CQ118)     (RG-8X)", 50.00, 0.80, 0.063407, 0.239480, 0.001934),
			new Entry("Wireman (CQ124)     (RG-58)", 50.00, 0.66, 0.255365, 0.482485, 0.000295),
			new Entry("Wireman (CQ129FF)   (RG-58)", 52.00, 0.78, 0.126112, 0.473162, 0.000000),
			new Entry("Wireman (CQ113)    (RG-213)", 50.00, 0.66, 1.104626, 0.120013, 0.001291),
			new Entry("Wireman (CQ142A)   (RG-217)", 50.00, 0.66, 0.024494, 0.152518, 0.000171),
			new Entry("UTP (Cat 3)", 100.0, 0.61, 0.2475480, 0.6833490, 0.083457),
			new Entry("UTP (Cat 5E)", 100.0, 0.61, 0.2475480, 0.6125380, 0.006121),
			new Entry("UTP (Cat 6)", 100.0, 0.61, 0.2475480, 0.5918140, 0.000360),
			new Entry("(STP-A 150)", 150.0, 0.61, 0.1013350, 0.3261960, 0.006211),
			new Entry("Wireman (551 LL)", 400.0d, 0.902d, 0.249956d, 0.0445590d, 0.0012d),
			new Entry("Wireman (552 LL)", 380.0d, 0.918d, 0.355771d, 0.0411260d, 0.001d),
			new Entry("Wireman (553 LL)", 395.0d, 0.902d, 0.0777080d, 0.078862d, 0.0009d),
			new Entry("Wireman (554 LL)", 360.0d, 0.930d, 0.149143d, 0.0436400d, 0.0017d),
			new Entry("Wireman (551 LL) (ice/snow)", 390.0d, 0.8640d, 0.2563650d, 0.0457020d, 0.086984d),
			new Entry("Wireman (552 LL) (ice/snow)", 365.0d, 0.8830d, 0.3703920d, 0.0428160d, 0.077033d),
			new Entry("Wireman (553 LL) (ice/snow)", 380.0d, 0.8690d, 0.0807750d, 0.0819750d, 0.069739d),
			new Entry("Wireman (554 LL) (ice/snow)", 350.0d, 0.8870d, 0.1534040d, 0.0448870d, 0.092957d),
			new Entry("Generic (300 Tubular)", 300.0d, 0.8000d, 0.0217150d, 0.0922400d, 0.0010890d),
			new Entry("Generic (450 Window)", 450.0d, 0.9100d, 0.0096510d, 0.0224390d, 0.0004590d),
			new Entry("Generic (600 Open)", 600.0d, 0.9200d, 0.0036190d, 0.0192190d, 0.00009d),
			new Entry("Ideal (lossless) 50 ohm", 50.0d, 0.66d, 0.0d, 0.0d, 0.0d),
			new Entry("Ideal (lossless) 75 ohm", 75.0d, 0.66d, 0.0d, 0.0d, 0.0d), };

	/**
	 * Builds a new list on each call with one display name per row, in table order, so callers may
	 * change the list without touching the table, and index i of the list matches entries[i].
	 */
	public ArrayList<String> getOptions() {
		ArrayList<String> rval = new ArrayList<String>();
		for (Entry e : entries) {
			rval.add(e.name);
		}
		return rval;
	}

	/**
	 * Compares the argument with each display name and returns the first row that matches, or null
	 * when none does, so callers must check for null. The match is exact and case-sensitive,
	 * including the spacing inside names and the ohm suffix, e.g. "Ideal (lossless) 50 ohm (50.0
	 * ohm)" finds the lossless 50 ohm row. A null name throws NullPointerException because equals
	 * is called on it.
	 */
	public Entry find(String name) {
		for (Entry e : entries) {
			if (name.equals(e.name)) {
				return e;
			}
		}
		// Reached only when no display name equals the argument.
		return null;
	}
}
