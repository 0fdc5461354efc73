package milavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
		Path bas = dir.resolve("sum.bas");
		Files.writeString(bas, BASIC);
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
			System.setIn(new ByteArrayInputStream("4\n".getBytes()));
			System.setOut(new PrintStream(printed, true));
			Object gasket = gasketClass.getConstructor().newInstance();
			Object result = resultClass.getConstructor().newInstance();
			ended = resultClass.getMethod("_execute", gasketClass, int.class).invoke(result, gasket, 0);
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
		}
		assertEquals(0, ended);
		// 1.5+2.5+3.0 is 7, and the subroutine gives 4*7
		String text = printed.toString().replaceAll("\\s+", " ");
		assertTrue(text.contains("N?SUM 7 "), text);
		assertTrue(text.contains("TIMES N 28 "), text);
	}// translatedProgramReadsSumsAndCallsItsSubroutine
}
