package jalnobex;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import parameters.Fitters;
import parameters.SCDialogs;
import parameters.SCSimpleParam;

import utilities.FileUtilities;
import utilities.XMLLike;

/**
 * The control panel: the undo bar above the prev/closest/next bar of the standard values. It also
 * owns saving and loading the whole state, the circuit files and the autosaved session.
 */
public class Controller extends JComponent {
	/**
	 * Autosave stays off until the start-up loading is done (SimSmith sets it).
	 */
	public boolean trySavingSession = false;

	String lastSessionString = null; // what the session file last got
	String xmlHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
	SCDialogs theDialogs = new SCDialogs();
	SCSimpleParam focused = null; // the last parameter found with the focus

	public Controller() {
		setName("Controller");
		add(GBL.theUndo);
		add(GBL.theStandards);
		// shown when a parameter with standard values gets the focus
		GBL.theStandards.setVisible(false);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				layOut();
			}
		});
	}// Controller

	/**
	 * One grid row for the undo bar and one for the standards bar.
	 */
	public int getNeededLines() {
		return 2;
	}// getNeededLines

	public void layOut() {
		Dimension grid = new Dimension(1, getNeededLines());
		Fitters.placeAtInGrid(GBL.theUndo, 0.0, 0, grid, getSize(), 1.0, 1);
		Fitters.placeAtInGrid(GBL.theStandards, 0.0, 1, grid, getSize(), 1.0, 1);
	}// layOut

	/**
	 * The whole state, one section after another, in the order they are read back.
	 */
	public String getSaveString() {
		String rval = ScreenImage.saveString() + "\n";
		rval += GBL.thePreferencesMenu + "\n";
		rval += GBL.theLibraryDesktop + "\n";
		rval += GBL.theStandards + "\n";
		rval += GBL.theCircuitMenu + "\n";
		rval += GBL.theScatterGun + "\n";
		rval += GBL.theSweeperMenu + "\n";
		rval += GBL.theChartControl + "\n";
		rval += GBL.theRoundChart + "\n";
		rval += GBL.theSquareChart + "\n";
		rval += GBL.theImports + "\n";
		rval += GBL.theNotes + "\n";
		rval += GBL.theSplash + "\n";
		rval += GBL.theWindow + "\n";
		return rval;
	}// getSaveString

	/**
	 * Reads the sections by their tags in any order; each owner reads the rest of its section.
	 * Unknown sections are skipped. With skipPreferences the preferences are read but not applied.
	 */
	public void restore(boolean skipPreferences, XMLLike xmlLike) {
		boolean wasLoading = GBL.loading;
		GBL.loading = true; // no chart recalculation while the sections come in
		try {
			while (!xmlLike.amAtEnd()) {
				if (xmlLike.takeTagIf("SCREENSIZE"))
					ScreenImage.fromXML(xmlLike);
				else if (xmlLike.takeTagIf("PREFERENCES"))
					GBL.thePreferencesMenu.fromXMLLike(skipPreferences, xmlLike);
				else if (xmlLike.takeTagIf("LIBRARY"))
					GBL.theLibraryDesktop.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("STANDARDS"))
					GBL.theStandards.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("CIRCUIT"))
					GBL.theCircuitMenu.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("SCATTERGUN"))
					GBL.theScatterGun.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("SWEEPERMENU"))
					GBL.theSweeperMenu.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("CHARTCONTROL"))
					GBL.theChartControl.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("ROUNDCHART"))
					GBL.theRoundChart.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("SQUARECHART"))
					GBL.theSquareChart.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("CHARTIMPORTS"))
					GBL.theImports.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("NOTESBOX"))
					GBL.theNotes.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("SPLASH"))
					GBL.theSplash.fromXMLLike(xmlLike);
				else if (xmlLike.takeTagIf("GLOBALWINDOW"))
					GBL.theWindow.fromXMLLike(xmlLike);
				else
					xmlLike.discardEntity();
			}
		} catch (XMLLike.XMLException e) {
			GBL.doDialog("ERROR reading circuit description: " + e.getMessage());
		} finally {
			GBL.loading = wasLoading;
		}
		// the frequency sweep is on when no other is, as the chart would make it, before the
		// update stamps the state for undo
		GBL.theScatterGun.getActiveSweepParams();
		// the restored fractions place the control panel, and the chart is drawn once
		ScreenImage.layOut();
		GBL.updateChart("Controller restore");
	}// restore

	/**
	 * Reads a file: XML through restore, the old one-line-per-element format through the circuit
	 * menu. Returns false when the file can't be read.
	 */
	boolean readState(boolean skipPreferences, String file) {
		String text = FileUtilities.readEntireFileToString(new File(file));
		if (text == null) {
			GBL.doDialog("Can't read file:" + file);
			return false;
		}
		XMLLike xmlLike = new XMLLike(text);
		if (xmlLike.isXML()) {
			restore(skipPreferences, xmlLike);
			return true;
		}
		try {
			GBL.theCircuitMenu.read(new BufferedReader(new StringReader(text)));
		} catch (IOException e) {
			GBL.doDialog("Can't read file:" + file);
			return false;
		}
		return true;
	}// readState

	public boolean doLoad(boolean skipPreferences, String file) {
		if (!readState(skipPreferences, file))
			return false;
		SimSmith.setLastOpenName(file); // the last file name and the title
		return true;
	}// doLoad

	/**
	 * Restores the autosaved session; without the file the defaults stay.
	 */
	public void doRestoreSession(boolean skipPreferences, String file) {
		if (!new File(file).canRead())
			return;
		readState(skipPreferences, file);
	}// doRestoreSession

	/**
	 * Called every second: writes the session file when the state changed.
	 */
	public void newSaveSession() {
		if (!trySavingSession)
			return;
		String state = getSaveString();
		if (state.equals(lastSessionString))
			return;
		// kept even when writing fails, so a failure is reported once per change
		lastSessionString = state;
		FileUtilities.writeEntireFile(SimSmith.getRestoreName(), xmlHeader + state);
	}// newSaveSession

	public void doSave() {
		String name = theDialogs.saveFileChooser(GBL.thePreferencesMenu.getLastLoadStoreName(), "ss");
		if (name == null || name.equals("<none>"))
			return; // cancelled
		// before the write, so the file holds its own name and saving a loaded file again
		// gives the same file
		GBL.thePreferencesMenu.setLastCircuitLoadStoreName(name);
		if (!FileUtilities.writeEntireFile(name, xmlHeader + getSaveString()))
			return;
		SimSmith.setLastOpenName(name);
	}// doSave

	public void getAndLoadFile(boolean skipPreferences) {
		JFileChooser fc = GBL.thePreferencesMenu.makeFileChooser(GBL.thePreferencesMenu
				.getLastLoadStoreName());
		if (fc.showOpenDialog(GBL.theFrame) != JFileChooser.APPROVE_OPTION)
			return;
		String name = fc.getSelectedFile().getAbsolutePath();
		// after the load, so the chosen file wins over a name read with the preferences
		if (doLoad(skipPreferences, name))
			GBL.thePreferencesMenu.setLastCircuitLoadStoreName(name);
	}// getAndLoadFile

	public void doWriteS1P() {
		writeTouchstone("s1p");
	}// doWriteS1P

	public void doWriteS2P() {
		writeTouchstone("s2p");
	}// doWriteS2P

	/**
	 * Asks for the file, writes the option line the Touchstone reader needs (MHz, real and
	 * imaginary, the reference the chart control uses) and then the data lines.
	 */
	void writeTouchstone(String extension) {
		String name = theDialogs.saveFileChooser(GBL.thePreferencesMenu.getLastTouchstoneFileName(),
				extension);
		if (name == null || name.equals("<none>"))
			return; // cancelled
		GBL.thePreferencesMenu.setLastTouchstoneFileName(name);
		Writer output = FileUtilities.getWriter(name);
		if (output == null) {
			GBL.doDialog("Can't write file:" + name);
			return;
		}
		try {
			if (extension.equals("s1p")) {
				output.write("# MHZ S RI R 50\n");
				GBL.theChartControl.writeTouchstoneS1P(output);
			} else {
				output.write("# MHZ S RI R " + GBL.getOperatingZo().real() + "\n");
				GBL.theChartControl.writeTouchstoneS2P(output);
			}
			output.close();
		} catch (IOException e) {
			GBL.doDialog("Can't write file:" + name);
		}
		GBL.updateChart("Controller touchstone"); // the sweep replaced the traced paths
	}// writeTouchstone

	/**
	 * An old-format CONTROLLER line: its name:value pairs go to the generator, which now holds the
	 * operating frequency and Zo. Names it doesn't know bind nothing.
	 */
	public void fromFields(String[] fields) {
		GBL.theGenerator.fromFields(fields);
	}// fromFields

	/**
	 * The parameter with the keyboard focus, or the last one that had it while it is still on
	 * screen; null for none.
	 */
	public SCSimpleParam findFocused() {
		SCSimpleParam found = GBL.theCircuitMenu.seekFocus();
		if (found == null)
			found = GBL.theScatterGun.seekFocus();
		if (found == null)
			found = GBL.theRoundChart.seekFocus();
		if (found != null)
			focused = found;
		if (!verifyFocused())
			focused = null;
		return focused;
	}// findFocused

	/**
	 * True while the remembered parameter is still showing: not deleted nor replaced by a load or
	 * an undo.
	 */
	public boolean verifyFocused() {
		return focused != null && focused.isShowing();
	}// verifyFocused
}// class
