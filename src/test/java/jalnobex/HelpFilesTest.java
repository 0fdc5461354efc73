/*
 * Checks that each listed help document is found as a resource and begins and ends with the
 * markers of a complete PDF.
 */
package jalnobex;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

class HelpFilesTest {
	@Test
	void everyHelpDocumentIsAReadablePdf() throws Exception {
		for (String name : new String[] { "ReleaseNotes.pdf", "QRParticle.pdf", "SimSmithPrimer.pdf",
				"FBlockDescription.pdf", "NBlockDescription.pdf" }) {
			URL url = MainMenu.getResourceFile(name);
			assertNotNull(url, name);
			try (InputStream in = url.openStream()) {
				// ISO-8859-1 maps every byte to exactly one character, so binary PDF content reads
				// without decoding errors and keeps its length.
				String text = new String(in.readAllBytes(), "ISO-8859-1");
				assertTrue(text.startsWith("%PDF-") && text.trim().endsWith("%%EOF"), name);
			}
		}
	}
}
