package jalnobex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import utilities.XMLLike;

/**
 * Starts the program once per test run, as its main does, with the example circuit, and runs
 * test steps on the Swing thread.
 */
public class Started {
	static boolean started = false;

	public static synchronized void program() throws Exception {
		if (started)
			return;
		started = true;
		new File(System.getProperty("user.home")).mkdirs();
		// a session in which every release note was dismissed, so no note stops the start
		Files.writeString(Path.of(SimSmith.getRestoreName()), "<SPLASH><MouseWheelDirection1/><selfSigned/>"
				+ "<ReducedSplash/><SimSmithLogFile/></SPLASH>");
		GBL.noWarnings = true; // no modal dialogs
		SimSmith.main(new String[] { "example.ss" });
		// start-up is done once autosave is on
		for (int i = 0; i < 300; i++) {
			if (onSwing(() -> GBL.theController != null && GBL.theController.trySavingSession))
				return;
			Thread.sleep(100);
		}
		throw new IllegalStateException("the program did not start");
	}// program

	public static <T> T onSwing(Callable<T> work) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(work.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}// onSwing

	/** Loads a circuit section as a file's CIRCUIT section is loaded. */
	public static void loadCircuit(String circuit) throws Exception {
		onSwing(() -> {
			GBL.theController.restore(false, new XMLLike(circuit));
			return null;
		});
	}// loadCircuit

	/** One element of the save form. */
	public static String element(String type, String label, String... nameValues) {
		String rval = "<element><type>" + type + "</type><sweeperLabel>" + label + "</sweeperLabel>";
		for (int i = 0; i < nameValues.length; i += 2)
			rval += "<p><n>" + nameValues[i] + "</n><v>" + nameValues[i + 1] + "</v></p>";
		return rval + "</element>";
	}// element
}// class
