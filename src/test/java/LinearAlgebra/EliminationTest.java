package LinearAlgebra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import jalnobex.Complex;
import utilities.XYZ;

/** Elimination that leaves unknowns for later, and planes that meet in no point. */
class EliminationTest {
	@Test
	void leavingTheLastUnknownKeepsTheRowsAboveTrue() throws Exception {
		// x + y + z = 6, 2x + y + 3z = 13, x + 3y + 2z = 13: x = 1, y = 2, z = 3
		Complex[][] m = new Complex[3][];
		double[][] rows = { { 1, 1, 1, 6 }, { 2, 1, 3, 13 }, { 1, 3, 2, 13 } };
		for (int r = 0; r < 3; r++) {
			m[r] = new Complex[4];
			for (int c = 0; c < 4; c++)
				m[r][c] = new Complex(rows[r][c]);
		}
		ComplexMatrices.eliminateAllButN(1, null, m);
		// the row left holds z alone; each row above gives its unknown from z
		double z = m[2][3].real() / m[2][2].real();
		assertEquals(3, z, 1e-9);
		assertEquals(1, m[0][3].real() - m[0][2].real() * z, 1e-9);
		assertEquals(2, m[1][3].real() - m[1][2].real() * z, 1e-9);
	}

	@Test
	void planesThroughOneLineHaveNoIntersection() {
		XYZ a = new XYZ(0, 0, 0), b = new XYZ(1, 0, 0), c = new XYZ(2, 0, 0);
		Plane through = new Plane(a, b, c);
		assertThrows(MatricesException.class, () -> through.intersects(new Plane(a, b), new Plane(b, c)));
	}
}
