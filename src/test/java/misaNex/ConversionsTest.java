package misaNex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jalnobex.Complex;

/**
 * Two-port conversions against a network whose Y parameters are known: 20 ohm in series from port
 * 1, then -j30 across port 2.
 */
class ConversionsTest {
	static final Complex R = new Complex(20), X = new Complex(0, -30);
	// port 2 shorted leaves only the 20 ohm: Y11 = 1/20, Y21 = Y12 = -1/20; port 1 shorted puts
	// the 20 ohm across the -j30: Y22 = 1/20 + 1/-j30
	static final Y KNOWN = new Y(R.inverse(), R.inverse().negate(), R.inverse().negate(), R.inverse().plus(X.inverse()));

	@Test
	void yFromAbcdAndFromSIsTheNetworksY() {
		// the ABCD of the network, port 1 on the left: series then shunt
		ABCD abcd = new ABCD(Complex.ONE.plus(R.times(X.inverse())), R, X.inverse(), Complex.ONE);
		assertSameY(abcd.y(), "from ABCD");
		assertSameY(abcd.sprm(Complex.FIFTY, Complex.FIFTY).y(), "from S");
		// and back to the same ABCD
		Complex[] back = abcd.y().abcd().asArrayOfComplex(), want = abcd.asArrayOfComplex();
		for (int i = 0; i < 4; i++)
			assertTrue(back[i].minus(want[i]).magnitude() < 1e-9, "ABCD " + i + ": " + back[i] + " " + want[i]);
	}

	static void assertSameY(Y y, String from) {
		Complex[] got = { y.y11, y.y21, y.y12, y.y22 }, want = { KNOWN.y11, KNOWN.y21, KNOWN.y12, KNOWN.y22 };
		for (int i = 0; i < 4; i++)
			assertTrue(got[i].minus(want[i]).magnitude() < 1e-9, from + " " + y + " not " + KNOWN);
	}
}
