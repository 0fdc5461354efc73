/*
 * Reads one old-form component line padded with spaces and checks that it yields a ComponentRes
 * whose ohms field shows 75; the program is started once, and each step runs through
 * Started.onSwing.
 */
package components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jalnobex.Started;

/** Elements read from the old one-line form. */
class ComponentsTest {
	@BeforeAll
	static void start() throws Exception {
		Started.program();
	}

	@Test
	void lineWithSpacesAroundItsFieldsIsRead() throws Exception {
		// The line has spaces before, between and after its fields, and all of them must be
		// skipped.
		ComponentBase res = Started.onSwing(() -> SmithComponent.fromString("  SERIES_RES   ohms:75 "));
		assertTrue(res instanceof ComponentRes);
		assertEquals("75", Started.onSwing(() -> res.findParamByName("ohms").getFieldText()));
	}
}
