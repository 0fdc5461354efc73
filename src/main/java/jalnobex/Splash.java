/*
 * Holds the startup release notes and remembers which ones the user has dismissed. doSplash
 * prompts through the notes not yet shown, fromXMLLike marks as shown those named in a saved
 * SPLASH block, and toString writes the shown names back in that same form, so a dismissed note
 * stays hidden across sessions.
 */
package jalnobex;

import java.util.ArrayList;

import utilities.FileUtilities;
import utilities.XMLLike;

public class Splash {
	class OneSplash {
		public OneSplash(String n, String msg) {
			name = n;
			message = msg;
		}

		String name;
		String message;
		boolean shown = false;
	}

	ArrayList<OneSplash> splashes = new ArrayList<OneSplash>();

	public Splash() {
		splashes.add(new OneSplash("MouseWheelDirection1",
				"9.9  Changed the mouse wheel direction\n        to be consistant with other applications.\n    If you changed the gain on the mouse wheel\n    you will need to readjust "));
		splashes.add(new OneSplash("selfSigned",
				"9.9  Self Signed\n        I now sign the code (Windows/Linux/Java) with a\n     self signed certificate.  For those of you interested,\n     you can add my selfSigned certificate to your 'trusted'\n     certificates and avoid future warnings."));
		splashes.add(new OneSplash("ReducedSplash",
				"9.9  Reduced Splash\n        Startup Splashes are used for critial information.\n     See 'help/latest release notes' for mundate information."));

		splashes.add(new OneSplash("SimSmithLogFile",
				"9.9  SimSmithLogFile\n        If you want to report a problem, please\n     send me the lastSimSmithCircuit???.ss file, \n     any impedance files you are using, and\n     the '.SimSmithLogFile' found in your home\n     directory."));

	}

	/**
	 * Walks the list from last to first, so the most recently added note is asked about first. A
	 * prompt appears only while answer is still 0, and any other answer stops further prompts.
	 * Answers 1 and -1 mark nothing, while any other value marks this note and each later note the
	 * loop reaches as shown; for example, an answer of 2 on the first prompt marks all four.
	 */
	public void doSplash(boolean force) {
		int answer = 0;
		for (int i = splashes.size() - 1; i >= 0; i--) {
			OneSplash splash = splashes.get(i);
			if (force || !splash.shown) {
				String[] options = { "Next", "Tell me more later", "I know all this" };
				if (answer == 0)
					answer = FileUtilities.makeChoice(-1, "Release Note", splash.message, options);
				if (answer != 1 && answer != -1) {
					splash.shown = true;
				}
			}// not shown
		}// for each splash
	}

	public boolean fromXMLLike(XMLLike xmlLike) {
		while (xmlLike.continueUntilEnd("SPLASH")) {
			String name = xmlLike.peekName();
			for (OneSplash splash : splashes) {
				if (name.equals(splash.name))
					splash.shown = true;
			}
			xmlLike.discardEntity();
		}
		return true;
	}

	public String toString() {
		String rval = "";
		for (OneSplash splash : splashes) {
			if (splash.shown)
				rval += XMLLike.encapsulate(splash.name, "");
		}
		return XMLLike.encapsulate("SPLASH", rval);
	}

}
