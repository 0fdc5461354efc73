package jalnobex;

import compiler.TestCompiler;

import graphics.GraphicDialog;
import graphics.GraphicElement;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import milavik.MiniNEC;
import milavik.WireOptimizer;

import misaNex.ABCD;
import misaNex.SPRM;

import utilities.MouseEventHolder;
import utilities.MyUncaughtExceptionHandler;
import utilities.XlateMathematica;

public class SimSmith {

	// below set these true to have them run during an execution
	// of the program.
	static boolean testXlateMathematica = false;
	static boolean testSPRM = false;
	static boolean testABCD = false;
	static boolean testCompiler = false;
	static boolean testGraphics = false;
	static boolean testMiniNEC = false;
	static boolean compileMiniNEC = false;
	static boolean testWO = false;

	static String newVersion = "9p9";
	static String versionType = "";// like alpha, beta

	// build and then activate theWindow
	public static void topLevelCarve(JFrame frame) {
		int width = 640; // just a default
		int height = 480; // just a default
		// exit the program when the window closes
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		frame.setSize(width, height); // anything as long as we know it's created before we LayOut.
		frame.setLocation(100, 75);
		GBL.theMainMenu.build(frame);
		frame.setVisible(true);// to activate/launch the window with the correct size
	}

	public static void setBanner(String fileName) {
		GBL.theFrame.setTitle(fileName + "  -SimSmith " + newVersion + " " + versionType
				+ " by XX0XX-" + // puts call sign on JFrame in task
				// bar!
				"    Java:" + System.getProperty("java.version"));
	}

	static String initialFile = null;

	static void actualWork() {
		new MouseEventHolder().setNSA(GBL.theUndo); // this has to happen first

		GBL.theFrame = new JFrame();
		GBL.theWarnDialog = new WarnDialog("WARNING!", GBL.theFrame);
		// With no layout manager, positions and sizes come only from the setLocation and setSize
		// calls in ScreenImage.
		GBL.theFrame.setLayout(null);
		SimSmith.topLevelCarve(GBL.theFrame);// this must be first, the
		// drawing below depends on stuff
		// done here.

		ScreenImage.carve(GBL.theFrame.getContentPane()); // this layers on the GBL.theFrame and
		// does the sizing.
		GBL.theFrame.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				ScreenImage.layOut();
			}// componentResized
		});

		// restore the last session
		GBL.theController.doRestoreSession(false, getRestoreName());

		// The restore file was already loaded just above, so it is not loaded a second time.
		// initialFile is null when the command-line file could not be read; the title then stays
		// on the restored session, as it does when the file fails to load.
		if (initialFile == null || initialFile.equals(getRestoreName())
				|| !GBL.theController.doLoad(true, initialFile))
			setLastOpenName(getRestoreName());
		GBL.theController.trySavingSession = true; // this has to be after the doLoad.
		GBL.loading = false;
		GBL.updateChart("SmithChart actualWork");// paints the first time screen through
		GBL.theSplash.doSplash(false); // the release notes not yet dismissed

		// test methods when desired
		if (testXlateMathematica) {
			XlateMathematica xm = new XlateMathematica();
			xm.test();
		}
		if (testSPRM) {
			SPRM sprm = new SPRM();
			sprm.test();
		}
		if (testABCD) {
			ABCD abcd = new ABCD();
			abcd.test();
		}
		if (testCompiler) {
			TestCompiler tl = new TestCompiler();
			tl.test(GBL.theFrame);
		}
		if (testGraphics) {
			GraphicDialog gd = new GraphicDialog("FieldPlot", GBL.theFrame);
			gd.addView(view);
		}
	}// actualWork

	/**
	 * Lists the available locales and switches the default locale to the one named.
	 *
	 * @param where
	 */
	public static void doTestCommaDelimiter(String where) {

		// generally "United States"
		System.out.println(Locale.getDefault());
		// Records the locale in effect before any switch below.
		GBL.defaultLocale = Locale.getDefault().toString();
		Locale[] allLocale = Locale.getAvailableLocales();
		for (int i = 0; i < allLocale.length; i++) {
			System.out.println("locale:" + allLocale[i]); // generally "en_US"
			// Stops at the first case-insensitive match. With no match, the default locale is left
			// unchanged.
			if (where.equalsIgnoreCase(allLocale[i].toString())) {
				Locale.setDefault(allLocale[i]);
				System.out.println("setting locale to:" + allLocale[i]);
				return;
			}// if
		}// for
	}// doTestCommaDelimiter

	static ArrayList<GraphicElement> view = null;

	public static void main(String[] args) {

		// Installed first, so failures in the test code and setup that follow also reach the log
		// file.
		GBL.theUncaughtExceptionHandler = new MyUncaughtExceptionHandler(getRestoreName(),
				".SimSmithLogFile");
		Thread.setDefaultUncaughtExceptionHandler(GBL.theUncaughtExceptionHandler);

		if (testWO) {
			WireOptimizer wo = new WireOptimizer();
			view = wo.test();
		}

		if (compileMiniNEC)
			MiniNEC.compileMiniNEC();

		if (testMiniNEC) {
			MiniNEC.test();
			view = MiniNEC.farField; // this will magically graph the
			// fieldPattern when it finds it.
		}
		// Defaults to the restore file. A single argument replaces it, tried first as given and
		// then relative to user.dir; it becomes null if neither can be read. Two or more arguments
		// print usage and exit without opening a window.
		initialFile = getRestoreName();
		if (args.length == 1) {
			initialFile = args[0];
			File f = new File(initialFile);
			if (!f.canRead()) {
				// maybe there is no directory in the file add our current directory to
				// mitigate.
				initialFile = System.getProperty("user.dir") + System.getProperty("file.separator")
						+ args[0];
				f = new File(initialFile);
				if (!f.canRead()) {
					initialFile = null;
				}
			}
		} else {
			if (args.length != 0) {
				System.out.println("USAGE: java -jar SimSmith-" + newVersion + ".jar [fileName]");
				return;
			}
		}

		// All GUI building runs on the Swing event thread. The periodic save is registered only
		// after actualWork has created theController.
		Runnable doWorkRunnable = new Runnable() {
			@Override
			public void run() {// gets run on Swing thread, away from mainline.
				actualWork();
				// periodically saves the session
				GBL.thePeriodic.add(new ChangeListener() {

					@Override
					public void stateChanged(ChangeEvent event) {
						GBL.theController.newSaveSession();
						// saves the session someplace.
					}// stateChanged
				});// new ChangeListener
				GBL.thePeriodic.setEnable(true);
			}// run
		};// Runnable
		SwingUtilities.invokeLater(doWorkRunnable);
	}// main()

	// this is the name that it opens with when starting without a given file,
	// doubles as
	// theAutoSaveName
	static String theRestoreName = null;

	public static String getRestoreName() {
		// E.g. version "9p9" gives "lastSimSmithCircuit9p9.ss" in the user's home directory. Any
		// '.' in the version becomes 'p'.
		String name = System.getProperty("user.home") + System.getProperty("file.separator")
				+ "lastSimSmithCircuit" + newVersion.replace('.', 'p') + ".ss";
		theRestoreName = name;
		return theRestoreName;
	}

	static String theLastOpenName = null;

	public static String setLastOpenName(String name) {
		theLastOpenName = name;
		setBanner(name);
		return name;
	}

	public static String getLastOpenName() {
		// falls back to the restore name when nothing was opened.
		if (theLastOpenName != null) {
			return theLastOpenName;
		}
		return getRestoreName();
	}// getLastOpenName
}// class
