package compiler;

import java.util.ArrayList;

public class CodeGenerator {

	StackAndScope stackAndScope;

	/**
	 * invoke picks a built-in's operation as Op.values()[memOffset], so that index depends on the
	 * order in which these constants are declared.
	 */
	public static enum Op {  // POSSIBLE OPERATIONS THAT CAN BE COMPILED
		BAD,
		NOP,
		ASSIGN_IDENT,		ASSIGN_ELEMENT,
		IFELSE,
		QCOLON,
		ADD,	SUB,
		MULT,	MOD,	INTDIV, DBLDIV, CMPLXDIV,
		LOGICALAND, LOGICALOR,
		BITWISEOR, BITWISEAND, BITWISEXOR, 
		LT, LE, EQ, NE, GE, GT, 
		CtoD, CtoF, CtoI, CtoS,
		DtoF, DtoI, DtoS, DtoC,
		FtoI, FtoS, FtoD, FtoC,
		ItoS, ItoF, ItoD, ItoC,
		NtoS,
		StoI, StoF, StoD, StoC,
		NOT, COMP, NEG,
		CALL, RETURN, CODE, 
		VALUEOF, ALLOCARRAY, INITFUNCTION, INITARRAY, 
		ADDRESSOF, ADDRESSOFVALUE, INDEX,
		CONCAT,
		QUOTE,
		EVAL,
		NUMBER, STRING, ERROR,
		PRINT, 
		SIN, COS, TAN, 
		ASIN, ACOS, ATAN2,
		SQRT, LN, EXP, 
		REAL, IMAG, CONJ, 
		SINH, COSH, TANH,
		FRAME, GLOBAL,
		FOR, WHILE, BREAK, CONTINUE
	}  
	  
	public CodeGenerator(StackAndScope stackAndScope) {
		this.stackAndScope = stackAndScope;
	}

	/**
	 * Each signature string puts the return type before '<' and the parameter type inside;
	 * returnTypeOf later reads the part before '<'.
	 */
	public void insertBuiltIns(StackAndScope stackAndScope) {
		stackAndScope.builtIn(Op.PRINT, "v<.>");
		stackAndScope.builtIn(Op.SIN, "c<c>");
		stackAndScope.builtIn(Op.COS, "c<c>");
		stackAndScope.builtIn(Op.TAN, "c<c>");
		stackAndScope.builtIn(Op.SQRT, "c<c>");
		stackAndScope.builtIn(Op.LN, "c<c>");
		stackAndScope.builtIn(Op.EXP, "c<c>");
		stackAndScope.builtIn(Op.REAL, "c<c>");
		stackAndScope.builtIn(Op.IMAG, "c<c>");
		stackAndScope.builtIn(Op.CONJ, "c<c>");
		stackAndScope.builtIn(Op.SINH, "c<c>");
		stackAndScope.builtIn(Op.COSH, "c<c>");
		stackAndScope.builtIn(Op.TANH, "c<c>");
	}

	public boolean isNumeric(I id) {
		// The whole type string must occur in "cdfin", so an array type such as "i1" or the string
		// type "s" is not numeric.
		if ("cdfin".indexOf(id.type) >= 0) {
			return true;
		}
		return false;
	}
	public boolean isFunction(String type) {
		// Any '<' marks a function type; returnTypeOf takes the prefix before it as the return
		// type.
		if (type.indexOf('<') >= 0) {
			return true;
		}
		return false;
	}

	public boolean isArray(String type) {
		// Array types carry their dimension digit 1–9 in the second position, so "d2" is an array
		// while "d" and "d<d>" are not.
		if (type.length() < 2) {
			return false;
		}
		char ch = type.charAt(1);
		if ("123456789".indexOf(ch) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same rule as isArray, except that a null type yields false instead of throwing.
	 */
	public boolean canBeIndexed(String type) {
		if (type == null) {
			return false;
		}
		if (type.length() < 2) {
			return false;
		}
		if ("123456789".indexOf(type.charAt(1)) >= 0) {
			return true;
		}
		return false;		
	}

	/**
	 * True only for types starting with 'i' or 'n' that are either that single letter or a
	 * function type built on it: "i" and "n<c>" pass, while "i1" and "d" do not.
	 */
	public boolean isIndexive(String type) {
		if (type == null) {
			return false;
		}
		if ("in".indexOf(type.charAt(0)) < 0) {
			return false;
		}
		if (type.length() < 2) {
			return true;
		}
		if (type.charAt(1) == '<') {
			return true;
		}
		return false;
	}

	public String returnTypeOf(String type) {
		// Expects a function type; without '<', indexOf gives -1 and substring throws.
		int i = type.indexOf('<');
		return type.substring(0, i);
	}

	// rows: 1+position of the expression's type in "cdfins", columns: 1+position of the target type
	Op[][] alignOps = {
			{ Op.BAD,  Op.BAD, Op.BAD,   Op.BAD,  Op.BAD,  Op.BAD, Op.BAD  },
			{ Op.BAD, Op.NOP, Op.CtoD, Op.CtoF, Op.CtoI, Op.BAD,  Op.CtoS },
			{ Op.BAD, Op.DtoC, Op.NOP, Op.DtoF,  Op.DtoI, Op.BAD,  Op.DtoS },
			{ Op.BAD, Op.FtoC, Op.FtoD, Op.NOP, Op.FtoI,  Op.BAD,  Op.FtoS },
			{ Op.BAD, Op.ItoC, Op.ItoD, Op.ItoF, Op.NOP, Op.BAD,  Op.ItoS },
			{ Op.BAD, Op.NOP, Op.NOP, Op.NOP, Op.NOP, Op.NOP, Op.NtoS },
			{ Op.BAD, Op.StoC, Op.StoD, Op.StoF, Op.StoI,  Op.BAD, Op.NOP },
	};

	public I alignType(String type, I expr) {
		
		if (type.equals(".")) {
			error("alignType to '.'");
		}

		String order = "cdfins";
		// Adding 1 to both indices sends a type missing from "cdfins" (index -1) to row or column
		// 0, which is all BAD. For example, aligning an "i" expression to "c" reads row 4, column
		// 1 and gives ItoC.
		int orderT = order.indexOf(type);
		int orderE = order.indexOf(expr.type);

		Op op = alignOps[orderE + 1][orderT + 1];
		if (op == Op.BAD) {
			error("can't align types:"+type+" and "+expr.type);
			return null;   // to suppress compiler warning that would otherwise be raised!
		}

		// NOP means the types already match or the source is "n", so the expression is returned as
		// is instead of being wrapped.
		if (op == Op.NOP) {
			return expr;
		}

		return new I(type, op, expr);

	}
	
	public I cast(String type, I rval) {
		// Uses the same table as implicit alignment without the promotionOK check, so a cast can
		// narrow, e.g. "d" to "i" via DtoI, where assign would reject it.
		I ins = alignType(type, rval);
		if (ins == null) {
			error("Illegal Cast");			
		}
		
		return ins;
		
	}

	public I uninitialized(Identifier ident) {
		
		// A function with no body is bound to an ERROR node whose message carries its name.
		if (isFunction(ident.type)) {
			I err = new I(ident.type, Op.ERROR, "call to unitialized function:"+ident.name); 
			return cons(ident.type, Op.ASSIGN_IDENT, ident, err);
		}
		
		Object iVal;
		// The element default is an empty string for types beginning with 's', and the number 0+0j
		// otherwise.
		if (ident.type.charAt(0) == 's') {
			iVal = cons(ident.type,Op.STRING,"");
		} else {
			iVal = cons(ident.type,Op.NUMBER,0.0,0.0);
		}
		if (isArray(ident.type)) {
			M ary = new M(1);
			ary.base[0] = iVal;
			// The digit's index in "123456789" is one less than the dimension, and ary already
			// holds one level. So "i1" ends with one level of one-element M, and "i2" is wrapped
			// once more to give two.
			for (int dim = "123456789".indexOf(ident.type.charAt(1)); dim > 0; dim--) {
				M tmp = new M(1);
				tmp.base[0] = ary;
				ary = tmp;
			}
			return cons(ident.type, Op.ASSIGN_IDENT, ident, ary);
			
		} else {
			return cons(ident.type, Op.ASSIGN_IDENT, ident, iVal);
		}
		
		
	}
	public I alignType(I expr, I other) {
		// Converts expr to whichever of the two types comes first in "cdfin"; if expr already has
		// that type, the NOP entry returns it untouched.
		String tt = pickPromotionTarget(expr.type, other.type);
		return alignType(tt, expr);
	}

	public String pickPromotionTarget(String typeA, String typeB) {
		// The smaller index wins: "i" (index 4) with "d" (index 1) gives "d".
		String order = "cdfin";
		int orderB = order.indexOf(typeB);
		int orderA = order.indexOf(typeA);
		int rslt = Math.min(orderB, orderA);
		return "cdfin".substring(rslt, rslt + 1);
	}
	/**
	 * Allows only widening. It returns true when the types are identical, when the target is "."
	 * (any type), or when the target sits at or before the source in "cdfin". So "d" from "i" is
	 * allowed, "i" from "d" is not, and any type outside "cdfin" fails.
	 */
	public boolean promotionOK(String targetType, String fromType) {
		if (targetType.equals(fromType)) {
			return true;
		}
		if (targetType.equals(".")) {
			return true;
		}
		String order = "cdfin";
		int orderTo	= order.indexOf(targetType);
		int orderA = order.indexOf(fromType);
		if (orderTo < 0) {
			return false;
		}
		if (orderA < 0 ) {
			return false;
		}
		if (orderTo <= orderA) {
			return true;
		}
		return false;
	}

	/**
	 * Every type failure ends here; because this throws, any return placed after an error(...)
	 * call is never reached.
	 */
	public void error(String msg) {
		throw new SyntaxError(msg);
	}

	/**
	 * Case-insensitive comparison in which a null on either side gives false, so neq(null, x) is
	 * true.
	 */
	boolean eq(String a, String b) {
		if (a == null) {
			return false;
		}
		if (b == null) {
			return false;
		}
		return a.equalsIgnoreCase(b);
	}
	boolean neq(String a, String b) {
		return !eq(a,b);
	}

	/**
	 * Lowers the dimension digit by one and drops it when it reaches one: "s2" becomes "s1" and
	 * "s1" becomes "s", with anything after the digit kept. Non-array types throw through error.
	 */
	public String takeOneDimension(String type) {
		if (isArray(type)) {
			String t = type.substring(0,1);
			int index = "123456789".indexOf(type.charAt(1));
			if (index > 0) {
				t += index;
			}
			return t+type.substring(2);
		} else {
			error("Can't take a dimension of :"+type);
			return null;
		}
	}


	/**
	 * Every builder goes through here, and args become the node's operands in order.
	 */
	public I cons(String type, Op op, Object... args) {
		return new I(type, op, args);
	}


	public I assign(Identifier ident, I rval) {
		// A mismatched type must first pass the widening check; only then is a conversion node
		// inserted. Equal types skip conversion entirely.
		if (!ident.type.equals(rval.type)) {
			if (!promotionOK(ident.type, rval.type)) {
				error("Loss of precision on assign");
			}
			rval = alignType(ident.type, rval);
			if (rval == null) {
				error("Can't assign dissimilar things");
			}
		}
		return cons(ident.type, Op.ASSIGN_IDENT, ident, rval);
	}

	public I print(I val) {
		return cons("v", Op.PRINT, val);
	}
	/**
	 * There are four cases. With no declared type and no value, the result is a "v" RETURN holding
	 * a 0 constant. With no declared type, the value's own type is used. A declared type with no
	 * value fails. Otherwise the value is widened to the declared type, so an "i" value in a "d"
	 * function gets ItoD.
	 */
	public I rtrn(String type, I val) {
		
		I forReturn = val;
		if (val == null) {
			forReturn = constant(0.0,0.0);
		}
		
		if (type==null && val==null) {
			return cons("v", Op.RETURN, forReturn);	
		}
		if (type == null) {
			// type of the return value determines the type of the function
			return cons(val.type, Op.RETURN, forReturn);
		}
		// must cast the return value to match the function
		if (val == null) {
			error("expected return value");
		}
		if (!promotionOK(type, val.type)) {
			error("Loss of precision on return value");
		}
		if (type.equals(forReturn.type)){
			return cons(type, Op.RETURN, forReturn);	
		}
		return cons(type, Op.RETURN, alignType(type, forReturn));

		
	}

	/**
	 * Uses the same widening rule as identifier assignment, but the target is an expression node
	 * and the op is ASSIGN_ELEMENT.
	 */
	public I assign(I lval, I rval) {
		
		
		if (!lval.type.equals(rval.type)) {
			if (!promotionOK(lval.type, rval.type)) {
				error("Loss of precision on assign");
			}
			rval = alignType(lval.type, rval);
		}
		
		return cons(lval.type, Op.ASSIGN_ELEMENT, lval, rval);	
	}



	
	public Object[] vectorize(ArrayList<I> args) {
		// The result is typed Object[], so passing it to the varargs of cons makes each statement
		// a separate operand rather than one array operand.
		Object[] rval = new I[args.size()];
		for (int i = 0; i < rval.length; i++) {
			rval[i] = args.get(i);
		}
		return rval;
	}
	
	public I execute(ArrayList<I> code) {
		
		// A single statement is returned as is, so a one-element list gets no CODE wrapper.
		if (code.size() == 1) {
			return code.get(0);
		}
		
		return cons("v", Op.CODE, vectorize(code));
	}

	public I initialize(I ident, ArrayList<I> iVals) {
		return null;
	}

	public I ifStatement(I cond, I trueVal, I falseVal) {
		// The node's type is left null, and the two branches are not aligned to each other.
		return cons(null, Op.IFELSE, cond, trueVal, falseVal);
	}

	public I binaryArithmetic(Op op, I left, I right) {
		
		if (!isNumeric(left)) {
			error("Value must be Numeric");
		}
		if (!isNumeric(right)) {
			error("Value must be Numeric");
		}
		// First converts left to the wider type, then aligns right to left's new type. With "i" +
		// "d", left becomes ItoD and right stays "d".
		left = alignType(left, right);
		right = alignType(right, left);
		
		return cons(left.type, op, left, right);
	}

	public I div(I left, I right) {
		if (!this.isNumeric(left)) {
			error("Value must be numeric");
		}
		if (!this.isNumeric(right)) {
			error("Value must be numeric");
		}
		// The division opcode follows the promoted type: "i" gives INTDIV, "d" gives DBLDIV and
		// "c" gives CMPLXDIV, while "f" and "n" reach the error.
		String tt = pickPromotionTarget(left.type, right.type);

		left = alignType(tt, left);
		right = alignType(tt, right);

		if ("i".equals(tt)) {
			return cons("i", Op.INTDIV, left, right);
		}
		if ("d".equals(tt))  {
			return cons("d", Op.DBLDIV, left, right);
		}
		// floats do not have quotient single instruciont
		if ("c".equals(tt)) {
			return cons("c", Op.CMPLXDIV, left, right);
		}
		error("DIVISION TYPE ERROR:"+tt);
		return null;   // just to satisfy java compiler
	}



	public I qColon(I cond, I trueVal, I falseVal) {
		// Both branches are brought to the wider type so the QCOLON result has a single type; cond
		// is not type-checked.
		if (!trueVal.type.equals(falseVal.type)) {
			trueVal = alignType(trueVal, falseVal);
			falseVal = alignType(falseVal, trueVal);
		}
		return cons(trueVal.type, Op.QCOLON, cond, trueVal, falseVal);
	}


	public I stringConcat(I a, I b) {
		return cons("s", Op.CONCAT, a, b);
	}


	public I unaryArithmetic(Op op, I operand) {
		return cons(operand.type, op, operand);
	}


	public I constant(String s) {
		return cons("s", Op.STRING, s);

	}


	public I addressOf(Identifier ident) {
		return cons(ident.type, Op.ADDRESSOF, ident);
	}


	public I constant(double real, double imag) {
	
		String type;
		// Picks the narrowest type that holds the value: 3.0 gives "i", 3.5 gives "d", and any
		// nonzero imaginary part gives "c".
		if (imag != 0.0) {
			type="c";
		} else {
			if (real == (int)real) {
				type="i";
			} else {
				type="d";
			}
		}
		return cons(type, Op.NUMBER, real, imag);
	}


	public I invoke(I expr, ArrayList<I> args) {
		// Only a direct identifier reference (ADDRESSOF) can be called, and execute packs all
		// arguments into one operand.
		if (expr.op != Op.ADDRESSOF) {
			error("Illegal functional all");			
		}
		Identifier ident = (Identifier) expr.args[0];
		I theArgs = this.execute(args);

		// A built-in's operation is Op.values()[memOffset], wrapped in ADDRESSOFVALUE. A user
		// function instead becomes a CALL carrying its scope and offset.
		if (ident.scope == StackAndScope.Scope.BUILTIN) {
			String type = returnTypeOf(expr.type);
			Op op = Op.values()[ident.memOffset];
			return cons(type, Op.ADDRESSOFVALUE, 
				cons(type, op, theArgs)
			);
		} else {
			return cons(returnTypeOf(expr.type), Op.CALL, ident.scope, ident.memOffset, theArgs);			
		}

	}


	public I index(I expr, I arg) {	
		// The result has one fewer dimension, so indexing a "d2" value yields "d1".
		String t = takeOneDimension(expr.type);
		return cons(t, Op.INDEX, expr, arg);
	}


	/**
	 * Consumes dimensions from the front, removing entries from the caller's list. "i2" with [a,
	 * b] yields ALLOCARRAY(a, ALLOCARRAY(b, NUMBER 0,0)), with the outer node typed "i2", the
	 * inner one "i1" and the element "i".
	 */
	public I allocArray(String type, ArrayList<I> dimensions) {
		if (dimensions.size() == 0) {
			if (type.equals("s")) {
				return cons("s", Op.STRING, "");
			} else {
				return cons(type, Op.NUMBER, 0.0, 0.0);
			}
		}
		I dim = dimensions.get(0);
		dimensions.remove(0);
		String elType = takeOneDimension(type);
		return cons(type, Op.ALLOCARRAY, dim, allocArray(elType, dimensions));
	}


	public I initArray(String type, ArrayList<I> vals) {
		return cons(type, Op.INITARRAY, vectorize(vals));
	}


	public I eval(I expr) {
		return cons(expr.type, Op.EVAL, expr);	
	}


	public I frame(int num) {
		// A count of zero is raised to one so the frame array is never empty.
		if (num==0) {
			num=1; // make sure there's at least 1!
		}
		Object[] val = new Object[num];
		return cons("v", Op.FRAME, val, null);
	}

	public I global(StackAndScope sAndS) {
		// Each global slot starts as the number 0+0j (an N), and the scope object is carried as
		// the second operand.
		int num = sAndS.getScopeSize(StackAndScope.Scope.GLOBAL);
		if (num==0) {
			num=1; // make sure there's at least 1!
		}
		Object[] val = new Object[num];
		
		for (int i = 0; i < val.length; i++) {			
			val[i] = new N(0.0, 0.0);
		}
		return cons("v", Op.GLOBAL, val, sAndS);
	}
	
	public I quote(I obj) {
		return cons(obj.type, Op.QUOTE, obj);
	}
	public I NOP() {
		return cons("v", Op.NOP);
	}
	public I forStatement(I init, I bool, I cont, I body) {
		return cons("v", Op.FOR, init, bool, cont, body);
	}
	
	/**
	 * Comparisons are always typed "i", and their operands are not aligned.
	 */
	public I compare(Op op, I left, I right) {
		return cons("i",  op, left, right);
	}
}
