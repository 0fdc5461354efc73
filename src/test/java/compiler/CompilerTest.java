package compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Programs compiled and run as TestCompiler's editor does: Compiler.doCompile, then getErrors, and
 * Execute only when there are none.
 */
class CompilerTest {
	/** Compiles src, checks it has no errors, runs it and returns the lines that print wrote. */
	static List<String> run(String src) {
		Compiler compile = new Compiler();
		I code = compile.doCompile(src);
		assertEquals(0, compile.getErrors().size(), "errors in:\n" + src);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			new Execute(code);
		} finally {
			System.setOut(old);
		}
		return List.of(out.toString().split("\\R"));
	}// run

	@Test
	void functionLoopArrayQColonAndBuiltIns() {
		List<String> printed = run(""
				+ "// squares through a function, kept in an array, then summed\n"
				+ "int sq(int x) { return x * x; }\n"
				+ "int[] a = new int[4];\n"
				+ "int i;\n"
				+ "int s = 0;\n"
				+ "for (i = 0; i < 4; i = i + 1) a[i] = sq(i + 1);\n"
				+ "for (i = 0; i < 4; i = i + 1) s = s + a[i];\n"
				+ "print(s);\n"
				+ "print(s > 20 ? 1 : 2);\n"
				+ "print(s < 20 ? 1 : 2);\n"
				+ "print(sqrt(-4));\n"
				+ "print(real(exp(ln(2))));\n"
				+ "print(imag(conj(3 + 4j)));\n"
				+ "print(tan(1));\n");
		assertEquals(List.of("30.0", "1.0", "2.0", "(0.0+2.0j)", "" + Math.exp(Math.log(2)), "-4.0",
				"" + Math.tan(1)), printed);
	}// functionLoopArrayQColonAndBuiltIns

	@Test
	void falseIfWithoutElseRunsItsConditionOnce() {
		List<String> printed = run("int calls = 0;\n"
				+ "int bump() { calls = calls + 1; return calls; }\n"
				+ "if (bump() > 5) print(\"never\");\n"
				+ "print(calls);\n");
		assertEquals(List.of("1.0"), printed);
	}// falseIfWithoutElseRunsItsConditionOnce

	@Test
	void numberBeforeANameTakesNoExponentNorSuffix() {
		// an unparenthesised if: the name after the number is the statement, not its 'e' or 'k'
		List<String> printed = run("int n = 2;\n"
				+ "int k = 0;\n"
				+ "int e = 0;\n"
				+ "if n < 3 k = 1;\n"
				+ "if n < 3 e = 2;\n"
				+ "print(k);\n"
				+ "print(e);\n");
		assertEquals(List.of("1.0", "2.0"), printed);
	}// numberBeforeANameTakesNoExponentNorSuffix

	@Test
	void scaledLiteralWithoutPointKeepsItsFraction() {
		// 4m is 0.004, a double, so the division is not an int one
		assertEquals(List.of("250.0"), run("print(1 / 4m);\n"));
	}// scaledLiteralWithoutPointKeepsItsFraction

	@Test
	void prettyPrintEndsAndSeparates() {
		// an instruction with no argument array prints its op
		assertEquals("NOP", new I("v", CodeGenerator.Op.NOP, (Object[]) null).toString());
		// an array too long for one line puts each element on its own indented line
		Object[] vals = new Object[30];
		String lines = "  {\n";
		for (int i = 0; i < vals.length; i++) {
			vals[i] = new N(i + 0.5, 0);
			lines += "    " + (i + 0.5) + "\n";
		}
		assertEquals(lines + "  }", I.ppArray(new M(vals), "  "));
	}// prettyPrintEndsAndSeparates

	@Test
	void innerDeclarationShadowsAndRowsAssign() {
		List<String> printed = run("{ int x = 1; { int x = 2; print(x); } print(x); }\n"
				+ "int[][] m = new int[2][3];\n"
				+ "int[] r = new int[3];\n"
				+ "r[1] = 7;\n"
				+ "m[0] = r;\n"
				+ "print(m[0][1]);\n");
		assertEquals(List.of("2.0", "1.0", "7.0"), printed);
	}// innerDeclarationShadowsAndRowsAssign

	@Test
	void errorsPointAtTheOffendingText() {
		String src = "int x = 1;\n"
				+ "x = tan(1, 2);\n"
				+ "int y = 2.5;\n"
				+ "print(x);\n";
		Compiler compile = new Compiler();
		compile.doCompile(src);
		ArrayList<ErrorIndicator> errors = compile.getErrors();
		assertEquals(2, errors.size());
		// the extra argument of tan, then the double given to an int; each skipped to its ';'
		ErrorIndicator args = errors.get(0);
		assertTrue(args.message.contains("Line 2") && args.message.contains("Mismatched arg"), args.message);
		assertEquals(src.indexOf("2);"), args.start);
		assertEquals("2);", args.str.trim());
		ErrorIndicator precision = errors.get(1);
		assertTrue(precision.message.contains("Line 3") && precision.message.contains("Loss of precision"),
				precision.message);
		assertEquals(src.indexOf(";", src.indexOf("2.5")), precision.start);
	}// errorsPointAtTheOffendingText
}// CompilerTest
