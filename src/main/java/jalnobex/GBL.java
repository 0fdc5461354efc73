/*
 * Holds the program's shared state as public static fields and helper methods that every part
 * reads. Some objects are built when the class loads, and others stay null until they are
 * assigned. The operating frequency and Zo calls go straight to theGenerator, so it must be
 * assigned before they run, except getOperatingZo, which returns a default when it is unset.
 * Static fields start in the order they appear. So a field built here can only use other GBL
 * fields declared above it.
 */
package jalnobex;

import elvatro.Database;

import components.ComponentGenerator;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingConstants;

import parameters.SmithLabel;

import utilities.ClipboardSupport;
import utilities.MyUncaughtExceptionHandler;

public class GBL {

	public static double ceFPS=9.8357105643045E08;

	public static boolean loading=true;
	public static boolean sweeping=false;

	public static int uniqueNum=0;
	/**
	 * Pre-increments, so the first call returns 1 and each later call returns the next integer.
	 */
	public static int getUniqueNum(){
		return ++uniqueNum;
	}
	
	public static double getOperatingMHz(){
		return theGenerator.getOperatingMHz();
	}
	/**
	 * Only val is passed on to theGenerator, which must be non-null by then.
	 */
	public static void setOperatingMHz(double  val, String who){
		theGenerator.setOperatingMHz(val);
	}
	public static Periodic thePeriodic =new Periodic();
	/**
	 * Falls back to 50+j0 before a generator exists, so callers during startup still get a usable
	 * Zo.
	 */
	public static Complex	getOperatingZo(){
		if (theGenerator!=null) return theGenerator.getOperatingZo();
		else return new Complex(50,0);
	}

	
	static ClipboardSupport theClipboard=new ClipboardSupport();
	/**
	 * Angular frequency in rad/s, with MHz scaled to Hz. For example, 1 MHz gives 2π·1e6 ≈
	 * 6.283e6.
	 */
	public static double getOpOmega(){
		return 2*Math.PI*theGenerator.getOperatingMHz()*1e6;
	}
	public static MainMenu theMainMenu=new MainMenu();
	public static JFrame theFrame=null;	

	public static FileStuff theFileStuff=new FileStuff();
	public static ElementMenu theElementMenu=null;
	public static CircuitMenu theCircuitMenu=null;
	public static ChartControl theChartControl=null;
	public static LibraryDesktop theLibraryDesktop=null;
	public static Controller theController=null;
	public static ComponentGenerator theGenerator=null;
	public static PreferencesMenu thePreferencesMenu=new PreferencesMenu("PreferencesMenu");	
	public static Reporter theReporter=new Reporter("Reporter");
	public static StandardValues theStandards=null;

	public static boolean verifyFocused() {
		return theController.verifyFocused();
	}
	public static SweeperMenu theSweeperMenu=new SweeperMenu();
	public static String uniqueChars="ABCDEFHIJKMNOPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz01234567890~!@#$%^&*_{}[]<>";//does not have G L
	public static Notes theNotes=new Notes("notesPane");

	public static SmithLabel warningBox=new SmithLabel("WARNINGS:",SwingConstants.LEFT);

	public static Sprite controlPanelSprite=new Sprite(-1,-1);

	public static boolean noWarnings=false;
	public static String defaultLocale;
	public static int tLineTraceSteps=20;//longer than a wavelength?
	
	public static void doDialog(String name) {
		FileStuff.doDialog(name);
	}

	public static boolean confirmDialog(String n) { return FileStuff.confirmDialog(n); }
	public static TheRoundChart theRoundChart=new TheRoundChart();
	public static TheSquareChart theSquareChart=new TheSquareChart();
	public static WarnDialog theWarnDialog=null;
	public static Database database=new Database();
	/**
	 * Old warnings are cleared first, so the redraw collects only current ones. theWarnDialog must
	 * already be assigned, but a missing chart control is simply skipped.
	 */
	public static void updateChart(String who){
		theWarnDialog.clear();
		if(theChartControl!=null)theChartControl.updateChart(who);
	}
	static int count = 0;

	/**
	 * An undo stamp is taken before each repaint request, but only when theUndo exists.
	 */
	public static void paintThis(Container comp) {
		if(theUndo!=null)theUndo.stamp();

		comp.getName();
		comp.repaint();
	}
	
public static JMenuBar theJMenuBar=null;
public static Undo theUndo=new Undo();

public static ScatterGun theScatterGun=null;
public static MyUncaughtExceptionHandler theUncaughtExceptionHandler;
public static ChartImports theImports;
static int counter=0;
public static boolean doneInstantiating=false;

public static TheWindow theWindow=null;
public static Splash theSplash=new Splash();

}
