package milavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A small BASIC program translated into the Program template, compiled, and run through a Gasket
 * that reads the INPUT answer from System.in.
 */
class B2JTest {
	// DATA items are written with a point, so they are Doubles as READ into a double expects
	static final String BASIC = String.join("\n",
			"10 DATA 1.5,2.5,3.0",
			"20 INPUT \"N\";N",
			"30 FOR I = 1 TO 3",
			"40 READ X",
			"50 S = S + X",
			"60 NEXT I",
			"70 GOSUB 200",
			"80 PRINT \"SUM\";S",
			"90 PRINT \"TIMES N\";T",
			"100 GOTO 300",
			"200 T = N * S",
			"210 RETURN",
			"300 END", "");

	@Test
	void translatedProgramReadsSumsAndCallsItsSubroutine(@TempDir Path dir) throws Exception {
		String text = translateAndRun(dir, BASIC, "4\n").replaceAll("\\s+", " ");
		// 1.5+2.5+3.0 is 7, and the subroutine gives 4*7
		assertTrue(text.contains("N?SUM 7 "), text);
		assertTrue(text.contains("TIMES N 28 "), text);
	}// translatedProgramReadsSumsAndCallsItsSubroutine

	/**
	 * DATA with strings and a negative number, INPUT with a "," prompt and a quoted answer, a bare
	 * PRINT, FOR on an int from a double, the logical operators, \ on ints, a D exponent, a
	 * backslash in a string, a negative base to a power, ON with a double index, and ><.
	 */
	@Test
	void translatedStatementsCompileAndRunAsInBasic(@TempDir Path dir) throws Exception {
		String basic = String.join("\n",
				"10 DATA \"A,B\", -2, C D, 3",
				"20 READ A$, N, B$, M",
				"30 PRINT A$;\"|\";N;\"|\";B$;\"|\";M",
				"40 INPUT \"WHO\", W$, V",
				"50 PRINT W$;V",
				"60 PRINT",
				"70 FOR I% = V / 5 TO 3",
				"80 S = S + I%",
				"90 NEXT I%",
				"100 PRINT \"S\";S",
				"110 PRINT NOT 0; NOT (1 = 1); 5 XOR 3; 0 IMP 0; 1 EQV 1; 7 \\ 2; 1.5D2",
				"120 PRINT \"C:\\NEC\"; (-2)^2",
				"130 K = 1: ON K GOSUB 200, 300",
				"140 IF \"A\" >< \"B\" THEN PRINT \"NE\"",
				"150 GOTO 900",
				"200 PRINT \"FIRST\": RETURN",
				"300 PRINT \"SECOND\": RETURN",
				"900 END", "");
		String printed = translateAndRun(dir, basic, "\"HI\",5\n");
		assertTrue(printed.matches("(?s).*WHOHI 5 *\\R\\R.*"), printed);
		String text = printed.replaceAll("\\s+", " ");
		assertTrue(text.contains("A,B|-2 |C D| 3 "), text);
		// I% runs from the double 1.0 to 3
		assertTrue(text.contains("S 6 "), text);
		assertTrue(text.contains(" -1 0 6 -1 -1 3 150 C:\\NEC 4 FIRST NE "), text);
	}// translatedStatementsCompileAndRunAsInBasic

	@Test
	void arrayWithoutDimStopsTheTranslation(@TempDir Path dir) throws Exception {
		Path bas = dir.resolve("nodim.bas");
		Files.writeString(bas, "10 A(1) = 2\n20 END\n");
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> new B2J().translate(bas.toString(), dir.resolve("Result.java").toString()));
		assertTrue(e.getMessage().contains("unDIMed array A"), e.getMessage());
	}// arrayWithoutDimStopsTheTranslation

	/**
	 * Commands queued while the slave waits for input, and waited for before it wakes, are all
	 * taken when waitForSlaveToComplete returns.
	 */
	@Test
	void waitForSlaveReturnsOnceQueuedCommandsAreTaken() throws Exception {
		Result slave = new Result() {
			@Override
			public int _execute(Gasket g, int pc) {
				g.promptInput("?");
				return 0;
			}
		};
		Gasket gasket = new Gasket(slave);
		gasket.setConsoleLogger(true);
		new Thread(gasket).start();
		boolean waiting = false;
		while (!waiting) {
			Thread.sleep(10);
			synchronized (gasket) {
				waiting = gasket.slaveIsWaiting;
			}
		}
		synchronized (gasket) {
			// the slave cannot take the monitor between these two calls
			gasket.issueSlaveCommand("x");
			assertTrue(gasket.waitForSlaveToComplete());
			assertEquals(0, gasket.slaveCommands.size());
		}
	}// waitForSlaveReturnsOnceQueuedCommandsAreTaken

	/**
	 * Translates basic into milavik/Result.java under dir, compiles it and runs it from line 0 with
	 * stdin as its standard input; returns what it printed.
	 */
	static String translateAndRun(Path dir, String basic, String stdin) throws Exception {
		Path bas = dir.resolve("program.bas");
		Files.writeString(bas, basic);
		File out = dir.resolve("out").toFile();
		File source = new File(out, "milavik/Result.java");
		source.getParentFile().mkdirs();
		new B2J().translate(bas.toString(), source.getPath());

		// compiled against the project's classes, where Gasket is
		File classes = new File("target/classes");
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn",
				"-cp", classes.getPath(), "-d", out.getPath(), source.getPath());
		assertEquals(0, rc, Files.readString(source.toPath()));

		// the translated Result comes first, so Gasket in the same loader uses it
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Object ended;
		try (URLClassLoader loader = new URLClassLoader(
				new URL[] { out.toURI().toURL(), classes.toURI().toURL() },
				ClassLoader.getPlatformClassLoader())) {
			Class<?> gasketClass = loader.loadClass("milavik.Gasket");
			Class<?> resultClass = loader.loadClass("milavik.Result");
			System.setIn(new ByteArrayInputStream(stdin.getBytes()));
			System.setOut(new PrintStream(printed, true));
			Object gasket = gasketClass.getConstructor().newInstance();
			Object result = resultClass.getConstructor().newInstance();
			ended = resultClass.getMethod("_execute", gasketClass, int.class).invoke(result, gasket, 0);
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
		}
		assertEquals(0, ended);
		return printed.toString();
	}// translateAndRun
}
