/*
 * Parses and evaluates complex-valued circuit expressions by recursive descent over the string
 * expr, with the field index as the one cursor that every helper reads and advances. eval resets
 * the cursor, the recorded sweep variables and the value of I, then consumeAll either evaluates
 * ';'-separated statements or, when inNetlist is set, reads netlist entries into a Netlist.
 * netlistY and netlistSPRM run that netlist parse, add port elements, stamp and solve the matrix
 * and keep the resulting ABCD, cached under the current sweep values. SyntaxError is thrown from
 * any depth and caught only in eval, which reports the text at the cursor and returns the cursor
 * position as an Integer instead of a Complex.
 */
package jalnobex;

import LinearAlgebra.MatricesException;
import LinearAlgebra.MatrixFrame;

import elvatro.Compute;

import components.ComponentBase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obveDex.Netlist;
import obveDex.NetlistException;

import parameters.SCSimpleParam;
import parameters.SCSweepParam;

import misaNex.ABCD;
import misaNex.SPRM;

/**
 * One instance is reused across evaluations: eval resets the cursor and the accessed variables
 * each time, but localValues, the ABCD cache and matrixFrame persist between calls.
 */
public class Expression {

  String expr;
  /**
   * Position of the next unread character in expr; parse methods consume text by advancing it, and
   * error paths move it to the spot being reported.
   */
  int index;
  /**
   * While set, any SyntaxError replaces its own message with "Looking for <targetName>... ";
   * sum(String) sets and clears it.
   */
  String targetName=null;
  
  String whoString = ""; // to prepend on warn messages
  
  /**
   * True while a netlist is being parsed; it forbids 'I' and T() and makes consumeAll call
   * processNetlist.
   */
  boolean inNetlist = false;
  
  /**
   * Each character names one slot of localValues, and its position in this string is the slot
   * index: "$a" is slot 0 and "$B" is slot 27. Digits 0 through 8 are included.
   */
  String localNames = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ012345678";
  /**
   * One value per local name, zeroed in the constructor and never reset, so an assignment survives
   * into later eval calls.
   */
  Complex localValues[]; 
  
  /**
   * Reads the character at the cursor without skipping whitespace; the empty string at end of text
   * is how callers detect the end.
   */
  private String exactNextChar() {
    if (index >= expr.length())
      return "";
    return expr.substring(index, index + 1);
  }

  /**
   * Also skips "//" comments through their newline; a comment with no newline consumes the rest of
   * the text.
   */
  private void skipWhite() {
    while (index < expr.length()) {
      if (expr.substring(index).startsWith("//")) {
        index = expr.indexOf('\n', index);
        if (index < 0)
          index = expr.length();
        else
          index++;
      } else if (isWhiteP()) {
        index++;
      } else {
        break;
      }
    }
  }

  /**
   * Bounds are checked at both ends because eval's error path walks index backwards.
   */
  private boolean isWhiteP() {
    if (index >= expr.length()) {
      return false;
    }
    if (index < 0) {
      return false;
    }
    String s = expr.substring(index, index + 1);
    if (s.equals(" ")) {
      return true;
    }

    if (s.equals("\r")) {
      return true;
    }
    if (s.equals("\n")) {
      return true;
    }

    if (s.equals("\t")) {
      return true;
    }
    return false;
  }

  /**
   * Matches a literal prefix with no word-boundary test, so takeIf("L") also succeeds on "Log";
   * callers must try longer words first.
   */
  private boolean takeIf(String a) {
    skipWhite();
    if (index == expr.length()) {
      return false;
    }
    if (amLookingAt(a)) {
      index += a.length();
      return true;
    }
    return false;
  }
  /**
   * Unchecked so it can unwind the whole recursive descent to eval without throws clauses.
   */
  class SyntaxError extends RuntimeException {

    String message;

    public SyntaxError(String msg) {
      // The target name wins over the specific message, and clearing it here keeps a later
      // unrelated error from reusing it.
      if (targetName != null) msg = "Looking for " + targetName + "... ";
      targetName = null;
      message = msg;
    }

    public String getMessage() {
      return message;
    }
  };

  /**
   * Moving the cursor back to start makes the report show the text from the start of the offending
   * item.
   */
  private void syntaxError(int start, String msg) {
    index = start;
    syntaxError(msg);
  }

  private void syntaxError(String msg) {
    throw new SyntaxError(msg);
  }

  /**
   * Single-letter parameter names of the current component. j, w and z are absent; envValue takes
   * those three letters first as its own symbols.
   */
  String parameterNames = "abcdefghiklmnopqrstuvxy"; // not j
  /**
   * Set by eval to the caller's who; a bare parameter letter is looked up on the component with
   * this label.
   */
  String thisComponentName = "L";
  /**
   * Value returned for 'I', set from eval's valueIn.
   */
  Complex valueI = new Complex(0, 0); // passed in
  

  public Complex envValue() {
    if (takeIf("j"))
      return new Complex(0, 1);
    if (takeIf("w"))
      return accessVariable("G", "MHz", findSweepParam(index, "G", "Mhz"));
    if (takeIf("z"))
      return accessVariable("G", "Zo", findSweepParam(index, "G", "Zo"));
    if (takeIf("I")) {
      if (inNetlist) 
        syntaxError("'I' not allowed in netlist");
      return valueI;
    }
    if (takeIf("$")) {
      Object variable = takeLocalVariable();
      if (variable instanceof Integer) 
        return localValues[((Integer) variable).intValue()];
      return (Complex) variable;
    }
    
    // The end check also makes the charAt below in range.
    if (atEnd())
      syntaxError("Expected Value");

    char ch = expr.charAt(index);
    int i = parameterNames.indexOf(ch);
    if (i < 0)
      syntaxError("expected variable name");
    index++;
    // index-1 puts any lookup error on the letter just consumed.
    SCSweepParam sp = findSweepParam(index-1, thisComponentName, "" + ch);
    return accessVariable(thisComponentName, "" + ch, sp);
  }
  
  /**
   * Within one eval each component/parameter pair is recorded once, with the sweep value at first
   * access; later accesses get that same Complex. The list's order defines the cache key built in
   * checkCache.
   */
  Complex accessVariable(String cn, String pn, SCSweepParam sp) {
    for (AccessedVariable v : accessedVariables) {
      if (v.cName.equals(cn) && v.pName.equals(pn)) {
        return v.value;
      }
    }
    AccessedVariable v = new AccessedVariable(cn, pn, sp);        
    accessedVariables.add(v);     
    return v.value;
  }

  /**
   * Optional sign, a decimal number and an optional one-letter engineering suffix; "4.7k" matches
   * all four characters, and the text goes to SCMath.engToDouble.
   */
  final static Pattern pattern = Pattern.compile(
      "([+-]?)(\\d+\\.\\d*|\\d*\\.\\d+|\\d+)([fpnumkKMGTP]?)");
  /**
   * Tried first so "1.5e-3" is taken as one number instead of "1.5" followed by the letter e; only
   * lowercase e is accepted and no suffix may follow the exponent.
   */
  final static Pattern exponentPattern = Pattern.compile(
      "([+-]?)(\\d+\\.\\d*|\\d*\\.\\d+|\\d+)e[+-]?\\d+");
  Matcher withUnits;

  /**
   * Works on the raw cursor without skipping whitespace and returns null when no number starts
   * here, leaving index unchanged.
   */
  public Double constant() {
    String s = expr.substring(index);
    withUnits = exponentPattern.matcher(s);
    if (withUnits.lookingAt()) {
      Double rval = SCMath.engToDouble(expr.substring(index, index + withUnits.end()));
      index += withUnits.end();
      return rval;
    }
    withUnits = pattern.matcher(s);

    if (withUnits.lookingAt() && withUnits.groupCount() == 3) {
      Double rval = SCMath.engToDouble(expr.substring(index, index + withUnits.end()));
      index += withUnits.end();
      return rval;

    }
    return null;

  }

  /**
   * Implicit multiplication: a lowercase letter, P, a digit or '(' directly after a value
   * multiplies it. "2j" gives 0+2j and "2(3+1)" gives 8. exactNextChar skips no whitespace, so "2
   * j" is not a product and the 'j' is left over.
   */
  public Complex adjacentMultiply(Complex soFar) {
    String nxt = exactNextChar();
    
    if (nxt.length() < 1) {
      return soFar;
    }
    
    int i = "abcdefghijklmnopqrstuvwxyzP0123456789(".indexOf(nxt.charAt(0));
    if (i >= 0) {
        // parens ends in number, which calls back here, so "2jw" chains into 2·j·w.
        Complex val = parens();
        return soFar.times(val);

    }
    return soFar;
  }

  /**
   * A literal if one starts here, otherwise an environment symbol, then any implicit
   * multiplication.
   */
  public Complex number() {
    Double con = constant();
    Complex val; 
    if (con != null) val = new Complex(con.doubleValue(), 0.0);
    else val = envValue();
    return adjacentMultiply(val);
  }
  
  public void mustBe(String s, String usage) {
    if (!takeIf(s)) syntaxError("Expected '" + s + "'");
  }

  /**
   * With isTakeIf true, whitespace and comments are skipped before the test; nothing is consumed
   * either way.
   */
  public boolean amLookingAt(String s, boolean isTakeIf) {
    if (isTakeIf)
      skipWhite();
    return amLookingAt(s);
  }

  
  
  
  /**
   * Compares character by character at the cursor without skipping whitespace or consuming; text
   * running out counts as no match, and an empty s always matches.
   */
  public boolean amLookingAt(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (i+index >= expr.length()) {
        return false;
      }

      if (expr.charAt(i + index) != s.charAt(i)) {
        return false;
      }
    }
    return true;

  }

  /**
   * Line model used by braced T() arguments and by processTrans; the five fields below hold the
   * braced values between getK0K1K2 and the computation in transmissionLine.
   */
  Compute elvatro = new Compute();
  double Zo;
  double VF;
  double k0;
  double k1;
  double k2;
  
  boolean sawELVATRO =false;
  /**
   * sawELVATRO is reset in consumeAll and by a T() with a plain Zo, so only a T() whose own Zo is
   * braced takes the elvatro path with these fields.
   */
  public void getK0K1K2() { // called after "{" consumed
    sawELVATRO=true;
    // Values are read in the order VF, Zo, k0, k1, k2, and only real parts are kept.
    VF = sum().real();
    mustBe(",","T(load,length,{vf,Zo,k0,k1,k2})");
    Zo =  sum().real();
    mustBe(",","T(load,length,{vf,Zo,k0,k1,k2})");
    k0 = sum().real();
    mustBe(",","T(load,length,{vf,Zo,k0,k1,k2})");
    k1 = sum().real();
    mustBe(",","T(load,length,{vf,Zo,k0,k1,k2})");
    k2 = sum().real();
    mustBe("}","T(load,length,{vf,Zo,k0,k1,k2})");
    
  }

  /**
   * Parses T(load, length [feet|meters], Zo) or T(load, length, {VF,Zo,k0,k1,k2}) and passes the
   * load, the length in feet and either the given Zo or the model's Zo and gamma to
   * SCMath.tLineImpedanceXform.
   */
  public Complex transmissionLine() {
    // T(I,length,Zo)
    if (!takeIf("("))
      syntaxError("Expected '(' after T");
    Complex zl = sum();
    if (!takeIf(","))
      syntaxError("Usage: T(I,length,Zo) or T(I,length,{VF,Z0,k0,k1,k2})");

    Complex feet = sum();
    // An imaginary length only warns; its real part is used below.
    if (feet.imag() != 0) {
      GBL.theWarnDialog.addWarn(whoString+"Expression:",
          "Transmission line has imaginary length:" + feet);
    }
    // The longer words are tried first because takeIf matches prefixes: trying "meter" first would
    // leave the "s" behind. A unit is optional unless the preferences select meters.
    boolean inFeet = takeIf("feet")||takeIf("foot");
    boolean inMeters = takeIf("meters")|| takeIf("meter");
    if (GBL.thePreferencesMenu.usingMeters() && !inFeet && !inMeters) {
      syntaxError("T function length expected 'meters' or 'feet'");
    }

    if (!takeIf(","))
      syntaxError("Usage: T(I,length,Zo) or T(I,length,{VF,Z0,k0,k1,k2})");
    
    // The operating Zo is the default; the plain form replaces it, while the braced form uses the
    // model's Zo instead.
    Complex zo = GBL.getOperatingZo();
    
    if (takeIf("{")) getK0K1K2();
    else {
      zo = sum();
      sawELVATRO = false; // a plain Zo: this line takes the plain path
    }
    
    if (!takeIf(")"))
      syntaxError("Missing ')' after T");
    
    // Phase per unit length as the operating ω over GBL.ceFPS; lengths reach the transform in
    // feet.
    double radiansPerUnit = GBL.getOpOmega() / GBL.ceFPS;

    // A zero load or Zo is nudged to 1e-10 so the transform does not divide by an exact zero.
    if (zl.equals(new Complex(0.0, 0.0))) {
      zl = new Complex(0.0000000001, 0.0);
    }
    if (zo.equals(new Complex(0.0, 0.0))) {
      zo = new Complex(0.0000000001, 0.0);
    }


    double length = feet.real();
    // Meters become feet: 3 meters gives about 9.84.
    if (inMeters) {
      length = length / .3048;
    }
    
    Complex rval;
    // sawELVATRO is true here only when this T() read a braced argument, as set just above.
    if (!sawELVATRO) {
      rval = SCMath.tLineImpedanceXform(zo, length , 0.0, radiansPerUnit, zl);
    } else {
      elvatro.computeInternals(GBL.getOperatingMHz(), length, Zo, VF, k0, k1, k2);
      rval = SCMath.tLineImpedanceXform(elvatro.getZo(), elvatro.getGamma(), length, zl);
    }
    return rval;
  }

  /**
   * Innermost grammar level: a parenthesized sum, or a number with its implicit multiplications.
   */
  Complex parens() {
    Complex rval;
    if (takeIf("(")) {
      rval = sum();
      if (!takeIf(")"))
        syntaxError("Missing Paren");
      return rval;
    }
    rval = number();
    return rval;
  }
  
  /**
   * Function arguments must be parenthesized, unlike parens, which also accepts a bare number.
   */
  Complex mustParens() {
    Complex rval;
    if (!takeIf("(")) syntaxError("Expected '('");
    rval = sum();
    if (!takeIf(")")) syntaxError("Expected ')'");
    return rval;
  }
  /**
   * Multiplies the operand by the operating ω only when GBL.theGenerator is non-null, so C and L
   * turn into reactances only then.
   */
  public Complex sTimes() {
    Complex rval = func();
    if (GBL.theGenerator != null) {
      rval = rval.times(new Complex(GBL.getOpOmega(),0));
    }
    return rval;
  }

  /**
   * Keywords are tried in a fixed order, and since takeIf matches prefixes each longer word comes
   * before its shorter prefix: Real before R, Log before L, Sin and Sqrt before S, Cos before C.
   * Text matching no keyword falls through to parens.
   */
  public Complex func() {
    Complex rval = valueI;
    Complex tmp;
    if (takeIf("useZo")) {
      Complex Zo = GBL.getOperatingZo();
      // 2·sqrt(Zo)·I/(I+Zo), using the operating Zo.
      tmp = Zo.sqrt().times(new Complex(2,0));
      rval = tmp.times(valueI.safeDiv(valueI.plus(Zo)));
      return rval;
    }
    if (takeIf("Pi")) {
      return new Complex(Math.PI, 0.0);
    }
    if (takeIf("fixedV")) {
      tmp = GBL.getOperatingZo();
      rval = tmp.sqrt();
      return rval;
    }
    if (takeIf("forXfer")) {
      Complex Zo = GBL.getOperatingZo();
      // 2I/(I+Zo) with the operating Zo.
      rval = valueI.times(2.0).safeDiv(valueI.plus(Zo));
      return rval;
    }
    if (takeIf("xMtch")) {
      if (valueI.isZero()) {
        rval = new Complex(1e99,0);
      }
      else {
        double tmp1 = Math.sqrt(1.0 / (valueI.inverse().real()));
        rval = new Complex(tmp1, 0.0);
      }
      return rval;
    }
    if (takeIf("Real")) {
      rval = new Complex(mustParens().real(), 0.0);
      return rval;
    }
    if (takeIf("Imag")) {
      rval = new Complex(mustParens().imag(), 0.0);
      return rval;
    }
    if (takeIf("Exp")) {
      rval = mustParens().exp();
      return rval;
    }
    if (takeIf("Log")) {
      rval = mustParens().log();
      return rval;
    }
    if (takeIf("Sin")) {
      rval = mustParens().sin();
      return rval;
    }
    if (takeIf("Sqrt")) {
      rval = mustParens().sqrt();
      return rval;
    }
    if (takeIf("Cos")) {
      rval = mustParens().cos();
      return rval;
    }
    if (takeIf("S")) {
      rval = mustParens().sqrt();
      return rval;
    }
    if (takeIf("Mag")) {
      rval = new Complex(mustParens().magnitude(), 0.0);
      return rval;
    }
    // -j divided by the operand times ω, so "C" followed by a capacitance gives -j/(ωC) when a
    // generator exists.
    if (takeIf("C")) {
      rval = new Complex(0.0, -1.0).safeDiv(sTimes());
      return rval;
    }
    if (takeIf("L")) {
      // j·ωL in the same way as C; the operand needs no parentheses because sTimes calls func
      // directly.
      rval = new Complex(0.0, 1.0).times(sTimes());
      return rval;
    }
    if (takeIf("R")) {
      // No ω factor: the value is taken as given.
      rval = parens();
      return rval;
    }
    if (takeIf("X")) {
      // Multiplies by j, so "X 50" gives 0+50j.
      rval = new Complex(0.0, 1.0).times(func());
      return rval;
    }
    if (takeIf("T")) {
      if (inNetlist) syntaxError("No Transmission lines in netlists, sorry");
      rval = transmissionLine();
      return rval;
    }
    
    rval = parens();
    return rval;

  }

  /**
   * Left-associative: "2^3^2" is (2^3)^2 = 64. Computed as exp(exponent·log(base)), so "2^-1"
   * gives exp(-ln 2) = 0.5. Unary minus is handled above this level, so "-2^2" is -4.
   */
  public Complex power() {
    Complex rval = func();

    while (takeIf("^")) {
      Complex exp;
      if (takeIf("+")) {
        exp = func();
      } else if (takeIf("-")) {
        exp = func().chs();
      } else {
        exp = func();
      }
      Complex log = rval.log();
      log = log.times(exp);
      rval = log.exp();
    } 

    return rval;
  }

  /**
   * Each leading sign recurses, so "--3" is 3.
   */
  public Complex unary() {
    Complex rval;

    if (takeIf("-")) {
      rval = unary().chs();
      return rval;
    }
    if (takeIf("+")) {
      rval = unary();
      return rval;
    }
    rval = power();
    return rval;
  }

  /**
   * Left-associative: "8/2*2" is 8. Division goes through safeDiv.
   */
  public Complex product() {
    Complex a, term;
    boolean isMult;
    a = unary();
    // The assignment inside the test records which operator matched; if "*" matched, the "/" test
    // is short-circuited away.
    while (((isMult = takeIf("*")) == true) || takeIf("/") == true) {
      term = unary();

      if (isMult) {
        a = a.times(term);
      } else {
        a = a.safeDiv(term);
      }
    }
    return a;
  }

  /**
   * '|' binds looser than * and / but tighter than + and -, so "10+100|100" adds 10 to
   * SCMath.parallel(100,100).
   */
  public Complex parallel() {
    Complex a;
    a = product();
    while (takeIf("|")) {
      a = SCMath.parallel(a, product());
    }
    return a;
  }
  
  /**
   * Labels any syntax error inside this sum with name; on an error the SyntaxError constructor
   * clears targetName, since the line after sum() is not reached.
   */
  public Complex sum(String name) {
    targetName = name;
    Complex rval = sum();
    targetName = null;
    return rval;
  }
  
  /**
   * Loosest level, left-associative: "5-2-1" is 2.
   */
  public Complex sum() {
    Complex a, term;
    boolean isPlus;
    a = parallel();
    while ((isPlus = takeIf("+")) == true || takeIf("-") == true) {
      term = parallel();
      if (isPlus) {
        a = a.plus(term);
      } else {
        a = a.minus(term);
      }
    }
    return a;
  }

  
  /**
   * Skips whitespace and comments as a side effect, so index is left on the next real character.
   */
  public boolean atEnd() {
    skipWhite();
    if (index >= expr.length()) {
      return true;
    }
    return false;
  }
  /**
   * Returns an Integer slot for "$a", or for "$X.p" the Complex recorded through accessVariable,
   * where X is one character and p a full name. Callers tell the two apart with instanceof.
   */
  public Object takeLocalVariable() {
    int start = index;
    String v = exactNextChar();
    if (v.length() < 1) {
      syntaxError(start, "Expected variable name");
    }
    int i = localNames.indexOf(v);
    if (i < 0) syntaxError(start, "Expected Variable name");
    index++;
    if (".".equals(exactNextChar())) {
      index++;
      String p = gatherName();
      SCSweepParam sp = findSweepParam(start, v, p);
      return accessVariable(v, p, sp);
    }
    return Integer.valueOf(i);
  }
  
  /**
   * Each failure, missing component, missing parameter or a parameter without a sweepParam, is a
   * syntax error positioned at start.
   */
  SCSweepParam findSweepParam(int start, String cName, String pName) {
    ComponentBase cb = GBL.theCircuitMenu.findComponentByLabel(cName);
    if (cb == null) syntaxError(start,"Component '"+cName+"' doesn't exist");
    SCSimpleParam sp = cb.findParamByName(pName);
    if (sp == null) syntaxError(start, "Component '"+cName+"' has no parameter '"+pName+"'");
    if (sp.sweepParam == null) syntaxError(start,cName+"."+pName+" isn't sharable");
    return sp.sweepParam;
  }

  
  /**
   * Cleared by consumeAll at the start of each evaluation.
   */
  ArrayList<String> dragTuneParameters = new ArrayList<String>();

  public ArrayList<String> getDragParameters() {
    return dragTuneParameters;
  }

  /**
   * Reads single-letter parameters separated by optional commas and returns at ';' without
   * consuming it. Reaching the end of text throws, so the list must end with ';'.
   */
  public void processDragTuneDirective() {
    while (!atEnd()) {
      char ch = expr.charAt(index);
      if (ch == ';') return;

      int i = parameterNames.indexOf(ch);
      if (i < 0) {
        syntaxError("Expected parameter name");
      }
      // Each letter must be a sharable parameter of the current component.
      findSweepParam(index, thisComponentName, "" + ch);
      dragTuneParameters.add("" + ch);
      index++;
      if (!atEnd() && !amLookingAt(";")) {
        takeIf(",");
      }
    }
    syntaxError("Expected list of drag tune parameters");
  }
  /**
   * Set by asgn so processNetlist can insist that a '$' entry is an assignment.
   */
  boolean wasAssign = false;

  /**
   * "$a = expr" stores into a local slot. A bare local "$a" or shared "$X.p" rewinds and is
   * reparsed by sum(), so "$a*2" and "$X.p*2" still work. A shared "$X.p" cannot be assigned.
   */
  public Complex asgn() {
    wasAssign = false;
    int backup = index;
    Complex a;
    if (takeIf("$")) {
      Object variable = takeLocalVariable();
      if (takeIf("=")) {
        if (!(variable instanceof Integer)) {
          syntaxError(backup, "Can't assign shared variable");  
        }
        // The stored value is also the statement's result.
        localValues[((Integer) variable).intValue()] = a = sum();
        wasAssign = true;
      } else {
        index = backup;
        a = sum();
      }
    } else {
      a = sum();
    }
    return a;
  }
  
  /**
   * No bounds check here or in the helpers below; every caller tests for end of text first.
   */
  boolean isUpper() {
    char ch = expr.charAt(index);
    if ('A' <= ch && ch <= 'Z') return true;
    return false;
  }
  
  boolean isLower() {
    char ch = expr.charAt(index);
    if ('a' <= ch && ch <= 'z') return true;
    return false;
  }
  
  boolean isLetter() {
    if (isUpper()) return true;
    if (isLower()) return true;
    return false;
  }
  
  boolean isDigit() {
    char ch = expr.charAt(index);
    if ('0' <= ch && ch <= '9') return true;
    return false;
  }
  
  boolean isAlphaNumeric() {
    if (isLetter()) return true;
    if (isDigit()) return true;
    return false;

  }
  
  /**
   * A name is a letter followed by letters and digits: "R12;" yields "R12" and leaves the cursor
   * on ';'.
   */
  String gatherName() {
    skipWhite();
    if (atEnd()) {
      syntaxError("Expected a name");
    }
    int start = index;
    if (!isLetter()) syntaxError("Name must start with letter");
    
    while (index != expr.length() && isAlphaNumeric()) {
      index++;
    }
    String rval = expr.substring(start, index);
    if (start==index) syntaxError("Expected name");
    return rval;
  }
  
  /**
   * Replaced by a new array on each gather, so arrays already handed to the netlist or to
   * p1NodeNames are not overwritten. nodeNameStarts records where each name began.
   */
  String[] nodeNames = new String[10];
  int[] nodeNameStarts = new int[10];
  
  /**
   * Reads exactly n names; the end of text or anything that is not a name is a syntax error.
   */
  public void getNodeNames(int n) {
    nodeNames = new String[n];
    for (int i=0;i<n;i++) {
      if (atEnd()) {
        syntaxError("Expected node name");
      }
      nodeNameStarts[i] = index;
      nodeNames[i] = gatherName();
    }

  }
  
  /**
   * Labels seen in the current netlist, cleared at its start, used to reject a repeated label.
   */
  TreeMap<String,String> locTree = new TreeMap<String,String>();
  
  

  /**
   * Bitmask set by a "debug" entry; "debug 3" sets AFTERSTAMP and AFTERVERIFY.
   */
  int debugFlags = 0; 
  
  static final int AFTERSTAMP = 1;
  static final int AFTERVERIFY = 2;
  static final int AFTERFAILURE = 4;
  static final int AFTERPORT1 = 8;
  static final int AFTERPORT2 = 16;
  
  boolean debugFlagP(int i) {
    if ((debugFlags & i) != 0) return true;
    return false;
  }
  
  /**
   * Created on the first netlist with debug flags, hidden when a netlist has none and closed by
   * onDeletion.
   */
  MatrixFrame matrixFrame = null;
  
  /**
   * Set by fetchQandF for the C and L cases of processIndependents.
   */
  Complex fetchedQ; // imaginary will abort
  Complex fetchedOmega; 

  /**
   * Reads ';'-separated entries: "debug", "DragTune", '$' assignments, then labelled elements.
   * Labels starting with "trans" or "stamp" are tested by prefix and the rest by first letter: S,
   * K, P, v or c, and anything else as an independent element. Both P1 and P2 must appear, then
   * netlist.postProcess may reject the whole netlist.
   */
  public void processNetlist(boolean editing) {
    int start;
    char keyChar;
    String loc = "";
    p1NodeNames = null;
    p2NodeNames = null;
    locTree.clear();
    debugFlags = 0;
    
    while (!atEnd()) {
      start = index;
      if (takeIf("debug")) {
        // The flags come from the real part truncated to int and are also passed to the netlist as
        // a '?' element.
        debugFlags = (int) (sum().real());
        netlist.addElement('?', "debug", A(new Complex(debugFlags,0)));
        takeIf(";");
        continue;
      }
      
      if (takeIf("DragTune")) {
        processDragTuneDirective();
        takeIf(";");
        continue;
      }
      
      // atEnd has already skipped whitespace, so this is the first letter of the label.
      keyChar = expr.charAt(index);
      if (keyChar == '$') {
        asgn();
        if (!wasAssign) syntaxError(start, "expected assignment or netlist entry");   
        mustBe(";","Expected ';' after assignment ");        
        continue;      
      } 
      loc = gatherName();  
      // A repeated label is rejected before dispatch; this check also catches a second P1 or P2.
      if (locTree.get(loc) != null) {
        index = start;
        syntaxError(start, " Previouly Used Identifier:");
      }
      else locTree.put(loc, loc);
      
      if (loc.startsWith("trans")) {
        processTrans(loc, start);
      } else if (keyChar == 'S') {
        processSParams(loc, start);
      } else if (keyChar == 'K'){
        expandCoupling(loc,start);
      } else if (loc.startsWith("stamp")) {
        processStamp(loc, start);
      } else if (keyChar == 'P') {
        expandPort(loc, start);
      } else if (keyChar == 'v' || keyChar == 'c') {
        processControlledSource(loc,start);
      } else {
        processIndependents(loc,start);
      }
      // ';' is required between entries; the last entry may omit it.
      if (!atEnd()) mustBe(";", "Missing ';'");
    }
    if (p1NodeNames == null) syntaxError("Missing P1 declaration");
    if (p2NodeNames == null) syntaxError("Missing P2 declaration");
    // postProcess returns error text or null.
    String errors = netlist.postProcess();
    if (errors != null) {
      syntaxError("At End Of Netlist"+errors);
    }
    if (debugFlags != 0) {
      if (matrixFrame == null) {
        matrixFrame = new MatrixFrame("Matrix Contents", GBL.theFrame);
        matrixFrame.open();
        matrixFrame.setVisible(false);
      }
          
    } else {
      if (matrixFrame != null )  matrixFrame.setVisible(false);
    }
  }

  /**
   * Reads "name row[,]col [= value]" groups until ';'. Names are followed by loc, and values hold
   * each row/col pair followed by one equals value, default zero; only the last "=" is kept.
   * "stamp1 a 1,2 b 3,4 = 5;" gives names [a, b, stamp1] and values [1, 2, 3, 4, 5].
   */
  public void processStamp(String loc, int start) {
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<Complex> values = new ArrayList<Complex>();
    String name;
    Complex rowValue;
    Complex colValue;
    Complex equals = Complex.ZERO;
    do {
      if (atEnd()) {
        syntaxError("Unexpected EOF");
        return;
      }
      name = gatherName();
      rowValue = sum("row value for:"+name);
      takeIf(",");
      colValue = sum("col value for:"+name);
      names.add(name);
      values.add(rowValue);
      values.add(colValue);
      if (takeIf("=")) {
        equals = sum("= value");
      }
    } while (!amLookingAt(";"));
    names.add(loc);
    values.add(equals);
    String[] nameArray = new String[names.size()];
    Complex[] valueArray = new Complex[values.size()];
    for (int i=0;i<names.size();i++) {
      nameArray[i] = names.get(i);
    }
    for (int i=0;i<values.size();i++) {
      valueArray[i] = values.get(i);
    }
    
    netlist.addElement('=', loc, valueArray, nameArray);
    
  }
  
  /**
   * The count is variable: names are taken while the next non-white character is uppercase. "K1 L1
   * L2 0.9" gives [L1, L2] and stops at the factor.
   */
  public void gatherNames() {
    String name;
    ArrayList<String> names = new ArrayList<String>();
    while (!atEnd() && isUpper()) {
      // General goal, split at upper case
      name = gatherName();
      names.add(name);
    }
    nodeNames = new String[names.size()];
    for (int i=0;i<nodeNames.length;i++) nodeNames[i]= names.get(i);
    
  }

  public void expandCoupling(String loc, int start) {
    gatherNames();
    // Only the real part of the coupling factor is kept.
    double k = sum("coupling Factor").real();
    netlist.addElement('K', loc, A(new Complex(k,0)), nodeNames);
  }
  
  public void processSParams(String loc, int start) {
    
    getNodeNames(4);
    skipWhite();
    String fileName = "";
    
    if (amLookingAt("\"")) {
      fileName = getString();
    } else {
      fileName = gatherName();
    }
    System.out.println("fileName:" + fileName);
            
      
  }

  /**
   * Expects the cursor on the opening quote, which the first increment skips, and consumes the
   * closing quote too; a missing close is a syntax error.
   */
  public String getString() {
    index++;
    String rval = "";
    String ch;
    while (!(atEnd()) && !amLookingAt("\"")) {
      ch = exactNextChar();
      rval = rval+ch;
      index++;
    }
    if (!amLookingAt("\"")) syntaxError("Missing '\"'");
    index++;
    return rval;
  }

  /**
   * Reads "transN n1 n2 n3 n4 length [meters] [Zo [vf [loss [lossFreq]]]]", each optional value
   * stopping at ';'. The line is reduced to a shunt and a series admittance for a 'T' element:
   * 1/(Zo·tanh γl) and 1/(Zo·sinh γl), with γ and Zo from elvatro.makeSimple.
   */
  public void processTrans(String loc, int start) {
    
    boolean meters = false;
    Complex Zo = GBL.getOperatingZo();
    double vf = 1;
    double lossPerHundred = 0;
    double lossFreq = 0;
    getNodeNames(4);
    Complex len = sum("length or ';'");
    // A near-zero length is clamped to 1e-6 so tanh and sinh of γl are not zero before inversion.
    if (Math.abs(len.magnitude()) < 1e-6) len = new Complex(1e-6,0);
    meters = takeIf("meters");
    if (!amLookingAt(";",true)) {
      Zo = sum("Zo or ';'");
      if (!amLookingAt(";",true)) {
        vf = sum("vf or ';'").real();
        if (!amLookingAt(";",true)) {
          lossPerHundred = sum("loss/100Units or ';'").real();
          if (!amLookingAt(";",true)) {
            lossFreq = sum("lossFreq").real();
          }
        }
      }
    }
    if (lossFreq == 0) lossFreq = GBL.getOperatingMHz();
    // Loss scales with the square root of frequency: 2 per hundred at 10 MHz, used at 40 MHz,
    // becomes 2·sqrt(4) = 4. A lossFreq of 0 means the operating frequency, giving a factor of 1.
    lossPerHundred *= Math.sqrt(GBL.getOperatingMHz()/lossFreq);
    
    // Meters become feet, and loss per hundred meters becomes loss per hundred feet through the
    // same 0.3048 factor.
    if (meters) {
      len = len.safeDiv(new Complex (.3048));
    } 
    
    if (meters) {
      lossPerHundred = lossPerHundred*.3048;
    }
    lossPerHundred *= vf;
    
    double betaRadiansPerUnit = GBL.getOpOmega() / GBL.ceFPS;
    elvatro.makeSimple(Zo, lossPerHundred / 100.0, betaRadiansPerUnit, vf);
    Complex gamma = elvatro.getGamma();
    Zo = elvatro.getZo();
    Complex gammal = gamma.times(len);
    Complex shuntY = gammal.tanh().times(Zo).inverse();
    Complex seriesY = gammal.sinh().times(Zo).inverse();
    netlist.addElement('T', loc, A(shuntY,seriesY), nodeNames);
    
  }
  
  /**
   * Packs its arguments into an array for Netlist.addElement.
   */
  public Complex[] A(Complex ...args) {
    return args;
    
  }
  
  /**
   * The label prefix picks the source: voltage-controlled kinds read four nodes and
   * current-controlled kinds three, then a gain expression. A label starting with v or c that
   * matches no prefix is an error.
   */
  public void processControlledSource(String loc, int start) {
    Complex gain;
    if (loc.startsWith("vcvs")) {
      getNodeNames(4);
      gain = sum();
      netlist.addElement('E', loc, A(gain), nodeNames);
      return;
    }
    if (loc.startsWith("cccs")) {
      getNodeNames(3);
      gain = sum();
      netlist.addElement('F', loc, A(gain), nodeNames);
      return;
    }
    if (loc.startsWith("vccs")) {
      getNodeNames(4);
      gain = sum();
      netlist.addElement('G', loc, A(gain), nodeNames);
      return;
    }
    if (loc.startsWith("ccvs")) {
      getNodeNames(3);
      gain = sum();
      netlist.addElement('H', loc, A(gain), nodeNames);
      return;
    }
    syntaxError(start,"Unrecognized netlist element");
  }
  
  /**
   * The value comes before the two node names, as in "R1 50 in out"; C and L may add a Q and a
   * frequency. Each element is passed to the netlist as an admittance 'Y', except V and I, which
   * keep their value.
   */
  public void processIndependents(String loc, int start) {
     
    Complex j = new Complex(0.0, 1.0);
    Complex jomega = new Complex(0,GBL.getOpOmega());
    Complex omega = new Complex(GBL.getOpOmega());
    Complex  value = sum();
    getNodeNames(2);
    char keyChar = loc.charAt(0);
    switch (keyChar) {
    
    case 'V':
    case 'I':
      netlist.addElement(keyChar, loc, A(value), nodeNames);
      return;
    case 'C':
      fetchQandF();
      // A zero Q, the default, means no loss term.
      if (fetchedQ.isZero()) {
        // Lossless, don't complain
        value = value.times(jomega);
      } else {
        // Loss as a series resistance 1/(ω0·C·Q) at the Q frequency ω0, scaled by sqrt(ω/ω0); the
        // admittance is 1/(1/(jωC) + res).
        Complex res = value.times(fetchedOmega).inverse().safeDiv(fetchedQ);
        res = res.times(omega.safeDiv(fetchedOmega).sqrt());
        value = value.times(jomega).inverse().plus(res).inverse();
      }
      netlist.addElement('Y', loc, A(value), nodeNames);
      return;
    // Falls through so that X becomes the impedance jX and is inverted with R.
    case 'X':
      value = value.times(j);
    case 'R':
      netlist.addElement('Y', loc, A(value.inverse()), nodeNames);
      return;

    case 'L':
      fetchQandF();
      if (fetchedQ.isZero()) {
        // lossless, don't complain!
        value = value.times(jomega);
      } else {
        // Series resistance ω0·L/Q scaled by sqrt(ω/ω0); with ω0 equal to ω and Q 100 the
        // impedance is ωL·(0.01 + j).
        Complex res = value.times(fetchedOmega).safeDiv(fetchedQ);
        res = res.times(omega.safeDiv(fetchedOmega).sqrt());
        value = value.times(jomega).plus(res);       
      }
      netlist.addElement('Y', loc, A(value.inverse()), nodeNames);
      return;
    // Labels with any other first letter only warn, after their value and nodes were already
    // consumed.
    default:
      GBL.theWarnDialog.addWarn("EXPRESSION:","Internal Command Consistency");
      return;
    }
  }
  
  /**
   * Each optional value stops at ';' or end of text; the defaults stay when it is absent.
   */
  public void fetchQandF() {
    // Q and optional frequency follow
    fetchedQ = Complex.ZERO; // standard value
    fetchedOmega = new Complex(GBL.getOpOmega(),0); 
    if (atEnd() || amLookingAt(";")) return;
    int start = index;
    fetchedQ = sum("LookingFor Q");
    if (fetchedQ.imag() != 0.0 ) {
      syntaxError(start,"Q must be purely real");
    }
    if (atEnd() || amLookingAt(";")) return;
    start = index;
    Complex tmp = sum("Looking for Frequency");
    if (tmp.imag() != 0) {
      syntaxError(start, "Frequency must be purely real");
    }
    if (tmp.real() != 0) {
      // The frequency is given in MHz, and SCMath.omegaMHz is 2π·1e6, which converts MHz to
      // rad/s. A frequency of 0 keeps the operating ω.
      fetchedOmega = tmp.times(new Complex(SCMath.omegaMHz, 0.0));
    }
  }

  /**
   * Set by expandPort and reset at the start of each netlist; appendPortsY and appendPortsSPRM use
   * elements 0 and 1.
   */
  String p1NodeNames[] = null;
  String p2NodeNames[] = null;
  /**
   * Created on first use and cleared before each netlist parse.
   */
  Netlist netlist;
  /**
   * ABCD from the last solve or cache hit, returned by getABCD.
   */
  ABCD abcd;
  
  /**
   * Each port takes two node names, and only the labels P1 and P2 are accepted.
   */
  public void expandPort(String loc, int start) {
    getNodeNames(2);
    if (loc.equals("P1")) {
      if (p1NodeNames != null) syntaxError(start,"Multiple P1s");
      p1NodeNames = nodeNames;
      return;
    } 
    if (loc.equals("P2")) {
      if (p2NodeNames != null) syntaxError(start, "Multiple P2s");
      p2NodeNames = nodeNames;
      return;
    }
    syntaxError(start,"Expected P1 or P2");
 
  }

  
  /**
   * Outside a netlist, statements are separated by ';' and the value of the last asgn is returned,
   * a DragTune statement leaving it unchanged. A ';' must be followed by another statement, so a
   * trailing ';' and a DragTune list as the last statement are errors.
   */
  public Complex consumeAll(boolean editing) {
    sawELVATRO = false;
    dragTuneParameters.clear();
    Complex rval = valueI;
    if (inNetlist) { 
      processNetlist(editing);
    } else {
      do {
        if (takeIf("DragTune")) {
          processDragTuneDirective();
        } else {
          rval = asgn();
        }
      } while (takeIf(";")) ;
    }
    // Any text left unparsed is an error.
    if (!atEnd()) {
      syntaxError("Did not expect:");
    }
    return rval;
  }

  /**
   * Shows the message with the rest of the current line from the cursor, or "<eof>" at end of
   * text.
   */
  public void showHim(String s) {
    if (index < 0) index = 0;
    String restOfLine = expr.substring(index);
    if (restOfLine.length() == 0) {
      restOfLine = "<eof>";
    }
    int i = restOfLine.indexOf("\n");
    if (i < 0) {
      i = restOfLine.length();
    }
    GBL.theWarnDialog.addWarn(whoString+"Expression:", s + "@" +restOfLine.substring(0, 
               i));
  }

  /**
   * A syntax error makes eval return an Integer, which here becomes 1+0j.
   */
  public Complex evalForVal(String who, String e, Complex valueIn,
      Complex lVoltage) {
    Object rslt = eval(who, false, e, valueIn);
    if (rslt instanceof Complex) return (Complex)rslt;
    return new Complex(1,0);
  }
  
  public ABCD getABCD() { return abcd;}
  
  /**
   * A Complex.HUGE admittance joins the internal node "_RminW" to P1's second node; zero-volt
   * sources then span P2's nodes and run from P1's first node to "_RminW".
   */
  public void appendPortsY() {
    netlist.addElement('Y', "_Rmin", A(Complex.HUGE), "_RminW", p1NodeNames[1]);
    netlist.addElement('V', "P2", A(Complex.ZERO), p2NodeNames);
    netlist.addElement('V', "P1", A(Complex.ZERO), p1NodeNames[0], "_RminW");
  }
  
  /**
   * Outside editing, a cache hit skips parsing and solving: it returns ONE and leaves abcd holding
   * the cached result.
   */
  public Object netlist(String who, boolean editing, String e) {
    if (!editing && checkCache(e)) return Complex.ONE;
    return netlistY(who,editing,e);
}
    
  /**
   * Keyed by double[] with a value comparator, since arrays compare by identity otherwise.
   */
  TreeMap<double[],ABCD> abcdMap = new TreeMap<double[],ABCD>(doubleArrayComparator);

  /**
   * Changing the expression text empties the cache.
   */
  String expressionInCache ="";
  
  double[] cacheKey = new double[1];
  
  /**
   * The key is built from the current sweep values of the variables recorded by the most recent
   * parse, which always begin with G.MHz and G.Zo, so a change in operating frequency or Zo gives
   * a new key.
   */
  public boolean checkCache(String expr) {
    if (!GBL.thePreferencesMenu.cacheNBlock()) return false;

    if (!expr.equals(expressionInCache)) {
      abcdMap.clear();
      expressionInCache  = expr;
    }

    cacheKey = new double[accessedVariables.size()];
    for (int i=0;i<accessedVariables.size();i++) {
      cacheKey[i] = accessedVariables.get(i).sParam.getVal();
    }
    abcd = abcdMap.get(cacheKey);
    if (abcd != null) return true;
    return false;
}
  
  /**
   * The order matters: ports are appended only after a clean parse, the matrix is stamped before
   * solving, and the result is cached under the key from checkCache. An Integer from eval is a
   * syntax error position and is returned as is.
   */
  public Object netlistY(String who, boolean editing, String e) {
    clearWarned();
    inNetlist = true;
    if (netlist == null) netlist = new Netlist();
    netlist.clear();
    Object rslt = eval(who, editing, e, Complex.ZERO);
    
    if (rslt instanceof Integer) return rslt;
    appendPortsY();
    inNetlist = false;
    netlist.stampMatrix();
    if (editing && debugFlagP(AFTERSTAMP))  
        netlist.showMatrixIn(matrixFrame);
    try {
      abcd = netlist.solveForABCD();
      if (editing && debugFlagP(AFTERVERIFY)) {
        netlist.solve();
        netlist.showMatrixIn(matrixFrame);
      }
    } catch (NullPointerException ne) {
      // Solver failures return Integer 0, which callers treat like a parse failure; the matrix
      // exception also warns.
      return 0;
    } catch (MatricesException me) {
      if (debugFlagP(AFTERFAILURE)) {
          netlist.showFailedMatrixIn(matrixFrame);
      }
      GBL.theWarnDialog.addWarn(who+": Modified Nodal Analysis",me.getMessage());
      return 0;
    }        
    // Hides the frame only when the flags are exactly AFTERFAILURE and the solve succeeded; the
    // frame exists because nonzero flags created it in processNetlist.
    if (debugFlags == AFTERFAILURE) matrixFrame.setVisible(false);
    if (GBL.thePreferencesMenu.cacheNBlock()) abcdMap.put(cacheKey,abcd);
    return rslt;
  }
  /**
   * Each port is a 2 V source behind an admittance of 1/Zo, running from the port's first node
   * through the internal node "Pn.w" to its second node.
   */
  public void appendPortsSPRM() {
    netlist.addElement('Y', "P1tmp", A(GBL.getOperatingZo().inverse()), 
        p1NodeNames[0], "P1.w");
    netlist.addElement('Y', "P2tmp", A(GBL.getOperatingZo().inverse()), 
        p2NodeNames[0], "P2.w");
    netlist.addElement('V', "P1", A(Complex.TWO), "P1.w", 
        p1NodeNames[1]);
    netlist.addElement('V', "P2", A(Complex.TWO), "P2.w", 
        p2NodeNames[1]);
 }
  
  /**
   * Solves the netlist twice, driving one port with 2 and the other with 0 in the result column.
   * At the driven port the code takes 1 plus Zo times its current as the reflected term and Zo
   * times the idle port's current as the transmitted term. The four S-parameters, with Zo at both
   * ports, are converted to ABCD.
   */
  public Object netlistSPRM(String who, boolean editing, String e) {
    clearWarned();
    inNetlist = true;
    if (netlist == null) netlist = new Netlist();
    netlist.clear();
    Object rslt = eval(who, editing, e, Complex.ZERO);
    
    if (rslt instanceof Integer) return rslt;
    appendPortsSPRM();
   inNetlist = false;
    netlist.stampMatrix();
    if (editing && debugFlagP(AFTERSTAMP)) 
        netlist.showMatrixIn(matrixFrame);
    Complex s11 = Complex.ZERO;
    Complex s21 = Complex.ZERO;
    Complex s12 = Complex.ZERO;
    Complex s22 = Complex.ZERO;
    Complex Zo = GBL.getOperatingZo();
    try {
      if (editing && debugFlagP(AFTERVERIFY)) {
        netlist.solve();
        netlist.showMatrixIn(matrixFrame);
      }
      // drive port 2, port 1 idle
      netlist.setInResultColumn("P1.i",Complex.ZERO);
      netlist.setInResultColumn("P2.i",Complex.TWO);
      netlist.solve();
      if (debugFlagP(AFTERPORT2)) netlist.showMatrixIn(matrixFrame);
      
      Complex v1 = netlist.getInResultColumn("P1.i").times(Zo);
      Complex v2 = Complex.ONE.plus(netlist.getInResultColumn("P2.i").times(Zo));      
      s22 = v2; s12 = v1;
      
      netlist.setInResultColumn("P2.i",Complex.ZERO);
      netlist.setInResultColumn("P1.i",Complex.TWO);
      netlist.solve();
      if (debugFlagP(AFTERPORT1))    
        netlist.showMatrixIn(matrixFrame);
            
       v2 = netlist.getInResultColumn("P2.i").times(Zo);
       v1 = Complex.ONE.plus(netlist.getInResultColumn("P1.i").times(Zo));
       s11 = v1; s21 = v2;
       
       SPRM sprm = new SPRM(s11,s21,s12,s22,GBL.getOperatingZo(), GBL.getOperatingZo());
       abcd = sprm.abcd();
       
    } catch (NetlistException ne) {
      return 0;
    } catch (NullPointerException ne) {
      return 0;
    } catch (MatricesException me) {
      if (debugFlagP(AFTERFAILURE)) {
          netlist.showFailedMatrixIn(matrixFrame);
      }
      GBL.theWarnDialog.addWarn(who+": Modified Nodal Analysis",me.getMessage());
      return 0;
    }        
    if (debugFlags == AFTERFAILURE) matrixFrame.setVisible(false);
    if (GBL.thePreferencesMenu.cacheNBlock()) abcdMap.put(cacheKey, abcd);
    return rslt;
  }
  /**
   * Delegates to the netlist built by the last netlist parse.
   */
  public ABCD computeABCD(String who) {
    return netlist.computeABCD(who);
  }
  

  /**
   * Records G.MHz and G.Zo before parsing so they lead every cache key; these lookups sit outside
   * the try, so a missing G parameter throws SyntaxError to the caller. Returns a Complex on
   * success and the error position as an Integer on a syntax error.
   */
  public Object eval(String who, boolean editing, String e, Complex valueIn) {
    
    if (Double.isNaN(valueIn.real())) { // I has bad value
      GBL.theWarnDialog.addWarn(who+": bad value for I", valueIn+"");
    }
    
    if (editing) clearWarned();
    accessedVariables.clear();
    accessVariable("G", "MHz", findSweepParam(0, "G", "Mhz"));
    accessVariable("G", "Zo", findSweepParam(0, "G", "Zo"));

    whoString=who+": ";
    Complex rval = valueIn;
    valueI = valueIn;
    thisComponentName = who;
    expr = e;
    index = 0;

    try {
      rval = consumeAll(editing).plus(valueI.times(new Complex (1e-25)));
    } catch (SyntaxError pe) {
      // Steps back off the end and over trailing whitespace so the report starts at the last real
      // character.
      if (index == expr.length()) index--;
      while (isWhiteP() && index > 0) {
        index--;
      }
      showHim(pe.getMessage());
      return index;
    } catch (ArithmeticException ae) {
      // An arithmetic failure is only reported; evaluation goes on with rval still equal to
      // valueIn.
      showHim(ae.getMessage());
    }

    // 1e99 is the sentinel from xMtch and is reported like infinity.
    if (Double.isNaN(rval.real()) ||
        Double.isInfinite(rval.real()) ||
        Double.isNaN(rval.imag()) || 
        Double.isInfinite(rval.imag()) ||
        rval.real() == 1.0e99 || 
        rval.imag() == 1.0e99) {
      GBL.theWarnDialog.addWarn( whoString +"Result is Infinity or NaN","");
    }
    return rval;
  }

  public void computeABC(String who, String e) {
    Complex zi = new Complex(50, 0);
    Complex z1 = evalForVal(who, e, new Complex(1.0e10, 0), new Complex(1, 0));
    Complex z2 = evalForVal(who, e, new Complex(0, 0), new Complex(1, 0));
    Complex z3 = evalForVal(who, e, zi, new Complex(1, 0));
    Complex[] ABC = SCMath.computeTBoxABC(z1, z2, z3, zi);
    zA = ABC[0];
    zB = ABC[1];
    zC = ABC[2];
  }

  public Complex zA, zB, zC;

  public void clearWarned() {
    GBL.theWarnDialog.clear();
  if (matrixFrame != null) matrixFrame.setVisible(false);
  }


  /**
   * Gives each local name a zero slot, 61 in all.
   */
  public Expression() {
    localValues = new Complex[localNames.length()];
    for (int i=0;i<localNames.length();i++) {
      localValues[i] = new Complex(0,0);
    }
  }

  public void onDeletion() {
    if (matrixFrame != null) 
      matrixFrame.close(); 
  }
  
  
  
  /**
   * value is a snapshot taken when the pair is first accessed, while toString reads the live sweep
   * value, which may have changed since.
   */
  class AccessedVariable {
    String cName;
    String pName;
    SCSweepParam sParam;
    
    Complex value;
    public AccessedVariable(String cn, String pn, SCSweepParam sp) {
      cName = cn; pName = pn;
      sParam = sp;
      if (sp != null)   value = new Complex(sp.getVal());      
    }
    public String toString() { 
      return cName + "." + pName + ":" + sParam.getVal();
      
    }

  }
  ArrayList<AccessedVariable> accessedVariables = new ArrayList<AccessedVariable>();
  
  public void printAccessedVariables() {
    System.out.println("accessedVariables");
    for (AccessedVariable v:accessedVariables) {
      System.out.println("\t"+v);
    }
  }
  static int hitCount = 0;

  /**
   * Lexicographic order on values; when one array is a prefix of the other the shorter sorts
   * first, so [1,2] < [1,2,0]. A NaN fails both tests, so that position compares as equal.
   */
  public static Comparator<double[]> doubleArrayComparator = new Comparator<double[]>() {

    public int compare(double[] o1, double[] o2) {
      int common = Math.min(o1.length, o2.length);
      for (int i = 0; i < common; i++) {
        if (o1[i] < o2[i]) return -1;
        if (o1[i] > o2[i]) return 1;
      }
      if (o1.length < o2.length)   return -1;
      if (o1.length > o2.length)   return 1;
      return 0;
    }
  };


}
