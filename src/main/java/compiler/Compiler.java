package compiler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*  Compiler: this class takes a string of code and turns it into an I structure which can then be executed.
 */

public class Compiler {
	ArrayList<ErrorIndicator> errors = new ArrayList<ErrorIndicator>();

	public ArrayList<String> scope = new ArrayList<String>();
	public ArrayList<I> frames = new ArrayList<I>();

	// the "source" is the whole string that the compiler parses
	String source;

	int ptr;

	// the head is the remaining source not yet parsed
	String head() {
		return source.substring(ptr);
	}

	// returns true while there are characters left to process,
	// false once the string is exhausted or there is no source at all.
	boolean moreLine() {
		if ((source != null) && (ptr < source.length()))
			return true;
		else
			return false;
	}
	
	int lineNumber = 1;
	int lineStart = 1;
	StackAndScope stackAndScope = new StackAndScope();
	CodeGenerator g = new CodeGenerator(stackAndScope);

	public Compiler(CodeGenerator p) {
		g = p;
	}

	Object dog[] = { "this" };

	public Compiler() {

	}

	/*
	 * Lexical Analysis
	 * Auxiliary methods that are used in the creation of the parser, implement
	 * the grammar rules in the following section
	 */

	// next is whitespace (space, tab, return, newline) or a "//" comment.
	public boolean atWhite() {
		// "//" counts as white space so that skipWhite also skips comments.
		if (lookingAt("//")) {
			return true; // need this or crashes when comments at the end of the file
		}
		if (moreLine() && " \t\r\n".indexOf(source.charAt(ptr)) >= 0) {
			return true;
		} else {
			return false;
		}// whitespace
	}// atWhite

	// while there is more to process, and the next char is whitespace, advance the ptr
	// always call before checking if "moreLine()" or looking at.... we can't process tokens
	// that begin with white, so we skip over it.
	public void skipWhite() {
		while (atWhite()) {
			if (lookingAt("//")) {
				while (moreLine() && source.charAt(ptr) != '\n') {
					ptr++;
				} // can't crash on comment at the end of a line
				if (!moreLine())
					return; // need this or crashes when comments at the end of the
							// file
			}
			// After a "//" comment the loop stops on its '\n', so that newline is still counted
			// here.
			if (source.charAt(ptr) == '\n') {
				// lineStart is the index just after the newline; columns in messages are ptr -
				// lineStart.
				lineStart = ptr + 1;
				lineNumber++;
			}
			ptr++;
		}

	}// SkipWhite

	// return if the string "what" is found in "source" starting at position "ptr"
	// side effect: it sets "lastSeen" to that string for later use. This becomes important later
	// we may have to test for one operator OR another, but we need to know which one matched.
	String lastSeen = "";

	public boolean lookingAt(String what) {
		// this actually does a string comparison. 4th argument is length to compare
		// So basically, check if "what" matches part of source at position ptr
		// and return the result.
		boolean rval = source.regionMatches(ptr, what, 0, what.length());
		if (rval)
			lastSeen = what;
		return rval;
	}// lookingAt

	/**
	 * The first string in the list that matches wins, so a longer token must come before its
	 * prefix. A call with exactly one string binds to the single-string overload above, which does
	 * not skip white space; only this varargs form does.
	 */
	public boolean lookingAt(String... strings) {
		skipWhite(); // skips white space
		for (String s : strings)
			if (lookingAt(s))
				return true;
		return false;
	}// lookingAt

	/*
	 * Parser
	 * The primary goal of a parser is to read through the sourcecode and turn
	 * it into a data structure (usually some sort of hierarchical tree).
	 * Here the parse directly produces I instructions through the code generator.
	 */

	// Useful if you don't want to be in control of the ptr - will change ptr if the
	// context was met. White space before the context means no match, so "5 else" is no exponent.
	public boolean takeIfImmediately(String... options) {
		if (!atWhite() && lookingAt(options)) {
			ptr += lastSeen.length();
			skipWhite();
			return true;
		} else
			return false;
	}// takeIfImmediately

	// This can seem pretty complicated, but at its core it's just a more simple
	// takeIfImmediately. You provide a set of substrings that you think some
	// or one of which may match. If any one of them is found, we advance past it.
	public boolean takeIf(String... options) {
		skipWhite();
		return takeIfImmediately(options);
	}// takeIf

	// Takes the first of the given keywords that is found.
	// isKeyword has already processed skipWhite, so there is no need for a takeIf/IfImmediate
	// distinction.
	public boolean takeIfKeyword(String... args) {
		for (String arg : args) {
			if (isKeyword(arg)) {
				mustBe(arg);
				return true;
			}
		}
		return false;
	}// takeKeyword

	/*
	 * Compilation
	 * "doCompile" is the main program flow for the compiler: one place where, at least at
	 * first glance, you could see the various elements and code production steps.
	 */

	public I doCompile(String src) {
		// We have to insert some builtIn functions. This includes putting the names in our
		// Identifier translation table, "symbol table".
		source = src;
		g.insertBuiltIns(stackAndScope);

		stackAndScope.setScope(StackAndScope.Scope.GLOBAL);
		// This array is used to hold the sequence of statements.
		ArrayList<I> statements = new ArrayList<I>();

		// until we run out of source, process statements
		// each statement returns an I that can be further evaluated.
		while (moreLine()) {
			try {
				statements.add(processStatement()); 
			}
			// on an error, record it and skip ahead so that further errors can still be found.
			catch (SyntaxError e) {
				skipPastError(e.message);
			}
			catch (RuntimeError e) {
				System.out.println("runtime Error");
				skipPastError(e.message);
			}
		}// while !EOF

		// Now we create a frame for the Global variables. It provides a place for the
		// scope of the global variables.
		stackAndScope.dumpIdentifiers();
		// The global frame is built only after every statement is parsed, because
		// mayBeNewIdentifier can add globals anywhere in the source.
		I global = g.global(stackAndScope);
		// At index 0, the global frame runs before any statement.
		statements.add(0, global);
		// Function frames were created before the global frame existed, so their link to it is
		// patched in here.
		for (I frame : frames) {
			// fix up each function frame to refer to the global frame
			frame.args[1] = global.args[0];
		}
		/*
		 * This is where the compilation stage ends
		 */
		I tmp = g.execute(statements);
		System.out.println("PRETTYPRINT:\n"+I.prettyPrint(tmp));
		return tmp;
	}// doCompile

	// we have identified a problem in some structured expression.
	// record it as an error indicator.
	public void warn(String msg) {
		ErrorIndicator e = new ErrorIndicator();
		e.start = ptr;
		// Clamp the start to the last character so the one-character substring stays in range.
		while (e.start >= source.length())
			e.start--;
		e.str = source.substring(e.start, e.start + 1); // forces to get one character in the String
		e.message = "at Line " + lineNumber + " column " + (ptr - lineStart) + "..." + msg;
		errors.add(e);
	}// warn

	// skip ahead in the source until we can "TakeIf" something good. Record the error
	public void skipPastError(String msg) {
		ErrorIndicator e = new ErrorIndicator();

		// if we are at the end, then we only jump backwards
		if (ptr >= source.length()) {
			// At the end of input, step back over trailing newlines so the message points at the
			// last visible character; lineNumber drops once per newline.
			ptr = source.length();
			ptr--;
			while ((ptr > 0) && (source.charAt(ptr) == '\n')) {
				ptr--;
				lineNumber--;
				System.out.println("back up ptr");
			}
		}
		e.message = "at Line " + lineNumber + " column " + (ptr - lineStart) + "..." + msg;
		if (!moreLine()) {
			// we are out of text, point at the last character
			e.start = source.length() - 1;
			e.str = source.substring(e.start);
		} else {
			// From here, characters are skipped until a ";" or "}" can be taken. That terminator
			// is consumed so parsing resumes after it, and e.str covers the skipped text.
			e.start = ptr;
			// loop until finding something you can takeIf
			while (moreLine() && !takeIf(";", "}"))
				ptr++;
			// oops, takeIf advances us flagrantly...
			if (ptr > source.length()) {
				System.out.println("e.start:" + e.start + " ptr:" + ptr + " sourceLength:" + source.length());
				ptr = source.length();
			}
			e.str = source.substring(e.start, ptr);
		}
		errors.add(e);
	}// addError

	// For loops have an init phase and a continuation phase, which are either empty,
	// an lvalue, or an assignment.
	public I initOrCont() {
		// for ( ; ) allowed, so special case  OR var-lvalue , similar to statement.
		if (lookingAt(";", ")")) {
			// the for statement expects to get an I, and no op here returns that.
			return g.NOP();
		}
		if (lookingAtType())
			error("Sorry, no local declarations");
		if (!lookingAtIdentifier()) {
			error("Expected identifier");
		}
		I lval = getLValue();
		I val = null;
		if (takeIf("=")) {
			// this is for "i=0" for example
			val = seekValueOfType(lval.type); // recursive descent from general expression stuff
			return g.assign(lval, val);
		}
		return lval;
	}// initOrCont
	
	boolean eq(String a, String b) {
		if (a==null)return false;if (b==null)return false;return a.equalsIgnoreCase(b);}
	boolean neq(String a, String b) {return !eq(a,b);}

	// the major task of the compiler is to process statements.
	// reminder, returns an I
		public I processStatement() {
			ArrayList<I> rval = new ArrayList<I>();
			// Want to see if the next thing is a type. If so, have to treat as a declaration
			if (lookingAtType() || isKeyword("void")) {
				ArrayList<I> tmp = processDeclaration();
				for (I i : tmp)
					rval.add(i);
			} else if (takeIfKeyword("if")) {
				rval.add(processIF());
			} else if (isKeyword("else")) {
				error("Unexpected else");
			} else if (takeIfKeyword("for")) {
				rval.add(processFOR());
			} else if (takeIfKeyword("break")) {
				if (fornest == 0)
					error("Unexpected 'break'");
				rval.add(g.cons("v", CodeGenerator.Op.BREAK));
				mustBe(";");
			} else if (takeIfKeyword("continue")) {
				if (fornest == 0)
					error("Unexpected 'continue'");
				rval.add(g.cons("v", CodeGenerator.Op.CONTINUE));
				mustBe(";");
			} else if (takeIfKeyword("return")) {
				rval.add(processReturn());
			} else if (lookingAtIdentifier()) {
				I lval = getLValue();
				I val = null;
				if (takeIf("=")) {
					val = seekValueOfType(lval.type);
					rval.add(g.assign(lval, val));
				} else {
					rval.add(lval);
				}
				mustBe(";");// x=5.5; , x=5, x = 5+5; f(x);
			} else if (takeIf(";")) {
				/* empty statement - common form of "empty loop"*/
			} else if (takeIf("{")) {
				// collect statements
				ArrayList<I> sub = new ArrayList<I>();
				// the scope id is unique for a given lineNumber:columnNumber. This is good, because we
				// can never have two scopes start at the same place. Means nesting works.
				stackAndScope.push("" + lineNumber + ":" + (ptr - lineStart + 1));
				while (moreLine() && !lookingAt("}"))
					sub.add(processStatement());
				mustBe("}");
				rval.add(g.execute(sub));
				// the ident table expires
				stackAndScope.pop();
			} else {
				error("Unrecognized");
			}
			// Even a single or an empty statement is wrapped in an execute list.
			return g.execute(rval);
		}// processStatement

	// checks for the keywords that name a type
	public boolean lookingAtType() {
		return isKeyword("complex", "double","int","fixed","string");
	}// lookingAtType

	// this implicitly advances ptr and returns the first letter of the type name.
	public String takeType() {
		if (!lookingAtType()) {
			error("Expected type declaration");
		}
		// isKeyword left the matched keyword in lastSeen without moving ptr. The type is its first
		// letter, so "fixed" is "f" and "string" is "s".
		String type = lastSeen.substring(0, 1);
		ptr += lastSeen.length();
		return type;
	}// pdType

	// takes a type if there is one, otherwise defaults to complex.
	public String takeTypeIfType() {
		String base = "c"; // default complex
		if (lookingAtType())
			base = takeType();
		return base;
	}// takeTypeIfType

	// I keep finding it necessary to do this.
	public void commaParen() {
		if (!takeIf(",") && !lookingAt(")"))
			error("Expected ',' or ')'");
	}// commaParen

	
	
	int fornest = 0; // depth of nested for loops, used to validate break and continue

	// for ( x=10; x<20; x=x+1 ) y = y + 1; etc.
	// we are expecting (<InitOrCont>; <Boolean>; <InitOrCont> ) <statement>
	public I processFOR() {
		I init, bool, cont, body;
		mustBe("(");
		init = initOrCont();
		mustBe(";");
		bool = getExpression();
		if (!g.isNumeric(bool))
			error("for boolean must be numeric");
		mustBe(";");
		cont = initOrCont();
		mustBe(")");
		// Only the body counts as inside the loop, so break or continue in the header is rejected.
		fornest++;
		body = processStatement();
		fornest--;
		return g.forStatement(init, bool, cont, body);
	}// for

	// parses a type description, including dimensions and function argument types
	public String parseCast() {
		String base = takeType();
		ArrayList<I> dimensions = getDimensions(true); // "true": dimension sizes are optional
		// For example, "int[](double)" gives "i1<d>".
		base += makeDimensionsDigit(dimensions);
		if (takeIf("(")) {
			// we have a function to deal with in a case
			String argTypes = "";
			while (!takeIf(")")) {
				String atype = parseCast();
				argTypes += atype;
				commaParen();
			}
			base += "<" + argTypes + ">";
		}
		System.out.println("cast!");
		return base;
	}// parseCast

	// processes one formal argument of a function declaration and returns
	// the new identifier with its type.
	public Identifier processFarg(Identifier inside) {
		// An argument written without a type defaults to complex, "c".
		String resultType = takeTypeIfType();
		ArrayList<I> dimensions = getDimensions(true);
		resultType += makeDimensionsDigit(dimensions);
		if (!lookingAtIdentifier()) {
			error("Expected identifier");
		}
		Identifier ident = mustBeNewIdentifier();
		String argTypes = "";
		if (takeIf("(")) {
			// we have a function to deal with in a case
			while (!takeIf(")")) {
				String atype = parseCast();
				argTypes += atype;
				commaParen();
			}
			argTypes = "<" + argTypes + ">";
		}
		ident.type = resultType + argTypes;
		return ident;
	}// subDecFunctionArguments

	// collects a sequence of [expr] dimensions; an empty [] yields null when genericOK
	public ArrayList<I> getDimensions(boolean genericOK) {
		ArrayList<I> rval = new ArrayList<I>();
		while (takeIf("[")) {
			if (!lookingAt("]")) {
				rval.add(getExpression());
			} else {
				if (genericOK)
					rval.add(null);// size not specified
				else
					error("Expected dimension");
			}
			if (!takeIf("]"))
				error("Expected ]");
		}
		return rval;
	}// getDimensions

	public String makeDimensionsDigit(ArrayList<I> dimensions) {
		if (dimensions == null)
			return "";
		if (dimensions.size() == 0)
			return "";
		return "" + dimensions.size();
	}// makeDimensionsDigit

	
	// For functions that are being built
	public String functionType = null;

	// processDeclaration can take a comma seperated list as well as initializers
	// lots of complexity here.
	public ArrayList<I> processDeclaration() {
		String declarationType = null;
		// when declaring
		if (takeIf("void")) {
			declarationType = "v";
		} else {
			declarationType = takeType();
		}
		// A second type keyword right after the type, as in "int double x", is rejected.
		if (lookingAtType()) {
			error("Illegal identifier");

		}

		// this might be a scalar or indexed declaration, do that now
		ArrayList<I> dimensions = getDimensions(true);
		declarationType += makeDimensionsDigit(dimensions);
		ArrayList<I> initials = new ArrayList<I>();
		if (!lookingAtIdentifier())
			error("Expected identifier name");
		while (lookingAtIdentifier()) {
			Identifier ident = mustBeNewIdentifier();
			ident.type = declarationType;
			String argTypes = "";
			if (takeIf("(")) {
				// arguments for functions are processed like declarations
				// in the function's local scope; no I's are produced.
				stackAndScope.setScopeSize(StackAndScope.Scope.LOCAL, 0);
				stackAndScope.push(ident.name);
				stackAndScope.setScope(StackAndScope.Scope.LOCAL);
				while (!takeIf(")")) {
					Identifier i = processFarg(ident);
					argTypes += i.type;
					commaParen();
				}
				stackAndScope.pop();
				stackAndScope.setScope(StackAndScope.Scope.GLOBAL);
				// this makes the identifier "ident", now a function
				ident.type = ident.type + "<" + argTypes + ">";
			} else {
				if (declarationType.equals("v"))
					error("only functions can be type void");
			}
			if (takeIf("=")) {
				I tmp = seekValueOfType(ident.type);
				tmp = g.assign(ident, tmp);
				initials.add(tmp);
				// lookingAt required to prevent "xyz += 12"
				if (!lookingAt(",", ";"))
					error(" expected , or ;");
			} else if (takeIf("{")) {
				// take the full body of the function....
				ArrayList<I> ival = new ArrayList<I>();

				if (!g.isFunction(ident.type)) {
					error("Illegal init for non-function");
				}
				// nested functions are not allowed
				if (functionType != null)
					error("Functions within Functions now allowed");
				// cache for processReturn
				functionType = g.returnTypeOf(ident.type);
				stackAndScope.setScope(StackAndScope.Scope.LOCAL);
				stackAndScope.push(ident.name);

				while (!takeIf("}")) {
					if (!moreLine())
						error("Expected }");
					ival.add(processStatement());
				}

				// need to drop Scope back before making the frame
				stackAndScope.setScope(StackAndScope.Scope.GLOBAL);
				stackAndScope.pop();
				functionType = null;

				I frame = g.frame(stackAndScope.getScopeSize(StackAndScope.Scope.LOCAL));
				frames.add(frame); // remember for later fix ups of global
				// make the statements into a function
				ival.add(0, frame);
				I code = g.execute(ival);

				code.type = ident.type;
				initials.add(g.assign(ident, g.quote(code)));
				// A function body ends the declaration: no ";" follows its "}", and no further
				// names can follow in the same declaration.
				return initials;
			} else {
				if (lookingAt(",", ";")) {
					initials.add(g.uninitialized(ident));
				} else {
					error("Expected , or ;");
				}
			}
			if (takeIf(",") && !lookingAtIdentifier())
				error("expected more identifiers");
		}// while (lookingAtIdentifier)
		mustBe(";");
		return initials;
	}// processDeclaration

	public void mustBe(String... args) {
		if (!lookingAt(args)) {
			String options = "";
			String joiner = "";
			for (String str : args) {
				options += joiner + str;
				joiner = " or ";
			}
			error("Expected " + options);
		}
		// lookingAt already set lastSeen to the matching option. Taking it again moves past it and
		// past the white space after it.
		takeIf(lastSeen);
	}// mustBe

	// Executed during the compilation phase
	I processReturn() {
		I rval = null;
		// A bare "return;" passes null as the value.
		if (!lookingAt(";"))
			rval = seekValueOfType(functionType);
		mustBe(";");
		return g.rtrn(functionType, rval);
	}// processReturn

	// Executed during the compilation phase.
	I processIF() {
		// No parentheses are required, since a parenthesised condition is just a parenthesised
		// expression.
		I b = getExpression();
		// The statements for the "if" and the "else" clause don't execute yet, they just get created.
		I t = processStatement(); // from then
		I f = null;
		// An inner if takes an else before returning, so else binds to the nearest if.
		if (isKeyword("else")) {
			mustBe("else");
			f = processStatement();
		}
		return g.ifStatement(b, t, f);
	}

	public void error(int p, String name) {
		ptr = p;
		error(name);
	}

	public void error(String name) {
		throw new SyntaxError(name);
	}// error

	ArrayList<G> generators = new ArrayList<G>();

	class G {
		String patterns[];
		String matched;

		/**
		 * Each G adds itself to generators when constructed.
		 */
		public G(String... p) {
			patterns = p;
			String tmp = p[0];
			tmp = tmp.substring(tmp.indexOf(":"));
			generators.add(this);
		}

		public String pkg(String op, String left, String right) {
			error("Default pkg2 called");
			return null;
		}// pgk2

		public String pkg(String op, String left) {
			error("Default pkg1 called");
			return null;
		}// pgk1

		public char type() {
			return matched.charAt(0);
		}// type
	}// G

	// the type the enclosing context expects, used for array initializers
	String seekingValueOfType = "";

	public I seekValueOfType(String type) {
		// The previous target type is restored afterwards, so an inner seek, such as for an
		// initializer element, does not change what the outer expression expects.
		String oldSeek = seekingValueOfType;
		seekingValueOfType = type;
		I rval = getExpression();
		seekingValueOfType = oldSeek;
		return rval;
	}// seekValueOfType

	// Everything here gets executed during compile time. This is meant to provide
	// a recursive descent, and embedded code generations.
	
	
	// The general evaluation of expressions, order of operations affected because the things that
	// are evaluated deeper get to bind tighter.
	public I getExpression() {
		return getQColon();
	}// getExpression

	// getQColon
	public I getQColon() {
		I b = getLogicalOR();
		if (!takeIf("?"))
			return b;
		// Both branches recurse, so "a ? b : c ? d : e" groups as a ? b : (c ? d : e).
		I t = getQColon();
		if (!takeIf(":"))
			error("Expected ':'");
		I f = getQColon();
		return g.qColon(b, t, f);
	}// qColon

	public I getLogicalOR() {
		I left = getLogicalAND();
		// The right operand is parsed by recursion, so chains group to the right: "a || b || c" is
		// a || (b || c). The same holds for &&, |, ^ and &.
		while (takeIf("||"))
			left = g.binaryArithmetic(CodeGenerator.Op.LOGICALOR, left, getLogicalOR());
		return left;
	}

	public I getLogicalAND() {
		I left = getBitwiseOR();
		while (takeIf("&&"))
			left = g.binaryArithmetic(CodeGenerator.Op.LOGICALAND, left, getLogicalAND());
		return left;
	}

	public I getBitwiseOR() {
		I left = getBitwiseXOR();
		// "||" is checked first so that a single "|" never takes half of a logical or. The "&"
		// level does the same with "&&".
		while ((!lookingAt("||")) && takeIf("|"))
			left = g.binaryArithmetic(CodeGenerator.Op.BITWISEOR, left, getBitwiseOR());
		return left;
	}

	public I getBitwiseXOR() {
		I left = getBitwiseAND();
		while (takeIf("^"))
			left = g.binaryArithmetic(CodeGenerator.Op.BITWISEXOR, left, getBitwiseXOR());
		return left;
	}

	public I getBitwiseAND() {
		I left = getRelational();
		while ((!lookingAt("&&")) && takeIf("&"))
			left = g.binaryArithmetic(CodeGenerator.Op.BITWISEAND, left, getBitwiseAND());
		return left;
	}

	// Relationals are compound returning one boolean value.
	public I getRelational() {
		I left = getArithmetic();
		// Two-character operators are tried before their one-character prefixes, so ">=", "<=",
		// "<>" and "><" are never read as "<" or ">". The loop groups to the left: "a < b < c"
		// compares the result of a < b with c.
		while (true) {
			if (takeIf(">=")) {
				// a >= b is !(a < b)
				left = g.unaryArithmetic(CodeGenerator.Op.NOT, g.compare(CodeGenerator.Op.LT, left, getArithmetic()));
				continue;
			}
			if (takeIf("==")) {
				left = g.compare(CodeGenerator.Op.EQ, left, getArithmetic());
				continue;
			}
			if (takeIf("<>")) {
				left = g.compare(CodeGenerator.Op.NE, left, getArithmetic());
				continue;
			}
			if (takeIf("><")) {
				left = g.compare(CodeGenerator.Op.NE, left, getArithmetic());
				continue;
			}
			if (takeIf("!=")) {
				left = g.compare(CodeGenerator.Op.NE, left, getArithmetic());
				continue;
			}
			if (takeIf("<=")) {
				left = g.compare(CodeGenerator.Op.LE, left, getArithmetic());
				continue;
			}
			if (takeIf("<")) {
				left = g.compare(CodeGenerator.Op.LT, left, getArithmetic());
				continue;
			}
			if (takeIf(">")) {
				left = g.compare(CodeGenerator.Op.GT, left, getArithmetic());
				continue;
			}
			return left;
		}
	}

	// Arithmetics are built from plus, times and minus, and we can treat these as left associative.
	public I getArithmetic() {
		return getAddition();
	}// arithmetic

	public I getAddition() {
		I left = getMultDiv();
		while (true) {
			if (takeIf("+")) {
				// have to get the right before doing the cons
				// the right here is a multiDiv, so "*" is bound tighter. :)
				I right = getMultDiv();
				// "+" becomes string concatenation when either operand's type starts with "s", and
				// both sides are then converted to "s". "-" is always numeric.
				if ((left.type.charAt(0) != 's') && (right.type.charAt(0) != 's')) {
					left = g.binaryArithmetic(CodeGenerator.Op.ADD, left, right);
				} else {
					// convert to common type
					left = g.alignType("s", left);
					right = g.alignType("s", right);
					left = g.stringConcat(left, right);
				}
				continue;
			}
			if (takeIf("-")) {
				left = g.binaryArithmetic(CodeGenerator.Op.SUB, left, getMultDiv());
				continue;
			}
			return left;
		}

	}// binaryAdditive

	public I getMultDiv() {
		// Only the leftmost operand goes through getNEW. Right operands of *, / and % are parsed
		// at the cast level, so "new" or an array initializer can only come first.
		I left = getNEW();
		while (true) {
			if (takeIf("*")) {
				left = g.binaryArithmetic(CodeGenerator.Op.MULT, left, getCAST());
				continue;
			}
			if (takeIf("/")) {
				left = g.div(left, getCAST());
				continue;
			}
			if (takeIf("%")) {
				left = g.binaryArithmetic(CodeGenerator.Op.MOD, left, getCAST());
				continue;
			}
			return left;
		}
	}// binaryMultiplicative

	// array allocation ("new type[n]") or array initializer ("{a, b, c}")
	public I getNEW() {
		// Without "new", the array type comes from the enclosing seek. So "{1, 2}" is accepted
		// only where an array is expected, as in "int[] a = {1, 2};".
		String aryType = seekingValueOfType;
		ArrayList<I> dimensions = new ArrayList<I>();
		if (takeIfKeyword("new")) {
			if (!lookingAtType())	error("Expected type specificaitn");
			aryType = takeType();
			dimensions = getDimensions(true);
			if (dimensions.size() == 0)	error("expected []");
			// The type is the base letter plus the dimension count: "new int[3][4]" gives "i2".
			aryType = aryType + dimensions.size();
		} else if (lookingAt("{")) {
			// we expect an array initializer
			if (g.isFunction(aryType))	error("Can't init function");
			if (!g.isArray(aryType))	error("Can't init non array this way");
			dimensions.add(null);// size comes from the initializer
		} else {
			return getCAST();
		}
		String elType = g.takeOneDimension(aryType);
		if (takeIf("{")) {
			// array initializer: the size is given by the number of values
			if (dimensions.get(0) != null) 
				error("Can't init array of specified size");
			ArrayList<I> iVals = new ArrayList<I>();
			while (!takeIf("}")) {
				if (!moreLine()) 
					error("Expected }");
				// we can't assume the arg type is going to match here.
				I tmp = seekValueOfType(elType);
				if (elType.equals(tmp.type)) {
					iVals.add(tmp);
				} else if (g.promotionOK(elType, tmp.type)) {
					iVals.add(g.alignType(elType, tmp));
				} else
					error("Illegal initializer for type" + elType);
				if (!takeIf(",") && (!lookingAt("}")))
					error("Expected '}'");
			}
			return g.initArray(aryType, iVals);
		} else {
			// or we are doing a normal allocation, all dimensions must be known.
			if (!knownDimensions(dimensions))
				error("Cannot allocate array of unknown size");
			return g.allocArray(aryType, dimensions);
		}
	}// newArray

	/**
	 * An empty list counts as known.
	 */
	public boolean knownDimensions(ArrayList<I> dimensions) {
		for (I dim : dimensions)
			if (dim == null)
				return false;
		return true;
	}// knownDimensions

	// prefix unary operators: cast then not bitComplement neg.
	// a "(" not followed by a type is left for getParens.
	public I getCAST() {
		// If "(" does not start a type, ptr is restored so that getParens reads the parenthesised
		// expression.
		int hack = ptr;
		if (takeIf("(")) {
			if (lookingAtType()) {
				String type = parseCast();
				mustBe(")");
				I val = getCAST();
				return g.cast(type, val);
			} else {
				ptr = hack;
			}
		}
		return getNOT();
	}// cast

	public I getNOT() {
		if (takeIf("!"))
			return g.unaryArithmetic(CodeGenerator.Op.NOT, getNOT());
		return getComplement();
	}// not

	public I getComplement() {
		if (takeIf("~"))
			return g.unaryArithmetic(CodeGenerator.Op.COMP, getComplement());
		return getNEG();
	}// complement

	public I getNEG() {
		boolean negate = false;
		// A run of signs folds into one: each "-" flips the flag, so "--x" is x and "-+x" is
		// negated.
		while (takeIf("+", "-"))
			negate ^= lastSeen.equals("-");
		I left = getParens();
		if (negate)
			left = g.unaryArithmetic(CodeGenerator.Op.NEG, left);
		return left;
	}// neg

	public I getLValue() {
		if (!lookingAtIdentifier())
			error("LValue must start with identifier");
		Identifier ident = mayBeNewIdentifier();
		I aof = g.addressOf(ident);
		return getIndexed(aof);
	}// getLValue

	// applies an optional function call, then any number of array indexes
	public I getIndexed(I root) {
		if (lookingAt("("))
			root = invokeFunction(root);
		// A call is applied once, before any indexes: "f(x)[2]" indexes the result, but nothing
		// after "]" is treated as a call.
		while (lookingAt("[")) {
			root = g.eval(root);
			if (!g.isArray(root.type))
				error("Illegal array indexing");
			root = indexAnArray(root);
		}
		return root;
	}// getIndexed

	// ( (((32))) )
	public I getParens() {
		if (takeIf("(")) {
			I tmp = getExpression();
			if (!takeIf(")"))
				error("Expected )");
			return tmp;
		}
		return getLeaf();
	}// parens

	// Terminals for the expression parser
	public I getLeaf() {
		if (lookingAtNumber(true)) {
			return takeNumber();
		} else if (lookingAt("\"")) {
			return takeString();
		} else if (lookingAt(".")) {
			return takeNumber();
		}
		return g.eval(getLValue());
	}// getLeaf

	// takes a double quoted string constant, handling backslash escapes
	public I takeString() {
		String rslt = "";
		if (source.charAt(ptr) != '"')	error("Expected '\"'");
		ptr++;
		// A string stops at a newline, so it cannot span lines; stopping there leads to the error
		// below.
		while (moreLine() && (source.charAt(ptr) != '"') && (source.charAt(ptr) != '\n')) {
			char c = source.charAt(ptr);
			if (c == '\\') {
				ptr++;// point to next char
				if (!moreLine())	error("Unexpected EOF");
				c = source.charAt(ptr);
				// we want to do some special handling:
				// r n t " \
				// 0 1 2 3 4
				int tmp = "rnt\"\\".indexOf(c);
				if (tmp >= 0) {
					c = "\r\n\t\"\\".charAt(tmp);
				}
			}// special handling
			rslt += c;
			ptr++;
		}
		if (!moreLine())	error("takeString expected \"");
		if (source.charAt(ptr) != '"')	error("Expected '\"'");
		ptr++;
		return g.constant(rslt);
	}// takeString

	class StringWalker {
		String s;
		int p;

		public StringWalker(String n) {
			s = n;
			p = 0;
		}

		/**
		 * peek and take need p + n within s; past the end, substring throws
		 * StringIndexOutOfBoundsException.
		 */
		public String peek() {
			return s.substring(p, p + 1);
		}

		public String peek(int n) {
			return s.substring(p, p + n);
		}

		public String take(int n) {
			String r = s.substring(p, p + n);
			p = p + n;
			return r;
		}

		public boolean moreP() {
			if (p < s.length())
				return true;
			return false;
		}// MoreNeeded
	}// StringWalker

	// checks that the provided args match what the function wants, allowing promotion.
	public boolean argOK(StringWalker fargs, StringWalker args) {
		// loop, and take one of each until finding one that doesn't match.
		while (fargs.moreP() && args.moreP()) {
			String f = fargs.peek();
			String a = args.peek();
			if (!f.equals(a)) {
				if (!g.promotionOK(f, a))
					return false;
			}
			fargs.take(1);
			args.take(1);
		}
		// all of the provided argument type must have been consumed
		return (!args.moreP());
	}// argOK

	// proto is something like "i<ic>"
	public boolean argsOK(String proto, String args) {
		// The formal list is everything between the first "<" and the last character: "i<ic>"
		// gives "ic".
		int atLT = proto.indexOf('<');
		String fargs = proto.substring(atLT + 1, proto.length() - 1);
		return argOK(new StringWalker(fargs), new StringWalker(args));
	}// argsOK

	// takes the argument list of a call, checking each argument type against the prototype.
	public I invokeFunction(I expr) {
		if (!g.isFunction(expr.type))
			error("Illegal Function Call");
		takeIf("(");
		StringWalker fargs = new StringWalker(expr.type);
		// Skip the return type and the "<" so the walker starts at the first formal argument type;
		// for "i<ic>" it is left at "ic>".
		int i = expr.type.indexOf("<");
		fargs.take(i + 1);
		ArrayList<I> args = new ArrayList<I>();
		// One fargs walker is shared by all arguments, and each argOK call consumes the characters
		// matched by one argument. So for "f(1, z)" against "i<ic>", only ">" is left after the
		// loop.
		while (!takeIf(")")) {
			int start = ptr;
			I e = getExpression();
			// check e.type against the args.
			StringWalker arg = new StringWalker(e.type);
			if (!argOK(fargs, arg))
				error(start, "Mismatched arg");
			args.add(e);
			commaParen();
		}
		// all formal arguments must have been supplied
		if (!fargs.peek().equals(">"))
			error("Mismatched args");
		return g.invoke(expr, args);
	}// invokeFunction

	public I indexAnArray(I expr) {
		takeIf("[");
		int hack = ptr;
		I a = getExpression();
		if (!g.isIndexive(a.type)) {
			// Likewise, the error points at the start of the index expression.
			ptr = hack;
			error("index must be int");
		}
		mustBe("]");
		return g.index(expr, a);
	}// indexAnArray

	// keywords only match whole identifiers, so "int" does not match the start of "indexOfTheLast"
	static final Pattern identPattern = Pattern.compile("([_a-zA-Z]\\w*)");
	Matcher identMatcher;

	// can do a series of tests for keywords 
	public boolean isKeyword(String... options) {
		skipWhite();
		Matcher m = identPattern.matcher(head());
		// Only a whole identifier counts, and ptr is not moved; callers advance using lastSeen.
		if (!m.lookingAt()) 
			return false; 
		for (String option : options) {
			if (option.equals(m.group())) {
				lastSeen = option;
				return true;
			}
		}
		return false;
	}// kwPatterns

	public boolean lookingAtIdentifier() {
		skipWhite();
		String tmp = head();
		// identMatcher is kept for the identifier methods below, which read its group and end, so
		// they must follow this call directly.
		identMatcher = identPattern.matcher(tmp);
		return identMatcher.lookingAt();
	}// lookingAtIdentifer.

	// looks the identifier up in the current stack of identifiers; if it is not found,
	// a new global identifier of type complex is created.
	public Identifier mayBeNewIdentifier() {
			if (!lookingAtIdentifier())	return null;
			String name = identMatcher.group(1); // first one is the pattern
			Identifier rval = stackAndScope.resolveIdentifier(name);
			// An unknown name is not an error: it becomes a global of type "c", whether it is
			// assigned or read.
			if (rval == null) {
				rval = stackAndScope.allocIdentifier(StackAndScope.Scope.GLOBAL, name);
				rval.type = "c";
			}
			// The matcher ran on head(), so end() is an offset from ptr.
			ptr += identMatcher.end();
			return rval;
	}// takeIdentifier

	// doesn't create, but will start at innermost binder and work out until finding what we need.
	public Identifier mustExistIdentifier() {
		if (!lookingAtIdentifier())	return null;
		String name = identMatcher.group(1); // first one is the pattern
		Identifier rval = stackAndScope.resolveIdentifier(name);
		if (rval == null)	error("Undeclared identifier");
		ptr += identMatcher.end();
		return rval;
	}// takeIdentifier

	// For anything that must be declared in current scope
	public Identifier mustBeNewIdentifier() {
		if (!lookingAtIdentifier())	return null;
		String name = identMatcher.group(1); // first one is the pattern
		Identifier rval = stackAndScope.findIdentifier(name);
		if (rval != null)	error("duplicate identifier");
		rval = stackAndScope.allocIdentifier(name);
		ptr += identMatcher.end();
		return rval;
	}// takeIdentifier

	// the "j" form is used for imaginary numbers
	static final Pattern jNumberPattern = Pattern.compile("j([0-9][_0-9]*)");
	static final Pattern numberPattern = Pattern.compile("([0-9][_0-9]*)");
	Matcher numberMatcher;
	
	public boolean lookingAtNumber(boolean jOk) {
		numberMatcher = numberPattern.matcher(head());
		if (numberMatcher.lookingAt())
			return true;
		if (!jOk)
			return false;
		numberMatcher = jNumberPattern.matcher(head());
		return numberMatcher.lookingAt();
	}// lookingAtNumber

	public String takeDigits() {
		// group(1) leaves out a leading "j" while end() includes it, so for "j25" this returns
		// "25" and advances ptr by 3. It uses numberMatcher from the latest lookingAtNumber call.
		String rval = numberMatcher.group(1);
		ptr += numberMatcher.end();
		return rval;
	}// takeDigits

	// SI style suffixes
	// f=10^-15 p=10^-12 n=10^-9 u=10^-6 m=10^-3, k and K=10^3, M=10^6, G=10^9, T=10^12, P=10^15.
	static String suffixes = "fpnumkKMGTP";
	/**
	 * Entries line up by index with suffixes, so "k" and "K" both map to 3. For example "4.7k"
	 * becomes "4.7e3" and "10n" becomes "10e-9" before parsing.
	 */
	static int powers[] = { -15, -12, -9, -6, -3, 3, 3, 6, 9, 12, 15 };

	public I takeNumber() {
		String soFar = "";
		skipWhite();
		// An imaginary number may carry a leading "j" ("j5") or a trailing one ("5j"); using both
		// is rejected below. Either way the value is 0 real plus the parsed imaginary part.
		boolean imaginary = lookingAt("j");
		if (lookingAtNumber(true)) {
			numberMatcher.group().length();
			soFar += takeDigits();
		}
		if (lookingAt(".")) {
			soFar += ".";
			ptr++;
		}
		if (lookingAtNumber(false)) {
			numberMatcher.group().length();
			soFar += takeDigits();
		}
		if (takeIfImmediately("E", "e")) {
			// exponent, optionally signed
			soFar += lastSeen;
			if (takeIf("+", "-"))
				soFar += lastSeen;
			if (lookingAtNumber(true))
				soFar += takeDigits();
		} else {
			if (moreLine()) {
				char ch = source.charAt(ptr);
				int index = suffixes.indexOf(ch);
				if (index >= 0) {
					ptr++;
					soFar += "e" + powers[index];
				}
			}
		}
		if (takeIfImmediately("j")) {
			if (imaginary)
				error("number already imaginary");
			imaginary = true;
		}
		// Underscores are digit separators: "1_000" parses as 1000.
		soFar = soFar.replaceAll("_", "");
		if (imaginary)
			return g.constant(0.0,Double.parseDouble(soFar));
		else {
			I rslt = g.constant(Double.parseDouble(soFar),0.0);
			// A constant will always be complex with a real part
			// and a 0 imaginary part. A point makes it double;
			// without one its value chose: 10n is double, 1k int.
			if (soFar.indexOf(".")>=0)
				rslt.type = "d";
			return rslt;
		}
	}// takeNumber

	public ArrayList<ErrorIndicator> getErrors() {
		// This returns the live list, so errors from later compiles are added to it.
		return errors;
	}// getErrors
}// Compiler
