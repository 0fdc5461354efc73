/*
 * Reads a one-decade E24 list of resistor values from a text file and moves a focused 4.6k
 * resistor along it with the standard-value buttons. Closest gives 4.7k, next gives 5.1k, and two
 * presses of previous give 4.7k and then 4.3k.
 */
package jalnobex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import parameters.SCSimpleParam;
import parameters.SmithButton;

class StandardValuesTest {
	@Test
	void buttonsMoveTheFocusedValueAlongTheLoadedFile() throws Exception {
		Started.program();
		File e24 = new File(System.getProperty("user.home"), "e24.txt");
		// The file mixes a comment line, blank-separated values and comma-separated values, all
		// with k suffixes; every one must be read as a standard value.
		Files.writeString(e24.toPath(), "// E24, one decade\n1.0k 1.1k 1.2k 1.3k 1.5k 1.6k 1.8k 2.0k 2.2k 2.4k 2.7k 3.0k\n"
				+ "3.3k, 3.6k, 3.9k, 4.3k, 4.7k, 5.1k, 5.6k, 6.2k, 6.8k, 7.5k, 8.2k, 9.1k\n");
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "50", "johms", "0")
				+ Started.element("SERIES_RES", "A", "ohms", "4.6k")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>");
		StandardValues standards = GBL.theStandards;
		SCSimpleParam ohms = Started.onSwing(() -> {
			standards.readStandardValues(standards.resistors, e24.getPath());
			SCSimpleParam p = GBL.theCircuitMenu.findComponentByLabel("A").findParamByName("ohms");
			p.getFocus();
			return p;
		});
		// The buttons act on the focused field, so the test waits up to five seconds for this
		// field to gain focus.
		for (int i = 0; i < 50 && !Started.onSwing(() -> ohms.hasFocus()); i++)
			Thread.sleep(100);
		assertEquals("4.7k", press(standards.closestStandard, ohms));
		assertEquals("5.1k", press(standards.nextStandard, ohms));
		assertEquals("4.7k", press(standards.prevStandard, ohms));
		assertEquals("4.3k", press(standards.prevStandard, ohms));
	}

	/** What a press of the button leaves in the parameter's field. */
	static String press(SmithButton button, SCSimpleParam param) throws Exception {
		return Started.onSwing(() -> {
			// Calls the handler directly with the button as the event source and its text as the
			// command, as a click would.
			GBL.theStandards.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getText()));
			return param.getFieldText();
		});
	}
}
