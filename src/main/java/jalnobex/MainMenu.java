/*
 * Builds the application's menu bar and carries out each menu selection. Every item's label
 * doubles as its action command, and three listeners route the selection by comparing that command
 * against the static label strings. The default listener calls into the shared GBL objects, the
 * save listener writes an image to a PNG file, and the capture listener puts the same image on the
 * clipboard. Help entries either browse to a web address or copy a bundled resource to a temporary
 * file and open it. build must run first, because notesBoxVisible and setCaptureVisibility use the
 * menu items it creates.
 */
package jalnobex;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import utilities.PngSupport;
import utilities.XY;

public class MainMenu {
	// menu item labels; they double as the action commands
	static String clearCircuitString = "new circuit";
	static String loadMenuItemString = "load circuit description";
	static String saveMenuItemString = "save circuit description";
	static String writeS1PString = "write Touchstone .s1p file";
	static String writeS2PString = "write Touchstone .s2p file";
	static String showNotesBoxString = "show Notes Block";
	static String hideNotesBoxString = "hide Notes Block";
	static String findNotesBoxString = "recover Notes Block!";
	static String preferencesString = "preferences";
	/**
	 * These five labels appear in both the save and captures menus, and getBufferedImage tells
	 * them apart only by this text, so the listener alone decides whether the image is saved or
	 * copied.
	 */
	static String windowString = "whole window";
	static String circuitString = "circuit";
	static String smithChartString = "Smith chart";
	static String swrChartString = "SWR and/or gain charts";
	static String chartString = "charts As Shown";
	static String viReportString = "voltages,powers,etc";
	static String webSiteString = "visit Website";
	static String releaseNotes = "latest release notes";
	static String qrpString = "QRP Quarterly Article";
	static String primerString = "primer";
	static String fBlockString = "F Block Syntax";
	static String nBlockString = "N Block Syntax";
	static String recentChangesString = "recent Changes";
	static String resetScreenSize = "reset Screen Size";
	static String resetChartSize = "reset Smith Chart Size";
	static String mailString = "send mail to the author";

	/**
	 * Set by build and static so Notes can reach it; its text swaps between the show and hide
	 * labels, so one item issues both commands.
	 */
	public static JMenuItem notesBoxMenuItem;
	public JMenu fileMenu;
	public JMenu capturesMenu;

	/**
	 * Returns the item so a caller can keep it, as build does for the notes box item.
	 */
	public JMenuItem addToMenu(JMenu theMenu, String label, ActionListener whom) {
		JMenuItem mi = new JMenuItem(label);
		mi.addActionListener(whom);
		theMenu.add(mi);
		return mi;
	}

	/**
	 * The preferences background color is read before the capture and written back after it, so
	 * the color afterwards matches the one from before.
	 */
	public BufferedImage captureWindow() {
		// get the main content pane...
		Container cp = GBL.theFrame.getContentPane();
		// preserve the background color
		Color bg = GBL.thePreferencesMenu.getBackgroundColor();
		BufferedImage bi = PngSupport.captureImage(cp);
		GBL.thePreferencesMenu.setBackgroundColor(bg);
		return bi;
	}

	/**
	 * Any command other than these five yields null, and both image listeners pass that result on
	 * unchanged.
	 */
	public BufferedImage getBufferedImage(ActionEvent ae) {
		String command = ae.getActionCommand();

		if (command.equals(MainMenu.chartString)) {
			return GBL.theChartControl.captureImage();
		} else if (command.equals(MainMenu.swrChartString)) {
			return GBL.theChartControl.captureSWR();
		} else if (command.equals(MainMenu.smithChartString)) {
			return GBL.theChartControl.captureSmith();
		} else if (command.equals(MainMenu.circuitString)) {
			return GBL.theCircuitMenu.captureImage();
		} else if (command.equals(MainMenu.windowString)) {
			return captureWindow();
		}
		return null;
	}

	/**
	 * The capture and save listeners share getBufferedImage and differ only in where the image
	 * goes: the clipboard or a PNG file.
	 */
	class CaptureImageListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			GBL.theClipboard.setContents(getBufferedImage(ae));
		}
	}

	class SaveImageListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			PngSupport.writeFile(getBufferedImage(ae));
		}
	}

	class DefaultListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			defaultAction(ae);
		}
	}

	/**
	 * Looks the name up under /resources/ from the classpath root. Class.getResource gives null
	 * when nothing is found, and any exception also ends in null.
	 */
	static URL getResourceFile(String rsc) {
		try {
			return SimSmith.class.getResource("/resources/" + rsc);
		} catch (Exception e) {
		}
		return null;
	}

	// the "default" menu action processor
	public void defaultAction(ActionEvent ae) {
		// Each command gets its own if rather than an else-if chain; because all labels differ, at
		// most one branch runs, and an unknown command does nothing.
		String command = ae.getActionCommand();
		if (command == null) {
			return; // just in case!
		}
		if (command.equals(MainMenu.saveMenuItemString)) {
			GBL.theController.doSave();
		}
		if (command.equals(MainMenu.preferencesString)) {
			GBL.theWindow.setView(TheWindow.VIEWPREFERENCES);
		}
		if (command.equals(MainMenu.writeS1PString)) {
			GBL.theController.doWriteS1P();
		}
		if (command.equals(MainMenu.writeS2PString)) {
			GBL.theController.doWriteS2P();
		}
		if (command.equals(MainMenu.loadMenuItemString)) {
			GBL.theController.getAndLoadFile(true);
			// The chart is refreshed after the load so it shows the newly loaded circuit.
			GBL.updateChart("SmithChart actionPerformed");
		}
		if (command.equals(MainMenu.viReportString)) {
			GBL.theWindow.setView(TheWindow.VIEWREPORTER);
		}
		if (command.equals(MainMenu.showNotesBoxString)) {
			notesBoxVisible(true);
		}
		if (command.equals(MainMenu.hideNotesBoxString)) {
			notesBoxVisible(false);
		}
		if (command.equals(MainMenu.webSiteString)) {
			homing("http://www.smithcharts.example/Smith_Charts.html");
		}
		if (command.equals(MainMenu.recentChangesString)) {
			GBL.theSplash.doSplash(true);
		}
		if (command.equals(MainMenu.qrpString)) {
			homing(getResourceFile("QRParticle.pdf"));
		}
		if (command.equals(MainMenu.primerString)) {
			homing(getResourceFile("SimSmithPrimer.pdf"));
		}
		if (command.equals(MainMenu.fBlockString)) {
			homing(getResourceFile("FBlockDescription.pdf"));
		}
		if (command.equals(MainMenu.releaseNotes)) {
			homing(getResourceFile("ReleaseNotes.pdf"));
		}
		if (command.equals(MainMenu.nBlockString)) {
			homing(getResourceFile("NBlockDescription.pdf"));
		}
		if (command.equals(MainMenu.mailString)) {
			sendMail();
		}
		if (command.equals(MainMenu.findNotesBoxString)) {
			// Putting the box at (10,10) with size 100x50 brings it back into view even if it had
			// been moved off screen or shrunk to nothing.
			GBL.theNotes.setLocation(10, 10);
			GBL.theNotes.setSize(100, 50);
			notesBoxVisible(true);
		}
		if (command.equals(MainMenu.resetScreenSize)) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension physical = toolkit.getScreenSize();
			Dimension prefered = GBL.thePreferencesMenu.getResetScreenSize();
			XY loc = new XY(GBL.theFrame.getLocation());
			// Each side is clamped so the frame ends at least 10 pixels inside the screen. For
			// example, on a 1920-wide screen with the frame at x=100 and a preferred width of
			// 2000, the width is min(2000, 1920-100-10) = 1810.
			GBL.theFrame.setSize(Math.min(prefered.width, physical.width
					- loc.x - 10), Math.min(prefered.height, physical.height
					- loc.y - 10));
		}
		if (command.equals(MainMenu.resetChartSize)) {
			GBL.theRoundChart.resetChartSize();
		}

		if (command.equals(MainMenu.clearCircuitString)) {
			// The circuit is reset first, then the chart is recomputed, and only after that is the
			// circuit view resized and repainted to show the empty circuit.
			GBL.theCircuitMenu.initializeCircuit();
			GBL.updateChart("SmithChart-clearCircuit");
			GBL.theCircuitMenu.resize();
			GBL.paintThis(GBL.theCircuitMenu);
		}
	}

	/**
	 * Desktop.mail opens the system's default mail client on the mailto address.
	 */
	public void sendMail() {
		Desktop desktop = Desktop.getDesktop();
		try {
			URI uri = new URI("mailto:author@mail.example");
			desktop.mail(uri);
		} catch (URISyntaxException e) {
		} // no error checking??
		catch (IOException | UnsupportedOperationException e) {
			GBL.doDialog("Mail Exception:" + e); // no mail program, or it would not start
		}
	}

	/**
	 * Writes the resource into the user's home directory as SimSmithTemp plus the URL's extension,
	 * so every call with the same extension overwrites the same file. If copying fails, a dialog
	 * is shown and the File is still returned; it is null only when the failure happens before the
	 * name is built.
	 */
	public File copyToTemp(URL url) {
		File rval = null;
		try {
			String extension = FileStuff.getExtension(url.getFile());
			rval = new File(System.getProperty("user.home")
					+ System.getProperty("file.separator") + "SimSmithTemp."
					+ extension);
			// both streams are closed on the way out, also when the copy throws
			try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(rval)) {
				int bytesRead;
				byte buf[] = new byte[1024];
				// read returns -1 at end of stream, which ends the loop; only the bytes actually
				// read are written.
				while ((bytesRead = in.read(buf)) > 0) {
					out.write(buf, 0, bytesRead);
				}
			}
			return rval;
		} catch (Exception e) {
			GBL.doDialog("1bt:" + e);
		}
		return rval;
	}

	/**
	 * On Windows XP the temp file is handed to explorer as a separate process; every other system
	 * opens it with Desktop.open in the default application. Any exception becomes a dialog.
	 */
	public void homing(URL url) {
		Desktop desktop = Desktop.getDesktop();
		try {
			File rval = copyToTemp(url);
			String OS = System.getProperty("os.name");
			if (OS.equalsIgnoreCase("Windows XP")) {
				Runtime runtime = Runtime.getRuntime();

				// pass the path as one argument so spaces in it survive
				runtime.exec(new String[] { "explorer", String.valueOf(rval) });
			} else {
				desktop.open(rval);
			}
		} catch (Exception e) {
			GBL.doDialog("URL Browse Exception:" + e);

		}
	}

	/**
	 * Opens the address in the default browser; a malformed address or a failure to launch shows
	 * the same dialog.
	 */
	public void homing(String site) {
		Desktop desktop = Desktop.getDesktop();
		try {
			URI uri = new URI(site);
			desktop.browse(uri);
		} catch (URISyntaxException e) {
			GBL.doDialog("Couldn't open '" + site + "', please update SimSmith");
		} catch (IOException e) {
			GBL.doDialog("Couldn't open '" + site + "', please update SimSmith");
		}
	}

	/**
	 * Keeps the item's label opposite to the box's state, so the next click reverses it.
	 * notesBoxMenuItem must already have been set by build.
	 */
	public static void notesBoxVisible(boolean is) {
		GBL.theNotes.setVisible(is);
		if (is)
			notesBoxMenuItem.setText(hideNotesBoxString);
		else
			notesBoxMenuItem.setText(showNotesBoxString);
	}

	/**
	 * The bar is stored in GBL.theJMenuBar and its menus are file, saveImages, captures and help,
	 * in that order.
	 */
	public void build(JFrame frame) {
		SaveImageListener saveImageListener = new SaveImageListener();
		CaptureImageListener captureImageListener = new CaptureImageListener();
		DefaultListener defaultListener = new DefaultListener();

		GBL.theJMenuBar = new JMenuBar();

		{
			fileMenu = new JMenu("file");
			addToMenu(fileMenu, MainMenu.clearCircuitString, defaultListener);
			addToMenu(fileMenu, MainMenu.loadMenuItemString, defaultListener);
			addToMenu(fileMenu, MainMenu.saveMenuItemString, defaultListener);
			addToMenu(fileMenu, MainMenu.writeS1PString, defaultListener);
			addToMenu(fileMenu, MainMenu.writeS2PString, defaultListener);
			notesBoxMenuItem = addToMenu(fileMenu,
					MainMenu.showNotesBoxString, defaultListener);
			addToMenu(fileMenu, MainMenu.preferencesString, defaultListener);
			GBL.theJMenuBar.add(fileMenu);
		}
		{
			JMenu saveMenu = new JMenu("saveImages");
			addToMenu(saveMenu, MainMenu.windowString, saveImageListener);
			addToMenu(saveMenu, MainMenu.circuitString, saveImageListener);
			addToMenu(saveMenu, MainMenu.chartString, saveImageListener);
			addToMenu(saveMenu, MainMenu.smithChartString, saveImageListener);
			addToMenu(saveMenu, MainMenu.swrChartString, saveImageListener);
			GBL.theJMenuBar.add(saveMenu);
		}

		{
			capturesMenu = new JMenu("captures");
			addToMenu(capturesMenu, MainMenu.windowString, captureImageListener);
			addToMenu(capturesMenu, MainMenu.circuitString,
					captureImageListener);
			addToMenu(capturesMenu, MainMenu.chartString, captureImageListener);
			addToMenu(capturesMenu, MainMenu.smithChartString,
					captureImageListener);
			addToMenu(capturesMenu, MainMenu.swrChartString,
					captureImageListener);
			GBL.theJMenuBar.add(capturesMenu);
			// Must come after capturesMenu is assigned, since setCaptureVisibility reads that
			// field.
			setCaptureVisibility();
		}
		// These shared GBL objects are created here, so they exist only once build has run.
		GBL.theLibraryDesktop = new LibraryDesktop();
		GBL.theStandards = new StandardValues();
		GBL.theImports = new ChartImports("ChartImports");
		GBL.theScatterGun = new ScatterGun();
		{
			// built but not added to the menu bar
			JMenu menu = new JMenu("reports");
			addToMenu(menu, MainMenu.viReportString, defaultListener);
		}
		{
			JMenu menu = new JMenu("help");
			addToMenu(menu, MainMenu.releaseNotes, defaultListener);
			addToMenu(menu, MainMenu.webSiteString, defaultListener);
			addToMenu(menu, MainMenu.qrpString, defaultListener);
			addToMenu(menu, MainMenu.primerString, defaultListener);
			addToMenu(menu, MainMenu.fBlockString, defaultListener);
			addToMenu(menu, MainMenu.nBlockString, defaultListener);
			addToMenu(menu, MainMenu.findNotesBoxString, defaultListener);
			addToMenu(menu, MainMenu.recentChangesString, defaultListener);
			addToMenu(menu, MainMenu.resetScreenSize, defaultListener);
			addToMenu(menu, MainMenu.resetChartSize, defaultListener);
			addToMenu(menu, MainMenu.mailString, defaultListener);
			GBL.theJMenuBar.add(menu);
		}
		frame.setJMenuBar(GBL.theJMenuBar);
	}

	/**
	 * Hides the captures menu when the preference suppresses it; it can be called again after that
	 * preference changes.
	 */
	public void setCaptureVisibility() {
		boolean visibility = !GBL.thePreferencesMenu.suppressCaptureMenu();

		capturesMenu.setVisible(visibility);
	}
}
