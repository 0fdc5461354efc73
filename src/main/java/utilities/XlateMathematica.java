/*
 * Translates infix expression text into prefix-call text by recursive descent. Sums become
 * plus(...), subtraction and unary minus become negate(...), adjacent or starred factors become
 * times(...), division becomes inverse(...), braces become a brace list, and numbers become a
 * constructor call on the pkg type. Precedence runs add, mult, neg, parens, curly, atom, from
 * loosest to tightest binding. The parsing methods all consume the shared expr string from its
 * front through lookingAt and take. Errors are printed and also spliced into the output as text.
 */
package utilities;

import java.util.ArrayList;

public class XlateMathematica {
	/**
	 * commaed keeps its output on one line when it is shorter than this many characters.
	 */
	int maxWidth = 75;

	String pkg = "Complex";

	String indent = "";

	String expr = "";

	String result = "";

	/**
	 * Parts are joined with no separator, so commas must be passed as parts of their own. With no
	 * parts, every field keeps its default and nothing is printed.
	 */
	public XlateMathematica(String p, String tab, String... strings) {
		if(strings.length==0){
			return;
		}
		if(p!=null)
			pkg = p;
		indent = tab;
		String joined = "";
		for (String part : strings) {
			joined += part;
		}
		expr = joined;
		result = add();
		System.out.println(result);
	}

	public XlateMathematica() {
		
	}

	void skipWhite() {
		// The pattern matches only when the one-character prefix is whitespace.
		while (!atEnd() && expr.substring(0, 1).matches("(s?)\\s")) {
			take();
		}
	}

	boolean lookingAt(String... candidates) {
		skipWhite();
		for (String subStr : candidates) {
			if (expr.startsWith(subStr)) {
				return true;
			}
		}
		return false;
	}

	String error(String what) {
		System.out.println(what);
		return what;
	}

	class Operands {
		ArrayList<String> lst = new ArrayList<String>();

		public Operands(String s) {
			lst.add(s);
		}

		public void add(String s) {
			lst.add(s);
		}

		public ArrayList<String> get() {
			return lst;
		}

	}

	
	String add() {
		Operands operands = new Operands(mult());
		// For "a - b" the second operand is wrapped, giving plus(a,negate(b)). A lone operand is
		// returned without a plus wrapper.
		while (lookingAt("+", "-")) {
			if (lookingAt("-")) {
				take();
				Operands operand = new Operands(mult());
				operands.add(encaps("negate", operand));
			} else {
				take();
				operands.add(mult());
			}
		}
		if (operands.get().size() == 1) {
			return operands.get().get(0);
		}
		return encaps("plus", operands);
	}

	boolean atEnd() {
		return expr.isEmpty();
	}
	String taken = "";

	public String take() {
		String rval = expr.substring(0,1);

		taken += rval;

		expr = expr.substring(1);
		return rval;
	}

	String mult() {
		Operands operands = new Operands(neg());
		// Factors with nothing between them multiply, so "c z01" gives times(c,z01). The loop
		// stops at +, -, a comma or a closing bracket, which belong to an outer rule.
		while (!lookingAt("+", "-", ",", "}", "]", ")") && !atEnd()) {
			if (lookingAt("/")) {
				// The slash is left for inverse to consume, so "a/b" gives times(a,inverse(b)).
				operands.add(inverse());
			} else if (lookingAt("*")) {
				take();
				operands.add(parens());
			} else {
				int left = expr.length();
				String operand = parens();
				// A character no rule takes, such as '^', is dropped with an error so the loop ends.
				operands.add(expr.length() == left ? error("ERROR UNEXPECTED '" + take() + "'") : operand);
			}
		}
		if (operands.get().size() == 1) {
			return operands.get().get(0);
		}
		return encaps("times", operands);
	}

	String neg() {
		if (lookingAt("-")) {
			take();
			return encaps("negate", new Operands(parens()));
		}
		return parens();
	}

	String inverse() {
		if (lookingAt("/")) {
			take();
			return encaps("inverse", new Operands(parens()));
		}
		return error("ERROR IN INVERSE");
	}

	String commaed(String enclose, Operands operands) {
		// Items go one per line between the two enclosing characters. For example, "a" and "b"
		// with "()" give "(\na,\nb\n)", length 9, which collapses to "(a,b)". Longer text gets
		// indent after each newline, and nested results that were already split gain one more
		// indent at each enclosing level.
		String rval = enclose.substring(0, 1)+"\n";

		String concat = "";
		for (String s : operands.get()) {
			rval += concat + s;
			concat = ",\n";
		}
		rval += "\n" + enclose.substring(1);
		String replacement = "\n" + indent;
		if (rval.length() < maxWidth) {
			replacement = "";
		}
		rval = rval.replaceAll("\\n", replacement);
		return rval;
	}

	String encaps(String op, Operands operands) {
		return op + commaed("()", operands);
	}

	public String parens() {
		if (lookingAt("(")) {
			take();
			String rval = add();
			if (!lookingAt(")")) {
				// The error text replaces the whole group, and the unmatched text is left in expr.
				return error("ERROR EXPECTING ')'");
			}
			take();
			return rval;
		}
		return curly();
	}

	public String curly() {
		if (lookingAt("{")) {
			take();
			Operands operands = new Operands(add());
			while (lookingAt(",")) {
				take();
				operands.add(add());
			}
			if (!lookingAt("}")) {
				return error("ERROR EXPECTING '}'");
			}
			take();
			return commaed("{}", operands);
		}
		String tmp = atom();
		// These names match in any letter case and take the next factor as their argument.
		// Parentheses are optional, since "real z01" also gives real(z01).
		if (tmp.equalsIgnoreCase("sqrt")) {
			return encaps("sqrt", new Operands(parens()));
		}
		if (tmp.equalsIgnoreCase("conj")) {
			return encaps("conj", new Operands(parens()));
		}
		if (tmp.equalsIgnoreCase("real")) {
			return encaps("real", new Operands(parens()));
		}
		if (tmp.equalsIgnoreCase("imag")) {
			return encaps("imag", new Operands(parens()));
		}
		return tmp;
	}

	boolean isLetter() {
		if (atEnd()) {
			return false;
		}
		return expr.substring(0, 1).matches("[a-zA-Z]");
	}

	boolean isDigit() {
		if (atEnd()) {
			return false;
		}
		return expr.substring(0, 1).matches("[0-9]");
	}

	public String atom() {
		if (isLetter()) {
			return identifier();
		} else {
			return number();
		}
	}

	public String identifier() {
		String rval = "";
		if (isLetter()) {
			while (isLetter() || isDigit()) {
				rval += take();
			}
		}
		return rval;
	}

	public String number() {
		String rval = "";
		// Digits and dots are gathered without checking their form. With the default pkg, "2"
		// yields "(new Complex(2))", and no digits yields an empty constructor argument.
		while (isDigit()||lookingAt(".")) {
			rval += take();
		}
		return "(new "+pkg+"(" + rval + "))";
	}

	public void test(){
		new XlateMathematica("Complex","  ",
				"{",
				"a z02 + b + c z01 z02 + d z01",",",
				"a z02 + b - c conj(z01) z02 - d conj(z01)",",",
				"2 sqrt(real(z01) real(z02))",",",
				"2 (a d - b c) sqrt(real(z01) real(z02))",",",
				"(- a conj(z02) + b - c z01 conj(z02) + d z01)",
				"}"
				);
		System.out.println("done");
		
	}
	
}
