/*
 * Tests parameter fields inside the started program: a one-point sweep of the generator's MHz
 * value, a field holding several numbers, and a button showing the parenthesized part of its text.
 * Each interaction runs through Started.onSwing, which hands back the lambda's result. Text is
 * typed with enter, which sets the field and then runs its check. The sweep test finds its
 * sub-fields by label with the recursive field search.
 */
package parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jalnobex.GBL;
import jalnobex.Started;

/** Sweep, multi-number and parenthesized fields as the running program has them. */
class ParamsTest {
	/**
	 * Started once for the class, because the sweep test reads GBL.theGenerator and
	 * GBL.theChartControl from the running program.
	 */
	@BeforeAll
	static void start() throws Exception {
		Started.program();
	}

	@Test
	void sweepOfOnePointGivesItsFrom() throws Exception {
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "50", "johms", "0")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>");
		SCSweepParam sweep = Started.onSwing(() -> GBL.theGenerator.findParamByName("MHz").sweepParam);
		SCSimpleParam points = field(sweep, "points"), on = field(sweep, "doSweep"), from = field(sweep, "from");
		try {
			ArrayList<Double> swept = Started.onSwing(() -> {
				enter(points, "1");
				enter(on, "y");
				GBL.theChartControl.updateDataIfNecessary();
				return new ArrayList<Double>(sweep.getSweptValues());
			});
			assertEquals(1, swept.size());
			assertEquals(from.fieldsToValue(), swept.get(0), 1e-9);
		} finally {
			// Puts the points field back to 25 so that the one-point sweep does not carry over
			// into later tests sharing the started program.
			Started.onSwing(() -> enter(points, "25"));
		}
	}

	@Test
	void multiNumberFieldGivesItsFirstAndTunesEach() throws Exception {
		SCMultiParam swr = Started.onSwing(() -> new SCMultiParam("1.5 2  3", "swr", null));
		assertEquals(1.5, Started.onSwing(() -> swr.fieldsToValue()), 1e-12);
		assertTrue(Started.onSwing(() -> swr.doTune(2.0)));
		// Tuning by 2.0 multiplies each number, so "1.5 2  3" becomes "3 4 6" and the double space
		// is gone.
		assertEquals("3 4 6", Started.onSwing(() -> swr.getFieldText()));
	}

	@Test
	void closingParenthesisBeforeTheOpeningOneIsShown() throws Exception {
		SmithButton button = Started.onSwing(() -> new SmithButton("model"));
		button.doTrimToParened = true;
		Started.onSwing(() -> {
			button.setValue("odd) line (RG-8/U)");
			return null;
		});
		assertEquals("(RG-8/U)", button.displayValue);
	}

	static boolean enter(SCSimpleParam param, String text) {
		param.setFieldText(text);
		return param.checkAndAction();
	}

	/** The field of that label among the children of c, at any depth. */
	static SCSimpleParam field(Container c, String label) {
		// The search is depth first in component order, so a match inside an earlier child is
		// returned before a later sibling. It returns null when no label matches.
		for (Component child : c.getComponents()) {
			if (child instanceof SCSimpleParam && ((SCSimpleParam) child).getLabelText().equals(label))
				return (SCSimpleParam) child;
			if (child instanceof Container) {
				SCSimpleParam found = field((Container) child, label);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
