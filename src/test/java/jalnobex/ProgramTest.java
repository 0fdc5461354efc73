/*
 * Drives the whole running program from JUnit. Started.program starts it once; each test then
 * loads its own circuit, either as a CIRCUIT section built with Started.element or as a file
 * written into user.home. It acts on that circuit through the global GBL objects and reads back
 * impedances, field texts, warnings or saved text. Work on Swing state goes through
 * Started.onSwing, which runs it on the Swing thread and waits; calls that open a dialog are
 * queued with invokeLater, and the test thread polls for the dialog in 100 ms steps. All tests
 * share one program and one user.home, so each test sets up the state it relies on, and a few put
 * back what they change.
 */
package jalnobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import misaNex.ABCD;
import misaNex.VI;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import components.ComponentBase;
import components.ComponentCap;
import components.ComponentF;
import components.SmithComponent;
import parameters.SCSimpleParam;
import parameters.SCSweepParam;
import utilities.XY;

/**
 * The program as its main starts it: circuits loaded as files are, evaluated by the circuit menu,
 * saved and restored.
 */
class ProgramTest {
	/**
	 * Started.program returns at once if another test class has already started the program, so
	 * this class and StandardValuesTest share one running instance.
	 */
	@BeforeAll
	static void start() throws Exception {
		Started.program();
	}

	/**
	 * Returns the impedance the generator sees looking into the circuit. GBL is shared by every
	 * test, so forcing the update keeps a check from reading the previous test's circuit.
	 */
	static Complex generatorZ() throws Exception {
		// the chart's paint works the circuit out; a busy machine may not have painted yet
		return Started.onSwing(() -> {
			GBL.theChartControl.updateDataIfNecessary();
			return GBL.theGenerator.viInFromLeft.getZ();
		});
	}

	@Test
	void exampleIsMatchedAt14MHz() throws Exception {
		Started.onSwing(() -> {
			GBL.theController.doLoad(true, "example.ss");
			return null;
		});
		// Gamma is taken against a 50 ohm reference and then turned into SWR; a matched network
		// gives gamma 0 and SWR 1, here within 0.01.
		double swr = SCMath.swrGivenGamma(SCMath.gamma(generatorZ(), new Complex(50)));
		assertEquals(1.0, swr, 0.01);
		// The frame title starting with the file's name shows that doLoad recorded which file it
		// loaded.
		assertTrue(GBL.theFrame.getTitle().startsWith("example.ss"));
	}

	@Test
	void seriesCapacitorThenShuntResistor() throws Exception {
		// -j25 at 14 MHz in series with 25 ohm gives 25-j25; 50 ohm across that gives 20-j10
		double farads = 1 / (2 * Math.PI * 14e6 * 25);
		// The elements run from the load to the generator. The capacitance is 1/(2π·14e6·25),
		// about 454.7 pF, which gives -j25 at 14 MHz; "" + farads writes it at full double
		// precision.
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "25", "johms", "0")
				+ Started.element("SERIES_CAP", "A", "F", "" + farads, "Q", "0")
				+ Started.element("SHUNT_RES", "B", "ohms", "50")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>");
		// Traced through admittances: 1/50 + 1/(25-j25) = 0.02 + 0.02 + j0.02 = 0.04+j0.02 S, and
		// its inverse is 20-j10 ohms.
		Complex z = generatorZ();
		assertEquals(20, z.real(), 1e-6);
		assertEquals(-10, z.imag(), 1e-6);
	}

	/** Loads an old-format file and gives the letters of its elements in circuit order. */
	static String oldFormatLabels(File file) throws Exception {
		// Loading and reading the labels happen in one Swing call, so no queued work can change
		// the circuit menu between them.
		return Started.onSwing(() -> {
			GBL.theController.doLoad(true, file.getPath());
			String labels = "";
			for (ComponentBase cb : GBL.theCircuitMenu.getItems())
				labels += cb.getSweeperLabel();
			return labels;
		});
	}

	@Test
	void functionBlockSharedVariableAndEachLinesOwnZo() throws Exception {
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "100", "johms", "0")
				+ Started.element("FUNCTION", "A", "equ", "I")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>");
		// The cast holds because label A was loaded with type FUNCTION.
		ComponentF block = Started.onSwing(() -> (ComponentF) GBL.theCircuitMenu.findComponentByLabel("A"));
		// a shared variable starting a statement is read on with the rest of it
		Object twice = Started.onSwing(() -> block.eval(false, "$G.MHz*2", Complex.ZERO));
		// G's MHz is 14, so doubling it must give 28; essentiallyEquals allows rounding in the
		// evaluation.
		assertTrue(twice instanceof Complex && ((Complex) twice).essentiallyEquals(new Complex(28)), "" + twice);
		// the second line has its own plain 75 ohm, not the first line's braced values
		Complex first = Started.onSwing(() -> (Complex) block.eval(false, "T(I, 10 feet, {0.66, 50, 0, 0, 0})", new Complex(100)));
		Complex second = Started.onSwing(() -> (Complex) block.eval(false, "T(I, 20 feet, 75)", first));
		// Nesting both lines in one expression must give the same result as evaluating them one
		// after the other, the second starting from the first's result. If the outer line picked
		// up the inner line's braced values, the two results would differ.
		Complex both = Started.onSwing(() -> (Complex) block.eval(false, "T(T(I, 10 feet, {0.66, 50, 0, 0, 0}), 20 feet, 75)", new Complex(100)));
		assertTrue(both.essentiallyEquals(second), both + " " + second);
	}

	@Test
	void touchstoneOptionLineWithoutReference() throws Exception {
		// The option line gives units, parameter type and RI format but no R value, so the
		// reference impedance must come from the reader's default.
		File noR = write("nor.s1p", "# MHZ S RI\n10 0.2 0.1\n");
		ScatteringParameters sp = new FileStuff().readTouchstoneFile(noR.getPath());
		// The swept values are the file's frequencies in its own units, so 10 MHz reads back as
		// 10.0.
		assertEquals(List.of(10.0), sp.getImpedances().getSweptValues());
		assertEquals(50, sp.referenceImpedances[0].real());
	}

	@Test
	void saveChooserGivesANewFileName() throws Exception {
		File fresh = new File(System.getProperty("user.home"), "fresh.ss");
		// Deleting the file first makes sure the chooser is handed a name that does not exist yet.
		fresh.delete();
		java.util.concurrent.atomic.AtomicReference<File> chosen = new java.util.concurrent.atomic.AtomicReference<File>();
		// The call is queued instead of waited for, so the Swing thread can run the chooser while
		// this thread finds the dialog and approves it.
		SwingUtilities.invokeLater(() -> chosen.set(new FileStuff().saveAFile()));
		JFileChooser save = showingChooser();
		Started.onSwing(() -> {
			save.setSelectedFile(fresh);
			save.approveSelection();
			return null;
		});
		// Polls for up to 50 × 100 ms, five seconds, for the queued call to store its answer; the
		// AtomicReference makes the Swing thread's write visible to this thread.
		for (int i = 0; i < 50 && chosen.get() == null; i++)
			Thread.sleep(100);
		assertEquals(fresh, chosen.get());
	}

	/** Waits for a file chooser dialog to show and gives its chooser. */
	static JFileChooser showingChooser() throws Exception {
		// Up to 50 tries, 100 ms apart. Each search runs on the Swing thread because the component
		// trees belong to it.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			JFileChooser chooser = Started.onSwing(() -> {
				// Only a showing JDialog counts, and only a chooser sitting directly in its
				// content pane is found.
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog)
						for (Component c : ((JDialog) w).getContentPane().getComponents())
							if (c instanceof JFileChooser)
								return (JFileChooser) c;
				return null;
			});
			if (chooser != null)
				return chooser;
		}
		throw new IllegalStateException("no file chooser showed");
	}

	@Test
	void referenceRereadHalfWrittenKeepsItsImpedances() throws Exception {
		// Two frequency points, so a later check that finds both shows the first reading survived
		// the reread.
		File ref = write("ref.s1p", "# MHZ S RI R 50\n10 0.2 0.1\n20 0.3 0.1\n");
		ChartImports.Import im = Started.onSwing(() -> {
			// dragDropHandler adds the file as a dropped file would; the new import is the last
			// one in the list.
			GBL.theImports.dragDropHandler(ref.getPath());
			return GBL.theImports.imports.get(GBL.theImports.imports.size() - 1);
		});
		// The rewrite leaves one data line with a missing value. readTouchstoneFile returns null
		// for this same content, as touchstoneShortOptionLineAndLineNumbers shows.
		write("ref.s1p", "# MHZ S RI R 50\n10 0.2\n");
		// poll is queued because it opens a dialog that must be answered while this thread waits.
		SwingUtilities.invokeLater(() -> im.poll());
		// the watcher asks what to do with the changed file
		javax.swing.AbstractButton reload = null;
		for (int i = 0; i < 50 && reload == null; i++) {
			Thread.sleep(100);
			reload = Started.onSwing(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog)
						return button((JDialog) w, "Reload");
				return null;
			});
		}
		javax.swing.AbstractButton press = reload;
		Started.onSwing(() -> {
			press.doClick();
			return null;
		});
		// Gives the reload time to finish on the Swing thread before the swept values are read.
		Thread.sleep(300);
		// Both original frequencies remain, so refusing the half-written file left the earlier
		// impedances in place.
		assertEquals(List.of(10.0, 20.0), Started.onSwing(() -> im.impedances.getSweptValues()));
		Started.onSwing(() -> {
			// Removes the import so it does not stay in the shared imports list for later tests.
			GBL.theImports.removeImp(im);
			return null;
		});
	}

	/** The button with this text inside a container, or null. */
	static javax.swing.AbstractButton button(java.awt.Container in, String text) {
		// Depth-first search in component order, where the first match wins. An AbstractButton is
		// itself a Container, so a button whose text differs still has its children searched.
		for (Component c : in.getComponents()) {
			if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton) c).getText()))
				return (javax.swing.AbstractButton) c;
			if (c instanceof java.awt.Container) {
				javax.swing.AbstractButton found = button((java.awt.Container) c, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void fileWithPrologCommentsAndEmptyTagsLoads() throws Exception {
		// The file holds an XML declaration, a comment, a notes box whose text contains escaped <
		// and &, a self-closed SPLASH tag and an attribute on CIRCUIT; the loader must get past
		// each of them.
		File file = write("prolog.ss", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- a note -->\n"
				+ "<NOTESBOX><x>10</x><y>10</y><width>100</width><height>50</height><text>R &lt; 5 &amp; X</text></NOTESBOX>\n"
				+ "<SPLASH/>\n<CIRCUIT kind=\"test\">"
				+ Started.element("LOAD", "L", "ohms", "100", "johms", "0")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>\n");
		Started.onSwing(() -> {
			GBL.theController.doLoad(true, file.getPath());
			return null;
		});
		// A 100 ohm load connected straight to the generator reads 100 ohms, which shows the
		// circuit section was found after the prolog.
		assertEquals(100, generatorZ().real(), 1e-9);
		// The notes' string form keeps the text in its escaped form.
		assertTrue(Started.onSwing(() -> GBL.theNotes.toString()).contains("R &lt; 5 &amp; X"));
	}

	@Test
	void oldFormatFileKeepsOneGeneratorAndLettersItsElements() throws Exception {
		// the one-line-per-element form: 25 ohm, series +j25 (284.2 nH), shunt -j50 at 14 MHz; a
		// CONTROLLER line first, then tabs, runs of spaces and indents between the fields
		File old = write("old.ss", "CONTROLLER MHz:14 Zo:50\nLOAD\tohms:25  johms:0\n  SERIES_IND H:284.2n Q:0\n"
				+ "\tSHUNT_Z ohms:0 johms:-50\nGENERATOR MHz:14 Zo:50\n");
		// LABG means the load, the inductor and the shunt labelled A and B in file order, then one
		// generator. The CONTROLLER line adds no element.
		assertEquals("LABG", oldFormatLabels(old));
		// The series +j25 makes 25+j25, whose admittance is 0.02-j0.02 S. The shunt -j50 adds
		// +j0.02, leaving 0.02 S, which is 50 ohms.
		Complex z = generatorZ();
		assertEquals(50, z.real(), 0.1);
		assertEquals(0, z.imag(), 0.1);
		// without a LOAD line the placeholder load goes first and the inductor is there once
		File noLoad = write("noload.ss", "SERIES_IND H:284.2n Q:0\nGENERATOR MHz:14 Zo:50\n");
		oldFormatLabels(noLoad);
		// Only the element types are compared, in circuit order; three entries means no second
		// inductor or generator was added.
		assertEquals(List.of(SmithComponent.LOAD, SmithComponent.SERIES_IND, SmithComponent.GENERATOR), Started.onSwing(() -> {
			List<Integer> types = new java.util.ArrayList<Integer>();
			for (ComponentBase cb : GBL.theCircuitMenu.getItems())
				types.add(cb.getType());
			return types;
		}));
	}

	@Test
	void touchstoneShortOptionLineAndLineNumbers() throws Exception {
		// The option line has neither a parameter letter nor an R value, yet both points and the
		// 50 ohm reference must still come through.
		File shortOption = write("short.s1p", "# MHZ RI\n10 0.2 0.1\n20 0.3 0.1\n");
		File badLine2 = write("bad.s1p", "# MHZ S RI R 50\n10 0.2\n");
		FileStuff reader = new FileStuff();
		ScatteringParameters sp = reader.readTouchstoneFile(shortOption.getPath());
		assertEquals(List.of(10.0, 20.0), sp.getImpedances().getSweptValues());
		assertEquals(50, sp.referenceImpedances[0].real());
		// counted from each file's start
		assertNull(reader.readTouchstoneFile(badLine2.getPath()));
		// The failing line is the second line of bad.s1p. If the reader had kept counting from
		// short.s1p's three lines, it would report 5.
		assertEquals(2, reader.touchStoneLineNumber);
	}

	@Test
	void refusedS2PLeavesTheSBlockWithoutAFile() throws Exception {
		// An s2p data line needs eight numbers after the frequency, four complex S values; this
		// one has six, so the file is refused.
		File bad = write("bad.s2p", "# MHZ S RI R 50\n10 0.1 0 0.9 0 0.9 0\n");
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "50", "johms", "0")
				+ Started.element("SCATTERING", "S", "file", bad.getPath())
				+ Started.element("GENERATOR", "G", "MHz", "10", "Zo", "50")
				+ "</CIRCUIT>");
		assertEquals("<none>", Started.onSwing(() -> GBL.theCircuitMenu.findComponentByLabel("S").findParamByName("file").getFieldText()));
	}

	@Test
	void fileSweepVisitsEachPointOnce() throws Exception {
		File load = write("load3.s1p", "# MHZ S RI R 50\n10 0.2 0.1\n15 0.3 0.1\n20 0.4 0.1\n");
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "50", "johms", "0", "file", load.getPath())
				+ Started.element("GENERATOR", "G", "MHz", "10", "Zo", "50")
				+ "</CIRCUIT>");
		// The sweep parameter belonging to the load's file parameter, whose swept values are the
		// file's frequencies.
		SCSweepParam files = Started.onSwing(() -> GBL.theCircuitMenu.findComponentByLabel("L").findParamByName("file").sweepParam);
		Started.onSwing(() -> {
			// Turning the sweep on and asking for a chart update makes the program step through
			// the file's points.
			files.setActive(true);
			GBL.updateChart("test");
			return null;
		});
		// Half a second lets the queued sweep run before its values are read.
		Thread.sleep(500);
		// Exactly three values in file order, so no frequency was visited twice or skipped.
		assertEquals(List.of(10.0, 15.0, 20.0), Started.onSwing(() -> files.getSweptValues()));
	}

	static File write(String name, String text) throws Exception {
		// Started.program creates user.home. writeString replaces earlier content, so a test that
		// reuses a name such as ref.s1p reads its newest text.
		File file = new File(System.getProperty("user.home"), name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	void netlistGivesTheCascadesABCD() throws Exception {
		// N is a 20 ohm series part followed by -30 to ground. M is the same with a 0 ohm part in
		// front of it. T has only a 0 ohm part joining the two ports.
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "50", "johms", "0")
				+ Started.element("NETWORK", "N", "equ", "P1 w1 gnd; P2 w2 gnd; R1 20 w1 w2; X1 -30 w2 gnd;")
				+ Started.element("NETWORK", "M", "equ", "P1 w1 gnd; P2 w2 gnd; R0 0 w1 w0; R1 20 w0 w2; X1 -30 w2 gnd;")
				+ Started.element("NETWORK", "T", "equ", "P1 w1 gnd; P2 w2 gnd; R0 0 w1 w2;")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>");
		// The expected two-port, built directly: 20 ohms in series, then -j30 in shunt.
		ABCD cascade = new ABCD().series(new Complex(20)).shunt(new Complex(0, -30));
		assertSameTwoPort(cascade, "N");
		// a 0 ohm part changes nothing, also straight from port to port
		assertSameTwoPort(cascade, "M");
		// T must match new ABCD(), the two-port with no parts.
		assertSameTwoPort(new ABCD(), "T");
		// The netlists must also load without adding any warning text.
		assertEquals("", Started.onSwing(() -> GBL.theWarnDialog.warnings));
	}

	@Test
	void linesInMetersEqualLinesInFeet() throws Exception {
		String ports = "P1 w1 gnd; P2 w2 gnd; ";
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "100", "johms", "0")
				+ Started.element("FUNCTION", "A", "equ", "I")
				+ Started.element("NETWORK", "M", "equ", ports + "trans1 w1 gnd w2 gnd 30.48 meters 50 1 3.2808;")
				+ Started.element("NETWORK", "F", "equ", ports + "trans1 w1 gnd w2 gnd 100 50 1 1;")
				+ Started.element("GENERATOR", "G", "MHz", "7", "Zo", "50")
				+ "</CIRCUIT>");
		ComponentF block = Started.onSwing(() -> (ComponentF) GBL.theCircuitMenu.findComponentByLabel("A"));
		// 30.48 meters is exactly 100 feet (1 ft = 0.3048 m), so both expressions describe the
		// same 50 ohm line and must agree.
		Complex meters = Started.onSwing(() -> (Complex) block.eval(false, "T(I, 30.48 meters, 50)", new Complex(100)));
		Complex feet = Started.onSwing(() -> (Complex) block.eval(false, "T(I, 100 feet, 50)", new Complex(100)));
		assertTrue(meters.essentiallyEquals(feet), meters + " " + feet);
		ABCD m = Started.onSwing(() -> GBL.theCircuitMenu.findComponentByLabel("M").abcd);
		ABCD f = Started.onSwing(() -> GBL.theCircuitMenu.findComponentByLabel("F").abcd);
		// 3.2808 per 100 m is 0.99998784 per 100 ft
		for (VI vi : new VI[] { new VI(1, 0), new VI(0, 1) }) {
			VI vm = m.apply(vi), vf = f.apply(vi);
			assertEquals(0, vm.v.minus(vf.v).magnitude() + vm.i.minus(vf.i).magnitude(), 1e-4, m + " " + f);
		}
	}

	@Test
	void dragTuneLetterTheBlockLacksIsRefused() throws Exception {
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "100", "johms", "0")
				+ Started.element("FUNCTION", "A", "equ", "I")
				+ Started.element("GENERATOR", "G", "MHz", "7", "Zo", "50")
				+ "</CIRCUIT>");
		ComponentF block = Started.onSwing(() -> (ComponentF) GBL.theCircuitMenu.findComponentByLabel("A"));
		// refused as the body refuses a letter the block has no field for
		assertTrue(Started.onSwing(() -> block.eval(true, "//h\nDragTune h;\nI + a", Complex.ONE)) instanceof Integer);
		assertTrue(Started.onSwing(() -> block.eval(true, "//g\nDragTune g;\nI + a", Complex.ONE)) instanceof Complex);
	}

	static void assertSameTwoPort(ABCD expected, String label) throws Exception {
		ABCD netlist = Started.onSwing(() -> GBL.theCircuitMenu.findComponentByLabel(label).abcd);
		// An ABCD matrix is linear, so agreeing on the inputs (V=1, I=0) and (V=0, I=1) means
		// every entry agrees.
		for (VI vi : new VI[] { new VI(1, 0), new VI(0, 1) }) {
			VI got = netlist.apply(vi), want = expected.apply(vi);
			assertTrue(got.v.essentiallyEquals(want.v) && got.i.essentiallyEquals(want.i), label + ": " + netlist);
		}
	}

	@Test
	void saveLoadSaveGivesTheSameString() throws Exception {
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "12.5", "johms", "-7")
				+ Started.element("SERIES_IND", "A", "H", "1.5u", "Q", "200")
				+ Started.element("SHUNT_CAP", "B", "F", "220p", "Q", "0")
				+ Started.element("GENERATOR", "G", "MHz", "7.1", "Zo", "50")
				+ "</CIRCUIT>");
		// The first save sets the text form. Restoring it and saving again must give the same text
		// back, character for character.
		String saved = Started.onSwing(() -> GBL.theController.getSaveString());
		Started.onSwing(() -> {
			GBL.theController.restore(false, new utilities.XMLLike(saved));
			return null;
		});
		assertEquals(saved, Started.onSwing(() -> GBL.theController.getSaveString()));
	}

	@Test
	void missingFileFromTheMenuKeepsTheRememberedName() throws Exception {
		String before = Started.onSwing(() -> GBL.thePreferencesMenu.getLastLoadStoreName());
		String title = Started.onSwing(() -> GBL.theFrame.getTitle());
		// Queued for the same reason as saveAFile above: the open dialog must run on the Swing
		// thread while this thread answers it.
		SwingUtilities.invokeLater(() -> GBL.theController.getAndLoadFile(true));
		JFileChooser chooser = null;
		for (int i = 0; i < 50 && chooser == null; i++) {
			Thread.sleep(100);
			chooser = Started.onSwing(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof JDialog)
						for (Component c : ((JDialog) w).getContentPane().getComponents())
							if (c instanceof JFileChooser)
								return (JFileChooser) c;
				return null;
			});
		}
		JFileChooser open = chooser;
		Started.onSwing(() -> {
			// No test writes missing.ss, so approving it asks the program to load a file that is
			// not there.
			open.setSelectedFile(new File(System.getProperty("user.home"), "missing.ss"));
			open.approveSelection();
			return null;
		});
		// The failed load must leave both the remembered name and the frame title as they were
		// before.
		assertEquals(before, Started.onSwing(() -> GBL.thePreferencesMenu.getLastLoadStoreName()));
		assertEquals(title, Started.onSwing(() -> GBL.theFrame.getTitle()));
	}

	@Test
	void emptyTablesGiveNoValue() throws Exception {
		// Tables with no entries must give null when asked for the value at 10.
		assertNull(Started.onSwing(() -> new Impedances("empty").findImpedance(10, false, false)));
		assertNull(Started.onSwing(() -> new ScatteringParameters("empty").findScattering(10)));
	}

	@Test
	void libraryOnAZeroSizedDesktopIsLaidOut() throws Exception {
		// The shared library's size is saved here and restored in finally, along with clear, so
		// later tests see the library as it was.
		LibraryDesktop library = GBL.theLibraryDesktop;
		Dimension size = Started.onSwing(() -> library.getSize());
		try {
			Started.onSwing(() -> {
				// an indented line with a run of blanks is read as the plain one
				library.fromString("\tSERIES_CAP  F:100p Q:0");
				// A zero width and height is the case under test: assignSizeAndLocation must
				// finish and keep the one component that was read in.
				library.setSize(0, 0);
				library.assignSizeAndLocation();
				return null;
			});
			assertEquals(1, (int) Started.onSwing(() -> library.components.size()));
		} finally {
			Started.onSwing(() -> {
				library.clear();
				library.setSize(size);
				return null;
			});
		}
	}

	@Test
	void scatteredSweepWithAPathShorterThanThePrimeSweepIsDrawn() throws Exception {
		TheSquareChart chart = GBL.theSquareChart;
		ArrayList<SCSimpleParam> params = Started.onSwing(() -> {
			// paint3Dworker draws through g2, so a chart that has not painted yet is given an
			// off-screen 100 by 100 image to draw on.
			if (chart.g2 == null)
				chart.g2 = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
			return GBL.theScatterGun.getActiveSweepParams();
		});
		ArrayList<VI> path = new ArrayList<VI>(List.of(new VI(25, 1)));
		// Precondition: the first active sweep has more points than the one-point path, which is
		// the mismatch being drawn.
		assertTrue(params.get(0).sweepParam.getNumDataPoints() > path.size());
		// off the Swing thread, so a drawing that never ends fails here and stops nothing else
		assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> chart.thePallette.paint3Dworker(params, path, chart.reflectionXform, new XY(0, 0)));
	}

	@Test
	void undoAndRedoStepThroughTheStampedStates() throws Exception {
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "40", "johms", "0")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>");
		// The first stamp records the 40 ohm state.
		stampWhenSettled();
		Started.onSwing(() -> {
			// doTune sets the field as if it were typed; the next stamp waits for the work this
			// queues.
			GBL.theCircuitMenu.getItems().get(0).findParamByName("ohms").doTune("60");
			return null;
		});
		stampWhenSettled();
		// One undo goes back to 40, and one redo returns to 60.
		assertEquals("40", Started.onSwing(() -> {
			GBL.theUndo.doUndo();
			return loadOhms();
		}));
		assertEquals("60", Started.onSwing(() -> {
			GBL.theUndo.doRedo();
			return loadOhms();
		}));
		// the first state, stamped at start, is given back as it was stamped, so redo still
		// reaches the edit
		Started.onSwing(() -> {
			// Steps back until undoneIndex is 1, the state stamped at start.
			while (GBL.theUndo.undoneIndex > 1)
				GBL.theUndo.doUndo();
			return null;
		});
		// the slider stands where a drag on it reads the same state back
		assertEquals(1, (int) Started.onSwing(() -> {
			// stateChanged(null) reads the slider as a drag would; undoneIndex must stay at 1.
			GBL.theUndo.new SliderListener().stateChanged(null);
			return GBL.theUndo.undoneIndex;
		}));
		// Stamping while back at the unchanged first state must keep the later states, so redoing
		// up to ringIndex still ends at 60.
		stampWhenSettled();
		assertEquals("60", Started.onSwing(() -> {
			while (GBL.theUndo.undoneIndex < GBL.theUndo.ringIndex)
				GBL.theUndo.doRedo();
			return loadOhms();
		}));
	}

	/** Stamps the undo history once the Swing thread has done what a change queued. */
	static void stampWhenSettled() throws Exception {
		// 300 ms lets work queued by the previous change run before the state is stamped.
		Thread.sleep(300);
		Started.onSwing(() -> {
			GBL.theUndo.doStamp();
			return null;
		});
	}

	static String loadOhms() {
		// Item 0 is the load, the first element in circuit order. Callers run this inside onSwing.
		return GBL.theCircuitMenu.getItems().get(0).findParamByName("ohms").getFieldText();
	}

	@Test
	void sessionIsAutosavedAndRestored() throws Exception {
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "33", "johms", "0")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>");
		// getRestoreName is the file Started.program seeded and the periodic autosave rewrites.
		// The loop below polls for up to five seconds until it holds the 33 ohm value in its <v>
		// form.
		File session = new File(SimSmith.getRestoreName());
		// the periodic save writes it within a second or two
		for (int i = 0; i < 50 && !(session.exists() && Files.readString(session.toPath()).contains("<v>33</v>")); i++)
			Thread.sleep(100);
		assertTrue(Files.readString(session.toPath()).contains("<v>33</v>"));
		// A different circuit replaces the loaded one, so the 33 must come back from the session
		// file itself.
		Started.loadCircuit("<CIRCUIT>"
				+ Started.element("LOAD", "L", "ohms", "75", "johms", "0")
				+ Started.element("GENERATOR", "G", "MHz", "14", "Zo", "50")
				+ "</CIRCUIT>");
		Started.onSwing(() -> {
			GBL.theController.doRestoreSession(false, session.getPath());
			return null;
		});
		// The restored load shows 33 again, not the 75 loaded just before.
		assertEquals("33", Started.onSwing(() -> loadOhms()));
	}

	@Test
	void paletteElementIsAddedMovedAndThrownAway() throws Exception {
		Started.onSwing(() -> {
			GBL.theController.doLoad(true, "example.ss");
			// The frame is made screen-sized so every tile and element is on screen where the
			// robot can reach it.
			GBL.theFrame.setBounds(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
			return null;
		});
		Robot robot = new Robot();
		settle(robot);
		// The SERIES_CAP tile in the element palette, which the robot drags from.
		Component tile = Started.onSwing(() -> {
			for (Component c : GBL.theElementMenu.getComponents())
				if (c instanceof SmithComponent && ((SmithComponent) c).getType() == SmithComponent.SERIES_CAP)
					return c;
			return null;
		});
		// dropped on an element it goes in that element's place, pushing it toward the generator
		drag(robot, tile, Started.onSwing(() -> GBL.theCircuitMenu.getItems().get(1).getSmithComponent()));
		// Item 1 is now the new capacitor; the element that stood there has moved one place toward
		// the generator.
		ComponentBase cap = Started.onSwing(() -> GBL.theCircuitMenu.getItems().get(1));
		assertTrue(cap instanceof ComponentCap);
		// example.ss is matched at 50 ohms, so a real part more than 1 ohm away from 50 shows the
		// capacitor was taken into the result.
		assertTrue(Math.abs(generatorZ().real() - 50) > 1, "the chart follows the new element");
		// lifted out, the elements right of it close up: where B stood is then the generator's
		// place, and dropped there it goes before the generator
		drag(robot, cap.getSmithComponent(), GBL.theCircuitMenu.findComponentByLabel("B").getSmithComponent());
		// With five items, index 3 is the place just before the generator at index 4.
		assertEquals(cap, Started.onSwing(() -> GBL.theCircuitMenu.getItems().get(3)));
		drag(robot, cap.getSmithComponent(), GBL.theElementMenu.garbageCanIcon);
		// The garbage can removes the element, leaving the four items example.ss loaded with, and
		// its 50 ohm match.
		assertEquals(4, (int) Started.onSwing(() -> GBL.theCircuitMenu.getItems().size()));
		assertEquals(50, generatorZ().real(), 0.1);
	}

	/** Presses the mouse on one component and releases it where another stood, in small steps. */
	static void drag(Robot robot, Component from, Component to) throws Exception {
		// Both centres are read before the press, so the drop point is where the target stood,
		// even if it moves during the drag.
		Point a = Started.onSwing(() -> centre(from));
		Point b = Started.onSwing(() -> centre(to));
		robot.mouseMove(a.x, a.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Twenty steps of 15 ms each show motion between press and release. For example, from
		// (100,100) to (300,200), step 10 is at (100+200·10/20, 100+100·10/20) = (200,150).
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(a.x + (b.x - a.x) * i / 20, a.y + (b.y - a.y) * i / 20);
			robot.delay(15);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		settle(robot);
	}

	/** Gives the Swing thread time to take the mouse events and paint. */
	static void settle(Robot robot) throws Exception {
		robot.delay(300);
		// After the delay, an empty invokeAndWait returns only once the events already queued have
		// been handled.
		Started.onSwing(() -> null);
	}

	static Point centre(Component c) {
		// Robot needs screen coordinates; getLocationOnScreen throws if the component is not
		// showing.
		Point p = c.getLocationOnScreen();
		return new Point(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
	}
}
