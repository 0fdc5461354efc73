package obveDex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import jalnobex.Complex;
import jalnobex.GBL;
import jalnobex.Started;
import misaNex.ABCD;
import misaNex.VI;

/** Netlists as an N block gives them, and the Netlist reused for a second circuit. */
class NetlistTest {
	@Test
	void stampConstantLeavesTheTwoPortAlone() throws Exception {
		Started.program();
		// stamp1 is a source of 5 between w3 and w2: a constant, which no ABCD holds
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "50", "johms", "0")
				+ Started.element("NETWORK", "N", "equ",
						"P1 w1 gnd; P2 w2 gnd; R1 20 w1 w3; stamp1 w3 1, 1 w2 -1, -1 = 5; X1 -30 w2 gnd;")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>");
		ABCD want = new ABCD().series(new Complex(20)).shunt(new Complex(0, -30));
		ABCD got = Started.onSwing(() -> GBL.theCircuitMenu.findComponentByLabel("N").abcd);
		for (VI vi : new VI[] { new VI(1, 0), new VI(0, 1) }) {
			VI g = got.apply(vi), w = want.apply(vi);
			assertTrue(g.v.essentiallyEquals(w.v) && g.i.essentiallyEquals(w.i), got + " not " + want);
		}
	}

	@Test
	void secondCircuitAfterClearIsPostProcessed() throws Exception {
		Netlist netlist = new Netlist();
		for (int pass = 0; pass < 2; pass++) {
			netlist.clear();
			// 1 V across 1 S drives 1 A through V1; cccs1 puts twice that current into 1 S at b
			netlist.addElement('V', "V1", new Complex[] { Complex.ONE }, "a", "gnd");
			netlist.addElement('Y', "R1", new Complex[] { Complex.ONE }, "a", "gnd");
			netlist.addElement('F', "cccs1", new Complex[] { Complex.TWO }, "b", "gnd", "V1");
			netlist.addElement('Y', "R2", new Complex[] { Complex.ONE }, "b", "gnd");
			netlist.stampMatrix();
			netlist.solve();
			assertEquals(2, netlist.getInResultColumn("b.v").magnitude(), 1e-9, "pass " + pass);
		}
	}
}
