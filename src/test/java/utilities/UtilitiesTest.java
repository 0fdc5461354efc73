/*
 * Tests helpers of the utilities package within the started program. A ScrolledDocument's first
 * save fails with no backing file and succeeds once one is set. FileUtilities.incrementFileName is
 * checked on a numbered image name. XlateMathematica must stop with an error on input that no rule
 * takes.
 */
package utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jalnobex.Started;

/**
 * The helpers as the running program calls them: a text window saved to its file, the next
 * numbered image name and the formula translator.
 */
class UtilitiesTest {
	@BeforeAll
	static void start() throws Exception {
		Started.program();
	}

	@Test
	void aSaveWithoutAFileIsTriedAgainOnceOneIsSet() throws Exception {
		File file = new File(System.getProperty("user.home"), "scrolledDocument.txt");
		// The file is deleted first so that the read at the end can only see what this save wrote.
		file.delete();
		boolean[] saved = Started.onSwing(() -> {
			ScrolledDocument sd = new ScrolledDocument("compilerTest");
			sd.safeSetText("a = 1");
			boolean first = sd.writeBackingFile(false);
			sd.setBackingFile(file);
			boolean second = sd.writeBackingFile(false);
			sd.dispose();
			return new boolean[] { first, second };
		});
		assertFalse(saved[0]);
		assertTrue(saved[1]);
		assertEquals("a = 1", FileUtilities.readEntireFileToString(file));
	}// aSaveWithoutAFileIsTriedAgainOnceOneIsSet

	@Test
	void theNextImageNameCountsOnFromTheWholeNumber() {
		// 19 becomes 20, so the whole number before the extension is incremented, not just its
		// last digit.
		assertEquals("/tmp/chart20.png", FileUtilities.incrementFileName("/tmp/chart19.png"));
	}// theNextImageNameCountsOnFromTheWholeNumber

	@Test
	void aCharacterNoRuleTakesEndsTheTranslation() {
		// The ten-second preemptive timeout fails the test if the translation does not return.
		XlateMathematica xm = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new XlateMathematica("Complex", "  ", "a ^ 2"));
		assertTrue(xm.result.contains("ERROR"), xm.result);
	}// aCharacterNoRuleTakesEndsTheTranslation
}// class
