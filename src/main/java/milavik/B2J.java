package milavik;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import utilities.FileUtilities;

/**
 * Translate from BASIC code to Java code.
 *
 * This class parses a BASIC program using recursive descent parsing,
 * and generates Java.
 *
 */
public class B2J {



	String integerPrefixes = "";
	String doublePrefixes = "";
	String floatPrefixes = "";
	String stringPrefixes = "";

	int lineNumber;
	String rest;					// Text in out parse not seen yet
	/** The line we're currently parsing - Original BASIC source code */
	String theLine;
	String partialLine = "";		// Java code is built up in partialLine.
	ArrayList<String> wholeProgram; // BASIC code as an array, one line per entry

	ArrayList<String> codeLines = new ArrayList<String>();	// All translated java code as array
	ArrayList<Identifier> identifiers = new ArrayList<Identifier>();
	ArrayList<String> dataItems = new ArrayList<String>();
	ArrayList<ForStackElement> forStack = new ArrayList<ForStackElement>();

	String builtInNames[] = { "left$","sqr","log","cos", "sin", "int", "abs", "sgn", "tab", "right$",
			 "atn", "chr$", "cvi", "cvs", "val", "mid$", "str$", "_impedance","_farField","_nearField", "_current"};


	Writer outputFileWriter;		// translated Java code written here

	public B2J() {
		for (String name : builtInNames) {
			// The prefix lists are still empty here, so built-ins ending in $ are typed string and
			// the rest double. rest is still null, which skipWhite tolerates.
			Identifier tmp = ensureDeclaration(name,false);		// Make sure all built-ins are reserved
			tmp.reserved = true;
		}
		initGenerators();
	}


	/*
	 * Source code utility functions
	 */
	/*
	 * partOut adds the string given to the end of the currently building line in
	 * Java that's parsed so far
	 */
	public void partOut(String s) {
		partialLine += s;
	}


	/**
	 * Indent our Java code.  We make the output file prettier by
	 * indenting appropriately.
	 */
	int lineIndent=3;

	/**
	 * To speed indenting
	 */
	String spaces = "                                "
			+ "                                                           ";

	public void indented(String foo) {
		// indented and unindented shift one level for a single line. lineIndent*4 must stay
		// between zero and the length of spaces, or lineOut's substring throws.
		lineIndent++;
		lineOut(foo);
		lineIndent--;
	}

	public void unindented(String foo) {
		lineIndent--;
		lineOut(foo);
		lineIndent++;
	}

	/**
	 * lineOut takes what has been built up in partialLine since
	 * the last lineOut, and adds s to it, and puts the result
	 * into the code Java code array, and clears partialLine.
	 * It is the basic output utility of the parser
	 *
	 * @param s String to be added to the Java code, and put on a new line
	 */
	public void lineOut(String s) {
		// In a way, lineOut is the basic utility of the parser. BASIC is line
		// oriented, and so is java (visually, at least).
		codeLines.add(spaces.substring(0,lineIndent*4)+partialLine+s);
		partialLine = "";			// we used it up, clear for next time
	}

	/*
	 * Lexan functions
	 */
	public void skipWhite() {
		// rest is null until the first line is read; the constructor's ensureDeclaration calls
		// reach here then.
		if (rest==null || rest.length()==0) return;
		if (" \t\r\n".indexOf(rest.charAt(0)) >= 0) {
			rest = rest.substring(1);
			skipWhite();
		}
	}

	String lastSeen = "";
	/*
	 * lookingAt returns true if rest begins with the string given.
	 * case insensitive
	 */
	public boolean lookingAt(String what) {
		// Keywords match as case-insensitive prefixes, with no word-boundary check and no
		// whitespace skipped first.
		boolean rval = startsWithIgnoreCase(rest,what);
		if (rval)
			lastSeen = what;
		return rval;
	}

	/*
	 * lookingAt returns true if rest begins with any of the strings
	 * given
	 */
	public boolean lookingAt(String... strings) {
		for (String s : strings) {
			if (lookingAt(s)) return true;
		}
		return false;
	}

	public boolean takeIf(String what) {
		skipWhite();
		if (lookingAt(what)) {
			rest = rest.substring(what.length());
			// Trailing whitespace is dropped so that moreLine sees an empty rest at the end of a
			// line.
			skipWhite();
			return true;
		}
		return false;
	}

	/*
	 * Match a line number at the beginning of a line
	 */
	static final Pattern linePattern = Pattern.compile(
			"\\s?(\\d+)\\s?");

	/**
	 * processProgram is the main loop over the BASIC program.
	 * It reads the program input, parses it, and
	 * translates it into java.
	 */
	public void processProgram() {
		Matcher m;
		for (String s : wholeProgram) {		// For each line in the BASIC program...
			theLine = s;
			m = linePattern.matcher(s);
			// The marker is checked before the line is echoed, so it never reaches the output.
			if (s.length()>0 && s.charAt(0)=='\032')
				break;		// End-of-file marker, stop here
			if (m.lookingAt()) {							// Line number expected here
				rest = s.substring(m.end());				// Strip off the line number, leaving the code that we will translate
				lineOut("// " + s);							// Output the line in BASIC as a java comment
				lineNumber = Integer.parseInt(m.group(1));	// Remember the BASIC line number we're on
				// Every numbered line becomes a case label, and GOTO emits "_pc = target; break;",
				// so jump targets must be line numbers present in the program.
				lineOut("case " + lineNumber + ":");		// Write the line number in Java, so that we can simulate BASIC goto and gosub
			}else{											// No line number?
				lineOut("// " + s);							// Output the line as a java comment
				rest = s;									// Take the whole line to be the statement to translate
				lineNumber = 0;
			}
			// "//", END and REM are tested before any statement. "//" and REM discard the rest of
			// the line and skip the extra-text check; END emits return 0 and stops, so later lines
			// are not translated.
			if (takeIf("//")) {
				// Line that is entirely a comment is OK
				continue;
			}else if (takeIf("END")) {
				// End of script marker
				lineOut("return 0;");
				break;
			}else if (takeIf("REM")) {
				// Script "End of line" comment ok
				continue;
			}else{
				// nothing special to preprocess
				if (takeIf("DEFINT")) {
					integerPrefixes = processDEFines(integerPrefixes);
				}else if (takeIf("DIM")) {
					processDIM();
				}else if (takeIf("COLOR")) {
					processCOLOR();
				}else{
					// Statements sit one level deeper than their case label; DEFINT, DIM and COLOR
					// stay at the label's level.
					lineIndent++;
					if (takeIf("FOR")) {
						processFOR();
					}else if (takeIf("NEXT")) {
						processNEXT();
					}else{
						processStatement();
					}
					lineIndent--;
				}
			}
			skipWhite();
			// Text left after the statements is an error, which throws and aborts translation.
			if (rest.length()>0)
				error("Extra Stuff on line:"+rest);
		}

	}

	/**
	 * Build the Java array of data items that the BASIC program created
	 * with its DATA statements.  We take them exactly as the BASIC code
	 * wrote them, and put them in an array, one item per line.
	 *
	 * @throws IOException
	 */
	public void buildDataArray() throws IOException {
		String aLine = "";
		for (int i=0;i<dataItems.size();i++){
			// The comma is omitted after the last item so the lines form a valid array
			// initializer.
			String comma = (i!=dataItems.size()-1)?",":"";
			aLine="	    "+dataItems.get(i)+comma;
			outputFileWriter.write(aLine+"\n");
		}
	}

	/**
	 * Find the Java equivalent of a foreign type
	 * @param ident identifier for which we need the type
	 * @return stringified equivalent of the type passed in.
	 */

	public String typeToJavaType(Identifier ident) {
		String dcl = floatDataType;
		switch (ident.type){
		case 'd': dcl = "double"; break;
		// The padding only affects layout in declarations and new expressions.
		case 'i': dcl = "int   "; break;
		case 's': dcl = "String"; break;
		case 'f': dcl = floatDataType; break;
		default:
			error("illegal identifier type:"+ident);
		}
		return dcl;
	}

	/**
	 * Java type used for BASIC single precision values.
	 */
	public String floatDataType = "double ";

	/**
	 * declareIdentifies simply declares all the identifiers we found in the BASIC
	 * program, so that we can find and insert them in the Java when we write
	 * it out to the file.
	 * @throws IOException
	 */
	public void declareIdentifiers() throws IOException {
		for (Identifier ident : identifiers) {
			// The type is resolved before the reserved check, so built-ins also need a valid type
			// letter.
			String dcl = typeToJavaType(ident);
			if (ident.reserved)
				continue;
			// An array indexed but never DIMmed would be declared here as a scalar
			if (ident.isArray && ident.dimensions.size()==0)
				error("index into unDIMed array "+ident.name);
			String line = dcl;

			if (ident.dimensions.size()!=0) {
				for (int i=0;i<ident.dimensions.size();i++){
					line += "[]";
				}
			}
			line += " "+ident.pname();
			// Arrays are declared without a value because the DIM statement allocates them when it
			// runs; scalars start at 0 or "".
			if (ident.dimensions.size()==0) {
				// we're not an array
				if (ident.type!='s')
					line += "= 0";
				else
					line += " = \"\"";
			}
			line += ";";
			outputFileWriter.write(line+"\n");
		}
	}

	/**
	 * This is the main entry point into the translator.
	 * Reads the BASIC program, translates it, and writes it into the Java template.
	 *
	 * @param inFileName input file to be translated from BASIC source to Java
	 * @param outFilename Top level Java file to be written for the java template to fit into Gasket and our solver
	 * @return false
	 */
	@SuppressWarnings("unchecked")
	public boolean translate(String inFileName,String outFilename){
		wholeProgram = FileUtilities.readEntireFileToStringArrayList(new File(inFileName));
		ArrayList<String> template = FileUtilities.readEntireFileToStringArrayList(new File("src/main/java/milavik/Program.java"));
		outputFileWriter = FileUtilities.getWriter(outFilename);
		if (wholeProgram==null){
			// Couldn't read input file
			error(": Couldn't read:"+inFileName);
			return false;
		}
		// Only IOException is caught here. error() throws RuntimeException, which propagates to
		// the caller.
		try {
			processProgram();

			for (String s : template) {
				if (s.equals("//dataArray")) {
					buildDataArray();
				}else if (s.equals("//identifierDeclarations")) {
					declareIdentifiers();
				}else if (s.equals("//codeLines")) {
					for (String aLine : codeLines) {
						outputFileWriter.write(aLine+"\n");
					}
				}else{
					// replaceAll renames every occurrence of Program, including inside longer
					// words. The three markers are matched only when they stand alone on a line,
					// exactly as written.
					s = s.replaceAll("Program", "Result");
					outputFileWriter.write(s+"\n");
				}
			}
			outputFileWriter.close();
		} catch (IOException e) {
		}

		return false;
	}

	/**
	 * Colors are a no-op
	 */
	public void processCOLOR() {
		// Clearing rest also drops any ':' statements after COLOR.
		rest = "";
	}

	/**
	 * Labels generated for jumps that have no BASIC line number
	 */

	static int unique = -1000;

	/**
	 * Labels count down from -1001 and the counter is static, so they stay negative across all
	 * instances and never collide with BASIC line numbers, which linePattern reads as unsigned
	 * digits.
	 */
	public int uniqueLabel() {
		return --unique;
	}

	/**
	 *  Translate one BASIC statement, and any further statements
	 *  separated from it by ':'.
	 */
	public void processStatement() {
		if (takeIf("GOSUB")) {
			Expression target = getExpression();
			lineOut("_execute(_gasket,"+target.expr+");");
		}else if (takeIf("PRINT")) {
			processPrint();
		}else if (takeIf("ON")) {
			processOn();
		}else if (takeIf("OPEN")) {
			processOpen();
		}else if (takeIf("FIELD")) {
			processField();
		}else if (takeIf("CLOSE")) {
			processClose();
		}else if (takeIf("INPUT")) {
			processInput();
		}else if (takeIf("READ")) {
			processRead();
		}else if (takeIf("DATA")) {
			processData();
		}else if (takeIf("GET")) {
			processGet();
		}else if (takeIf("CLS")) {
			processCLS();
		}else if (takeIf("LOCATE")) {
			processLocate();
		}else if (takeIf("GOTO")) {
			Expression target = getExpression();
			lineOut("_pc = "+target.expr+"; break;");
		}else if (takeIf("RETURN")) {
			lineOut("return _pc+1;");				// Return from subroutine
		}else if (takeIf("IF")) {
			processIF();
		}else if (lookingAtIdentifier()) {
			Expression lval = getValue();
			if (takeIf("=")) {
				Expression rval = getExpression();
				// The value is cast to the target type, e.g. A% = X with X double gives
				// A_i=(int)X;. Any value holding an operator is already parenthesised, so the cast
				// covers all of it.
				lineOut(lval.expr+"="+castFromTo(rval.type,lval.type)+
						rval.expr+";");
			}else{
				lineOut(lval.expr+";");
			}
		}

		// If there is more code still to be done for a line, keep translating...
		if (takeIf(":")) {
			processStatement();
		}
	}

	/**
	 * We have to provide for the Java equivalent of casting to the correct data types
	 * @param from original type
	 * @param to resolved type to cast to
	 * @return Way to explicitly cast from one to the other
	 */
	public String castFromTo(char from, char to) {
		if (from==to) return "";
		switch (to) {
		case 'd': return "(double)";
		case 'i': return "(int)";
		case 'f': return "("+floatDataType+")";
		case 's': return "(String)";
		default:
			error("Internal Error in castFromTo");
			return null;
		}
	}
	public void processLocate(){
		ArrayList<Expression> args = new ArrayList<Expression>();
		// Arguments are parsed only to consume them; an empty position between commas is recorded
		// as null.
		while (moreLine() && !lookingAt(":")) {
			if (takeIf(",")) {
				args.add(null);
			}else{
				Expression arg = getExpression();
				args.add(arg);
				takeIf(",");
			}
		}
		lineOut("_gasket.print(0);");
	}
	public void processCLS(){
		if (lookingAtNumber(true))
			takeNumber();
	}
	public void processGet() {
		takeIf("#");
		Expression streamNumber = takeNumber();
		String aLine = "_gasket.executeGet(this,"+streamNumber.expr;
		if (takeIf(",")) {
			Expression recordNumber = getExpression();
			aLine += ","+recordNumber.expr+");";
		}else
			aLine += ", -1);";
		lineOut(aLine);
	}

	public void processOn() {
		Expression index = getExpression();
		// If neither GOTO nor GOSUB follows, nothing is emitted.
		if (lookingAt("GOTO","GOSUB")) {
			String prefix = "";
			String suffix = "";
			if (takeIf("GOTO")){
				prefix = "_pc = Gasket.computedGoto(";
				suffix = "); break;";
			}else if (takeIf("GOSUB")){
				prefix = "_execute(_gasket,Gasket.computedGoto(";
				suffix = "));";
			}else{
				error("INCONSISTENT IN ON");
			}
			// Example: ON K GOTO 10,20 gives "_pc = Gasket.computedGoto((int)K,10,20); break;". A
			// comma is added only when another target follows.
			prefix += castFromTo(index.type,'i')+index.expr+",";
			ArrayList<Expression> targets = new ArrayList<Expression>();
			while (true) {
				Expression tmp = takeNumber();
				prefix += tmp.expr;
				targets.add(tmp);
				if (lookingAt(",")) prefix += ",";
				if (!takeIf(","))break;
			}
			lineOut(prefix+suffix);
		}

	}
	public void processClose() {
		String aLine = "_gasket.closeFile(";
		skipWhite();
		// CLOSE #1,#2 gives _gasket.closeFile(1,2);, and a bare CLOSE gives closeFile().
		while (moreLine() && !lookingAt(":")) {
			takeIf("#");
			Expression closeArg = takeNumber();
			aLine+=closeArg.expr;
			if (takeIf(",")) aLine += ",";
		}
		aLine += ");";
		lineOut(aLine);
	}
	public void processOpen() {
		Expression name = getValue();
		// The record length defaults to 128 and is passed only for reads; an output open ignores
		// LEN.
		Expression recordLength = new Expression('i',"128");
		boolean output = false;
		if (takeIf("FOR")) {
			if (takeIf("OUTPUT"))
				output=true;
			else
				error("Expect OUTPUT for open mode");
		}
		if (!takeIf("AS")) error("Expected AS in OPEN");
		if (!takeIf("#")) error("Expected # in OPEN");
		Expression streamNumber = takeNumber();
		if (takeIf("LEN")) {
			if (!takeIf("=")) error("OPEN LEN must have = sign");
			recordLength = getExpression();
		}
		if (output) {
			String aLine = "_gasket.openForWrite("+streamNumber.expr+","+name.expr+");";
			lineOut(aLine);
		}else{
			String aLine = "_gasket.openForRead("+streamNumber.expr;
			aLine += ","+name.expr;
			aLine += ","+recordLength.expr+");";
			lineOut(aLine);
		}

	}

	public void processInput() {
		// A NumberFormatException from getInput restarts the loop at the prompt; only a complete
		// pass reaches the break.
		lineOut("while(true){ try{");
		lineIndent++;
		// Without a prompt string, or with ";" after it, "?" is appended to the prompt.
		String promptString = "\"\"";
		String qMark = "\"?\"";
		if (takeIf("#")) error("dont support input from stream yet");
		if (lookingAt("\"")) {
			Expression ps = takeString();
			promptString = ps.expr;
			if (takeIf(",")) {
				qMark = "\"\"";
			}else if (takeIf(";")){
				qMark = "\"?\"";
			}else{
				error("INPUT expected , or ;");
			}
		}
		if (promptString!=null) {
			lineOut("_gasket.promptInput("+promptString+"+"+qMark+");");
		}
		while (moreLine()) {
			Expression what = getLValue();
			lineOut(what.expr+" = _gasket.getInput("+what.expr+");");
			if (!takeIf(",")) break;
		}
		lineIndent--;
		lineOut("break; } catch (NumberFormatException nf){}}");
	}

	public void processField() {
		takeIf("#");
		Expression streamNumber = takeNumber();
		// The field routine is emitted inline: it is registered under routineLabel, normal flow
		// jumps over it to forwardLabel, and its body runs only through the registration.
		int forwardLabel = uniqueLabel();
		int routineLabel = uniqueLabel();
		lineOut("_gasket.setGetFieldRoutine("+streamNumber.expr+","+routineLabel+");");
		lineOut("_pc = "+forwardLabel+"; break;");
		unindented("case "+routineLabel+":");
		if (!takeIf(",")) error("FIELD expectec , after stream number");
		String offset = "0";
		while (true) {
			Expression width = takeNumber();
			if (!takeIf("AS")) error("FIELD expected AS");
			Expression lVal = getLValue();
			lineOut(lVal.expr+" = _gasket.getField("+lVal.expr+","
					+streamNumber.expr+","+offset+","+width.expr+");");
			// Offsets accumulate as expression text: FIELD #1, 4 AS A$, 8 AS B$ gives offsets "0"
			// and "0+4", and a third field would start at "0+4+8".
			offset += "+"+width.expr;
			if (!takeIf(",")) break;
		}
		lineOut("return _pc+1;");				// Return from subroutine
		unindented("case "+forwardLabel+":");
	}
	public void processRead() {
		while (true) {
			Expression what = getLValue();
			// Commas between targets are optional. Each target's current value is passed to
			// readDatum along with _dataItems.
			takeIf(",");
			lineOut(what.expr+"=_gasket.readDatum(_dataItems,"+
					what.expr+");");
			if (!moreLine() || lookingAt(":")) break;
		}
	}
	public void processData() {
		while (true) {
			// Items are numeric literals, with an optional minus, or strings, quoted or not, and are
			// collected in source order from every DATA line, wherever it appears.
			String sign = takeIf("-") ? "-" : "";
			Expression what = lookingAt("\"") ? takeString() : takeNumber();
			if (what.expr.length()==0) {
				// An unquoted string runs to the next comma or colon, without its outer spaces
				Matcher m = Pattern.compile("[^,:]*").matcher(rest);
				m.lookingAt();
				what = new Expression('s',"\""+(sign+m.group()).trim().replace("\\","\\\\")+"\"");
				rest = rest.substring(m.end());
				sign = "";
			}
			dataItems.add(sign+what.expr);
			takeIf(",");
			if (!moreLine() || lookingAt(":")) break;
		}
	}


	Pattern hashes = Pattern.compile("(.*?)(#+)(.*)");
	Pattern decimals = Pattern.compile("(.*?)(#+)\\.(#+)(.*)");
	Pattern scientific = Pattern.compile("(.*?)(#+)\\.(#+)(\\^\\^\\^\\^)(.*)");

	/**
	 * Translate from BASIC fancy sprintf to Java
	 *
	 * @param arg The BASIC format string to translate. Doesn't fix everything, but mostly does
	 * @return The format strings, in Java format, one per formatted value
	 */
	public ArrayList<String> translateUsing(String arg) {
		String use = arg;
		ArrayList<String> rval = new ArrayList<String>();
		String tmp;

		// arg is the literal from takeString, quotes included.
		use = use.substring(1, use.length()-1); // trim off ""
		while (use.length()>0) {
			Matcher m;
			// Scientific is tried first and plain hashes last, because the shorter patterns also
			// match the start of the longer fields. "#.##^^^^" gives %8.2e (1+2+5 wide), "##.###"
			// gives width 6 and precision 3, and "####" gives %4d.
			if ((m=scientific.matcher(use)).lookingAt()){
				tmp = m.group(1);
				tmp += "%"+(m.group(2).length()+m.group(3).length()+5);
				tmp += ".";
				tmp += ""+m.group(3).length();
				tmp += "e";
				use = m.group(5);
			}else if ((m=decimals.matcher(use)).lookingAt()){
				tmp = m.group(1);
				tmp += "%"+(m.group(2).length()+m.group(3).length()+1);
				tmp += "."+(m.group(3).length());
				tmp += 'd';
				use = m.group(4);
			}else if ((m=hashes.matcher(use)).lookingAt()){
				tmp = m.group(1);
				tmp += "%"+(m.group(2).length());
				tmp += "d";
				use = m.group(3);
			}else{
				// Text after the last field is appended to the preceding format.
				tmp = rval.get(rval.size()-1)+use;
				rval.remove(rval.size()-1);
				use = "";
			}
			rval.add(tmp);
		}

		return rval;
	}
	/**
	 * PRINT [#n ,] [USING "format";] <expr> [(,|;) <expr>]* [,|;]
	 */
	public void processPrint() {
		Expression streamNumber = new Expression('d',"0");
		if (takeIf("#")) {
			streamNumber = takeNumber();
			if (!takeIf(",")) error("Missing , in Print #");
		}
		ArrayList<String> javaFormat = new ArrayList<String>();
		if (takeIf("USING")) {
			/*
			 * The format string is split into one Java format per printed value
			 */
			Expression using = takeString();
			javaFormat = translateUsing(using.expr);
			if (!takeIf(";")) error("Expected ; after USING");
		}
		String prefix = "_gasket.print("+streamNumber.expr;
		boolean semiWasLast=false;
		while (moreLine() && !lookingAt(":")) {
			semiWasLast = lookingAt(";");
			if (takeIf(";")) {

			}else if (takeIf(",")) {
				// Without USING a comma emits a TabObject; with USING, commas only separate
				// values.
				if (javaFormat.size()==0) {
					lineOut(prefix+",(new Gasket.TabObject()));");
				}
			}else{
				Expression what = getExpression();
				// Formats are used one per printed value, in order; once they run out, values
				// print unformatted.
				if (javaFormat.size()>0) {
					lineOut(prefix+",Gasket.formatNumber(\""+javaFormat.get(0)+"\""+
							","+what.expr+"));");
					javaFormat.remove(0);
				}else{
					lineOut(prefix+","+what.expr+");");
				}
			}
			// Stop if end of line or ELSE
			if (lookingAt("ELSE"))
				break;
		}
		// A newline follows unless the last separator was ";", so a PRINT with no items prints a
		// blank line.
		if (!semiWasLast) {
			lineOut("_gasket.print("+streamNumber.expr+");");
		}
	}


	void processIF(){
		Expression exp = getExpression();
		lineOut("if (Gasket.myIf("+exp.expr+")) {");
		lineIndent++;
		// THEN and GOTO are optional; a bare line number here, or after ELSE, becomes a jump.
		if (lookingAt("THEN","GOTO"))
			takeIf(lastSeen);
		if (lookingAtNumber(true)){
			Expression target = takeNumber();
			lineOut("_pc = "+target.expr+"; break;");
		}else{
			// processStatement follows ':' chains, so every later statement on the line belongs to
			// the THEN branch.
			processStatement();
		}
		lineIndent--;
		if (takeIf("ELSE")) {
			lineOut("} else {");
			lineIndent++;
			if (lookingAtNumber(true)) {
				Expression target = takeNumber();
				lineOut("_pc = "+target.expr+"; break;");
			}else{
				processStatement();
			}
			lineIndent--;
			lineOut("}");
		}else{
			lineOut("}");
		}
	}

	boolean moreLine(){
		if (rest.length()==0)
			return false;
		return true;
	}

	public void processDIM() {
		skipWhite();
		while (moreLine()) {
			ArrayList<String> dims = new ArrayList<String>();
			Identifier ident = takeIdentifier();
			if (!takeIf("(")) error("expected (");
			while (moreLine()) {
				Expression dim = getExpression();
				dims.add(dim.expr);
				if (takeIf(")")) {
					ident.dimensions = dims;
					break;
				}
				if (!takeIf(",")) error("expected , or ')'");
			}
			if (ident.dimensions.size()>0) {
				String line = ident.pname();
				line += " = new "+typeToJavaType(ident);
				for (String d : ident.dimensions) {
					// BASIC bounds are inclusive, so each size gets +1: DIM A(10) allocates a_A =
					// new double[(int)(10)+1], elements 0 to 10.
					line += "[(int)("+d+")+1]";
				}
				line += ";";
				lineOut(line);
			}
			takeIf(",");
		}
	}

	/**
	 * Process a BASIC DEFINT
	 *
	 * DEFINT <letter> [,<letter> ]*
	 *
	 * addTo can be any of the DEF___ types
	 * @param addTo String of characters that represent known identifier prefixes in BASIC for this type
	 * @return addTo with the new prefixes added
	 */

	public String processDEFines(String addTo) {
		// Each comma-separated part must be exactly one character, so "I,J" works while "I, J" or
		// a range such as "I-N" is rejected. Letters already present are not added twice.
		String[] parts = rest.split(",");
		rest = "";
		for (String part : parts) {
			if (part.length()>1) {
				error("can't parse defint ranges:"+rest);
				return addTo;
			}
			if (addTo.indexOf(part)<0) {
				addTo += part;
			}
		}
		return addTo;
	}

	class ForStackElement{

		int continueAt=0;		/* Where to got to correctly continue the for loop */
		int loopAt;				/* where to got to keep looping, i.e. not NEXT */
		String toStr;			/* When to stop looping */
		String stepStr;			/* What to add to loop variable for each iteration */
		String identName;		/* This for statement's loop variable name */
		public ForStackElement(String n,String t,String s){
			toStr = t;
			stepStr = s;
			identName = n;
			loopAt = uniqueLabel();
			continueAt = uniqueLabel();
		}
		@Override
		public String toString(){
			return "ForStackElement:"+identName+" "+loopAt+":"+continueAt;
		}
	}

	/**
	 * 	All detected errors should be sent here so that the translation will be stopped
	 *
	 * @param name
	 */
	public void error(String name) {
		// We don't need to continue if there is an error (at least not yet)
		String msg = "B2J ERROR line" + lineNumber+" :"+name + " at '" + rest + "'" + "\n in:"+theLine;
		System.out.println(msg);
		// Throwing makes code after each error() call unreachable; the null returns after it only
		// satisfy the compiler.
		throw new RuntimeException(msg);
	}
	String asString(char ...cs) {
		return new String(cs);
	}

	/***
	 * Identifiers
	 */

	class Identifier{

		String name;
		char type;							/* Type of identifer: ,'i', :int, 'f' :float, 'd' :doulbe, 's' :string */
		boolean reserved = false;			/* Is it one of the built-in function names */
		boolean isArray = false;			/* Is it an array or not */
		ArrayList<String> dimensions = new ArrayList<String>();

		public Identifier(char t,String n){
			type = t;
			name = n;
		}
		@Override
		public String toString(){
			return "Identifier:"+name;
		}

		/**
		 * @return	the name which will be used in the output file
		 */
		public String pname(){
			// Example: "A$" becomes A_s, the array "A$" becomes a_A_s, and built-in "left$"
			// becomes left_s. Names without a suffix are used as written.
			char suffix = name.charAt(name.length()-1);
			String stripped = name;
			if (isArray)
				stripped = "a_"+name;
			if ("$#!%".indexOf(suffix)>=0) {
				stripped = stripped.substring(0,stripped.length()-1);
				return stripped+"_"+asString(type);
			}else
				return stripped;
		}

	}

	public Identifier ensureDeclaration(char type,String name,boolean isArray) {
		// The lookup ignores case and requires the same array-ness. The type set at first sight is
		// kept, so a DEFINT affects only names first met after it.
		for (Identifier ident : identifiers) {
			if ((name.equalsIgnoreCase(ident.name))&&
					(isArray == ident.isArray)) {
				return ident; 								/* Already exists */
			}
		}
		Identifier newIdent = new Identifier(type,name);	/* it didn't exist, so create */
		newIdent.isArray = isArray;
		identifiers.add(newIdent);
		skipWhite();
		return newIdent;
	}

	public Identifier ensureDeclaration(String name, boolean isArray) {
		// A suffix fixes the type ($ string, # double, ! float, % int). Otherwise the type is
		// double, and a listed first letter overrides it: string wins over double, double over
		// float, float over int.
		char type = name.charAt(name.length()-1);
		int i = "$#!%".indexOf(type);
		if (i>=0) {
			type = "sdfi".charAt(i);
		}else{
			type = 'd';
			// Prefix letters are compared case-sensitively, although names themselves are matched
			// ignoring case.
			i = this.integerPrefixes.indexOf(name.charAt(0));
			if (i>=0) type = 'i';
			i = floatPrefixes.indexOf(name.charAt(0));
			if (i>=0) type = 'f';
			i = doublePrefixes.indexOf(name.charAt(0));
			if (i>=0) type = 'd';
			i = stringPrefixes.indexOf(name.charAt(0));
			if (i>=0) type = 's';
		}
		return ensureDeclaration(type,name,isArray);
	}
	/*
	 * For loops
	 *
	 * FOR var = expr TO expr [STEP expr]
	 */
	public void processFOR() {
		if (!lookingAtIdentifier()) error("Expected identifier");
		Expression ident = getLValue();
		if (!takeIf("=")) error("expected =");
		Expression step = null;
		Expression from = getExpression();
		if (!takeIf("TO")) error("expected TO");
		Expression to = getExpression();
		if (takeIf("STEP")) {
			step = getExpression();
		}else{
			step = new Expression('i',"1");
		}
		// Each loop gets two fresh labels: loopAt marks the start of the body, and continueAt
		// marks the limit test that NEXT emits.
		ForStackElement fse = new ForStackElement(ident.expr,to.expr,step.expr);
		lineOut(ident.expr+" = "+castFromTo(from.type,ident.type)+from.expr+";");
		// Index 0 is the innermost open loop; NEXT reads and pops the same end.
		forStack.add(0,fse);
		// Jumping straight to continueAt runs the limit test before the first pass, so the body
		// may run zero times.
		lineOut("_pc = "+forStack.get(0).continueAt+"; break;");	// Jump around forward
		unindented("case "+fse.loopAt+":"); // Here is for the loop back
	}

	public void processNEXT() {
		if (!lookingAtIdentifier()) error("Expected identifier");
		Expression lval = getLValue();
		if (forStack.size()==0) error("Unexpected next");
		// NEXT must name the innermost loop variable, compared on its translated name, and takes
		// exactly one variable.
		if (!lval.expr.equals(forStack.get(0).identName)) error("Mismatched Next Identifier:"+lval.expr);
		ForStackElement fse = forStack.get(0);
		lineOut(lval.expr+" = "+lval.expr+" + "+fse.stepStr+";");
		unindented("case "+fse.continueAt+":");
		// The limit and step are pasted as text, so they are re-evaluated at every test; FOR I=1
		// TO N sees later changes to N.
		lineOut("if (Gasket.forContinue(" +
				"(double)"+lval.expr+",(double)"+
				fse.toStr+"," +
				"(double)"+fse.stepStr+"))");
		indented("{_pc = "+fse.loopAt+"; break;}");
		forStack.remove(0);
	}

	/*
	 * Expressions
	 */


	/**
	 * Code generators for binary and unary operators, selected by operator
	 * and operand types.
	 */
	ArrayList<G> generators = new ArrayList<G>();
	/**
	 * Each pattern reads resultType?op:[left][right]. The '?' makes the leading type letter
	 * optional, so a lookup string such as "+:ii" still matches, while the letter stays at
	 * position 0 for type() to read.
	 */
	class G {
		String patterns[];
		String matched;
		public G(String... p) {
			patterns = p;
			String tmp = p[0];
			tmp = tmp.substring(tmp.indexOf(":"));
			// Registering in the constructor means each anonymous subclass created in
			// initGenerators adds itself to generators just by being constructed.
			generators.add(this);
		}
		public String pkg(String op,String left,String right) {
			error("Default pkg2 called");
			return null;
		}
		public String pkg(String op,String left) {
			error("Default pkg1 called");
			return null;
		}
		public char type() {
			return matched.charAt(0);
		}
	}

	public G findGenerator(String what) {
		for (G g:generators) {
			for (String p : g.patterns) {
				if (what.matches(p)) {
					// matched is stored on the shared generator, so type() must be read before the
					// next findGenerator call overwrites it.
					g.matched = p;
					return g;
				}
			}
		}
		error("Didn't find generator for:"+what);
		return null;
	}

	/**
	 * Each generator, G, is registered with one or more patterns of the form
	 *    resultType?operator:[leftTypes][rightTypes]
	 * and its pkg method writes the Java code for the operation, with any
	 * casts or rounding it needs. The first character of the matched pattern
	 * is the type of the result.
	 */
	public void initGenerators() {
		// Patterns are tried in registration order and the first match wins, so reordering these
		// blocks can change which code an operator gets.
		new G("d?[\\\\]:[dfi][dfi]") {
			@Override
			public String pkg(String op, String a, String b) {
				return "Gasket.round((double)("+a+"))/Gasket.round((double)("+b+"))";
			}
		};
		new G("d?[%/]:[df][df]") {
			@Override
			public String pkg(String op, String a, String b) {
				return "("+a+op+b+")";
			}
		};
		// Int or mixed operands are cast to double before dividing, so 7/2 on two ints gives 3.5
		// rather than Java's integer 3.
		new G("d?[%/]:[dfi][dfi]") {
			@Override
			public String pkg(String op, String a, String b) {
				return "((double)("+a+")"+op+"((double)"+b+"))";
			}
		};
		new G("s?[\\+]:[s][s]") {
			@Override
			public String pkg(String op, String a, String b) {
				return "("+a+op+b+")";
			}
		};
		new G("d?[\\+\\*-]:[d][dfi]","d?[\\+\\*-]:[dfi][d]","f?[\\+\\*-]:[f][fi]","f?[\\+\\*-]:[fi][f]",
				"i?[\\+\\*-]:[i][i]","i?\\|:[i][i]","i?&:[i][i]","i?\\^:[i][i]") {
			@Override
			public String pkg(String op, String a, String b) {
				return "("+a+op+b+")";
			}
		};
		new G("i?cmpLT:[s][s]","i?cmpGT:[s][s]","i?cmpLE:[s][s]","i?cmpGE:[s][s]","i?cmpEN:[s][s]",
				"i?cmpEQ:[s][s]","i?cmpNE:[s][s]") {
			@Override
			public String pkg(String op, String left, String right) {
				return "(Gasket."+op+"("+left+","+right+"))";
			}
		};
		new G("i?cmpLT:[dfi][dfi]","i?cmpGT:[dfi][dfi]","i?cmpLE:[dfi][dfi]","i?cmpGE:[dfi][dfi]",
				"i?cmpEQ:[dfi][dfi]","i?cmpNE:[dfi][dfi]","i?cmpEN:[dfi][dfi]") {
			@Override
			public String pkg(String op, String left, String right) {
				return "(Gasket."+op+"((double)"+left+",(double)"+right+"))";
			}
		};
		// NOT complements the bits of its operand rounded to an integer, so NOT 0 is -1, BASIC's true
		new G("i?!:[dfi]x") {
			@Override
			public String pkg(String op, String a) {
				return "(~Gasket.round((double)("+a+")))";
			}
		};
		// A IMP B is (NOT A) OR B, and A EQV B is NOT (A XOR B)
		new G("i?imp:[i][i]","i?eqv:[i][i]") {
			@Override
			public String pkg(String op, String a, String b) {
				return op.equals("imp") ? "(~"+a+"|"+b+")" : "(~("+a+"^"+b+"))";
			}
		};
	}

	/**
	 * Find the generator for an operator applied to operands of the given types.
	 */

	public G promotion(String op,char a,char b) {
		// Example: "*" with an int left and a double right looks up "*:id", which matches
		// d?[\+\*-]:[dfi][d] and gives a double result.
		String ptrn = op+":"+asString(a,b);
		return findGenerator(ptrn);
	}

	/**
	 * infix generates expressions given an infix operator, and two
	 * previous expressions already generated.
	 *
	 * @param left expression for the left operand of the infix operator
	 * @param op the infix operator
	 * @param right expression for the right operand of the infix operand
	 * @return the combined expression
	 */

	public Expression infix(Expression left,String op,Expression right) {
		G g = promotion(op,left.type,right.type);
		// Only the result type comes from the generator. The text is joined without parentheses,
		// and the calling level wraps the finished chain.
		return new Expression(g.type(),left.expr+op+right.expr);
	}


	/**
	 * Expression returned by all the rest of the expression parsers,
	 * with an indication of what type of value would result
	 * from evaluating this expression and the expression itself in Java
	 *
	 */
	class Expression{
		char type;
		G g;
		String expr="";

		public Expression(char t,String e) {
			type = t;
			expr = e;
		}

		public Expression(Expression left,String op,Expression right) {
			g = promotion(op,left.type,right.type);
			type = g.type();
			expr = g.pkg(op, left.expr, right.expr);
		}

		public Expression(String op,Expression left,Expression right) {
			g = promotion(op,left.type,right.type);
			type = g.type();
			expr = g.pkg(op, left.expr, right.expr);
		}

		public Expression(String op,Expression left) {
			g = promotion(op,left.type,'x');
			type = g.type();
			expr = g.pkg(op, left.expr);
		}
		@Override
		public String toString(){
			return "Expression:"+type+":"+expr;
		}
	}


	public Expression getExpression() {
		return getIMP();
	}
	/**
	 * Test if the String starts with the specified prefix ignoring case.
	 *
	 * @param str  the String to check; may be null
	 * @param prefix the prefix to find; may be null
	 * @return {@code true} if the String starts with the prefix ignoring
	 *  case or both are {@code null}, {@code false} otherwise
	 */
	public static boolean startsWithIgnoreCase(String str, String prefix) {
		return startsWith(str, prefix, true);
	}

	/**
	 * Check if a String starts with a specified prefix (optionally case insensitive).
	 *
	 * @see java.lang.String#regionMatches(boolean, int, String, int, int)
	 * @param str  the String to check, may be null
	 * @param prefix the prefix to find, may be null
	 * @param ignoreCase indicates whether the compare should ignore case
	 *  (case insensitive) or not.
	 * @return {@code true} if the String starts with the prefix or
	 *  both {@code null}
	 */
	private static boolean startsWith(String str, String prefix, boolean ignoreCase) {
		if (str == null || prefix == null) {
			return (str == null && prefix == null);
		}
		if (prefix.length() > str.length()) {
			return false;
		}
		return str.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
	}

	/*
	 * 		  Level 6:       IMP
	 * 		  Level 5:       EQV
	 * 		  Level 4:       XOR, OR
	 * 		  Level 3:       AND, NOT
	 * 		  Level 2:       relational >= <= <> >< < > =
	 * 		  Level 1:       arithmetic
	 */
	public Expression getIMP() {
		Expression left = getEQV();
		if (!takeIf("IMP")) return left;
		Expression right = getEQV();
		return new Expression("imp",left,right);
	}

	public Expression getEQV() {
		Expression left = getXOR();
		if (!takeIf("EQV")) return left;
		Expression right = getXOR();
		return new Expression("eqv",left,right);
	}

	public Expression getXOR() {
		Expression left = getOR();
		if (!takeIf("XOR")) return left;
		Expression right = getXOR();
		return new Expression(left,"^",right);
	}
	public Expression getOR() {
		Expression left = getAND();
		if (!takeIf("OR")) return left;
		Expression right = getOR();
		return new Expression(left,"|",right);
	}

	public Expression getAND() {
		Expression left = getNOT();
		if (!takeIf("AND")) return left;
		Expression right = getAND();
		return new Expression(left,"&",right);
	}

	public Expression getNOT() {
		if (takeIf("NOT")) {
			Expression left = getNOT();
			return new Expression("!",left);
		}else{
			return getRelational();
		}
	}

	public Expression getRelational() {
		// Two-character operators come before their one-character prefixes; otherwise ">=" would
		// be taken as ">", leaving "=" behind.
		String[] ops={">=","cmpGE","<=","cmpLE","<>","cmpNE","><","cmpEN","<","cmpLT",">","cmpGT","=","cmpEQ"};
		Expression left = getArithmetic();
		for (int i=0;i<ops.length;i+=2) {
			if (takeIf(ops[i])) {
				Expression right = getArithmetic();
				return new Expression(left,ops[i+1],right);
			}
		}
		return left;
	}

	public Expression getArithmetic() {
		return getAddition();
	}

	public Expression getAddition() {
		Expression rval = getMOD();
		if (!lookingAt("+","-")) return rval;
		while (lookingAt("+","-")) {
			String op = lastSeen;
			takeIf(lastSeen);
			Expression more = getMOD();
			rval = infix(rval,op,more);
		}
		// Wrapping the whole chain once keeps a following cast or operator applied to all of it,
		// e.g. A+B-C becomes (A+B-C).
		return new Expression(rval.type,"("+rval.expr+")");
	}
	public Expression getMOD() {
		Expression rval = getProduct();
		if (!lookingAt("MOD")) return rval;
		while (lookingAt("MOD")) {
			takeIf(lastSeen);
			Expression more = getProduct();
			rval = infix(rval,"%",more);
		}
		return new Expression(rval.type,"("+rval.expr+")");
	}

	public Expression getProduct() {
		Expression rval = getNeg();
		if (!lookingAt("*","/","\\")) return rval;
		while (lookingAt("*","/","\\")) {
			String op = lastSeen;
			takeIf(lastSeen);
			Expression more = getNeg();
			if (op.equals("*")){
				rval = infix(rval,op,more);
			}else{
				// Division and backslash go through pkg so their casts or rounding appear in the
				// text; "*" needs only the result type.
				rval = new Expression(rval,op,more);
			}
		}
		return new Expression(rval.type,"("+rval.expr+")");
	}

	public Expression getNeg() {
		if (takeIf("-")) {
			Expression arg = getExp();
			return new Expression(arg.type,"(-"+arg.expr+")");
		}
		return getExp();
	}

	public Expression getExp() {
		Expression left = getParens();
		if (!takeIf("^")) return left;
		Expression right = getExp();
		// Exponentiation is right-recursive and always typed double. Because getNeg calls getExp,
		// -2^2 becomes (-(Gasket.power(2,2))).
		return new Expression('d',"(Gasket.power("+left.expr+","+right.expr+"))");
	}

	public Expression getParens() {
		// Parentheses add no text themselves; grouping in the output comes from each operator
		// level wrapping its own chain.
		if (takeIf("(")) {
			Expression tmp = getExpression();
			if (!takeIf(")")) error("Expected )");
			return tmp;
		}else{
			return getValue();
		}
	}

	public Expression getLValue() {
		if (!lookingAtIdentifier()) error("LValue must be identifier");
		Identifier ident = takeIdentifier();
		if (ident.reserved) error("Can't have reserved LVALUE");
		if (takeIf("(")) {
			return getArrayIndex(ident);
		}else{
			return new Expression(ident.type,ident.pname());
		}
	}

	public Expression getValue() {

		if (lookingAtIdentifier()) {
			Identifier ident = takeIdentifier();
			// TIME$ is recognised after takeIdentifier, so it is still entered in identifiers.
			if (ident.name.equalsIgnoreCase("TIME$")) {
				return new Expression('s',"Gasket.getTime()");
			}
			if (takeIf("(")) {
				// A reserved name followed by "(" is a built-in call; any other name followed by
				// "(" is an array element.
				if (ident.reserved)
					return getBuiltIn(ident);
				else
					return getArrayIndex(ident);
			}else{
				if (ident.type==0) error("NO TYPE:");
				return new Expression(ident.type,ident.pname());
			}
		}else if (lookingAtNumber(true)) {
			return takeNumber();
		}else if (lookingAt("\"")) {
			return takeString();
		}else if (lookingAt(".")) {
			return takeNumber();
		}else{
			error("UNRECOGNIZED EXPRESSIOIN INFORMATION");
		}
		return null;
	}

	public Expression takeString() {
		int end;
		if (rest.charAt(0)!='"') error("takeString expected \"");
		// There are no escapes: the next quote ends the string, and the contents go into the Java
		// literal with each backslash doubled, so C:\X stays C:\X.
		end = rest.indexOf("\"",1);
		if (end<0) error("Unterminated string");
		String val = rest.substring(1, end).replace("\\","\\\\");
		Expression rval = new Expression('s',"\""+val+"\"");
		rest = rest.substring(end+1);
		return rval;
	}

	public Expression getBuiltIn(Identifier ident) {
		String args = ident.pname();
		// "int" becomes a Java cast, (int)(x), typed int. Names starting with "_" call methods on
		// the _gasket instance, and others call static Gasket methods, e.g. sqr(X) gives
		// Gasket.sqr(X).
		if (args.equalsIgnoreCase("int")) {
			ident.type = 'i';
			args = "("+args+")";
		}else if (ident.name.substring(0,1).equals("_")){
			args = "_gasket."+args;
		}else{
			args = "Gasket."+args;
		}
		args += "(";
		while (true) {
			Expression arg = getExpression();
			args += arg.expr;
			if (takeIf(",")) args += ",";
			if (takeIf(")")) break;
			if (!moreLine() || lookingAt(":")) return null;
		}
		return new Expression(ident.type,args+")");
	}
	public Expression getArrayIndex(Identifier ident) {
		/**
		 * Convert BASIC array indexes into Java array indexes by explicitly
		 * casting to int, but only if the type of the expression is not
		 * already int.
		 */
		if (ident.dimensions==null) error("index into unDIMed array"+ident.name);
		String args = ident.pname();
		while (true) {
			Expression arg = getExpression();
			args = args + "["+castFromTo(arg.type,'i')+arg.expr+"]";
			takeIf(",");
			if (takeIf(")")) break;
			if (!moreLine() || lookingAt(":"))
				error("Bad array index");
		}
		return new Expression(ident.type,args);
	}


	static final Pattern identPattern = Pattern.compile(
			"([_a-zA-Z]\\w*)([$#%!])?");

	Matcher identMatcher;

	public boolean lookingAtIdentifier() {
		skipWhite();
		identMatcher = identPattern.matcher(rest);
		return identMatcher.lookingAt();
	}

	/**
	 * if rest begins with an identifier,
	 * i.e. [_a-zA-Z]\w*[$#%!]?,
	 * takes it and returns its declaration, or null
	 * @return Identifier for the name taken
	 */
	public Identifier takeIdentifier() {
		String type;
		if (!lookingAtIdentifier()) return null;
		type = identMatcher.group(2);
		if (type == null) type = "";
		rest = rest.substring(identMatcher.end());
		String name = identMatcher.group(1)+type;

		/**
		 * A following "(" means the identifier is an array, unless it is
		 * a built-in function; ensureDeclaration keeps arrays and plain
		 * variables of the same name apart.
		 */
		boolean isArray = (!nameIsReserved(name) && lookingAt("("));
		return ensureDeclaration(name,isArray);
	}

	/**
	 * nameIsReserved returns true if the name given is a BASIC reserved word, namely
	 * an Identifiers for which "reserved" is set
	 * @param name String with the name being checked for reservedness
	 * @return true if the name given is a reserved name
	 */
	public boolean nameIsReserved(String name) {
		for (Identifier ident : identifiers) {
			if (name.equalsIgnoreCase(ident.name)) {
				return ident.reserved;
			}
		}
		return false;
	}

	static final Pattern numberPattern = Pattern.compile("([0-9]+)");
	static final Pattern floatPattern = Pattern.compile("([Ee][+-]?\\d+)");
	static final Pattern doublePattern = Pattern.compile("([Dd][+-]?\\d+)");

	Matcher numberMatcher;

	public boolean lookingAtNumber(boolean skip) {
		if (skip) skipWhite();
		numberMatcher = numberPattern.matcher(rest);
		return numberMatcher.lookingAt();
	}
	public String takeDigits() {
		String rval = numberMatcher.group();
		rest = rest.substring(numberMatcher.end());
		return rval;
	}
	public Expression takeNumber() {
		/**
		 * Parse a numeric literal. It is float if there is a '.' or an E
		 * exponent, double if it has 8 or more digits, and a suffix of
		 * !, # or % sets float, double or int.
		 */
		String soFar = "";
		char type = 'i';
		int numdigits = 0;
		if (lookingAtNumber(true)) {
			numdigits += numberMatcher.group().length();
			soFar += takeDigits();
		}
		if (lookingAt(".")) {
			type = 'f';
			soFar += ".";
			rest = rest.substring(1);
		}
		// Whitespace is not skipped here, so digits after the point must follow it directly.
		if (lookingAtNumber(false)) {
			numdigits += numberMatcher.group().length();
			soFar += takeDigits();
		}
		// The digit count spans both sides of the point: 1234.5678 has 8 digits and is double, 3.5
		// is float, and 10 is int.
		if (numdigits >= 8) {
			type = 'd';
		}
		numberMatcher = floatPattern.matcher(rest);
		// An E exponent forces float even over the 8-digit rule, e.g. 123456789E2.
		if (numberMatcher.lookingAt()) {
			type = 'f';
			soFar += numberMatcher.group();
			rest = rest.substring(numberMatcher.end());
		}else{
			numberMatcher = doublePattern.matcher(rest);
			if (numberMatcher.lookingAt()) {
				type = 'd';
				soFar += "E"+numberMatcher.group().substring(1)+"D";
				rest = rest.substring(numberMatcher.end());
			}
		}
		// A type suffix is read last and overrides the rules above, so 5# is double and 5! is
		// float.
		if (takeIf("!"))
			type = 'f';
		if (takeIf("#"))
			type = 'd';
		if (takeIf("%"))
			type = 'i';
		return new Expression(type,soFar);
	}
}
