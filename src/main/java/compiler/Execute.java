package compiler;

import jalnobex.Complex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Execute {
    /**
     * One frame array per scope ordinal. ASSIGN_IDENT, ADDRESSOF and CALL index it with an
     * Identifier's scope and memOffset, or with a Scope constant.
     */
    Object env [][] = new Object [4][] ;
    StackAndScope stackAndScope = null ;

    /**
     * Shared results for every comparison and NOT, so each true or false result is one of these
     * two instances.
     */
    N trueN = new N(true) ;
    N falseN = new N(false) ;

    /**
     * Groups are the sign, an optional leading j, and the run of digits and dots. For example
     * "-j2.5" gives "-", "j" and "2.5".
     */
    static final Pattern numberPattern = Pattern.compile("([+-]?)(j?)([0-9\\.]+)");
    static final Pattern exponentPattern = Pattern.compile("([Ee][\\+-]?[0-9]+)");
    static final Pattern unitsPattern = Pattern.compile("([fpnumkKMGTP]+)");
    static final Pattern jPattern = Pattern.compile("j");
    static final Pattern parenPattern = Pattern.compile("\\((.*)\\)");

    static String suffixes = "fpnumkKMGTP";
    /**
     * Each entry is the multiplier for the suffix character at the same index in suffixes, so "m"
     * at index 4 gives 1e-3. Both "k" and "K" give 1e3.
     */
    static double[] powers = {1e-15, 1e-12, 1e-09, 1e-06, 1e-3, 1e3, 1e3, 1e6, 1e9, 1e12, 1e15};

    /**
     * Running the program is part of construction: the whole tree is executed before the
     * constructor returns.
     */
    public Execute (I code) {
        exec(code);
    }

    /**
     * A number is false only when both its real and imaginary parts are zero, so 0+1i counts as
     * true.
     */
    public boolean notZero (N what) {
        if (what.u == 0 && what.v == 0)
            return false ;
        return true ;
    }


    /**
     * Evaluates both operands in order and returns a negative, zero or positive result. The same
     * reference, including two nulls, is equal, and null sorts below anything. Values of different
     * classes are compared by their string forms. Two Strings compare lexically. Otherwise both
     * are cast to N and ordered by real part first, then imaginary part.
     */
    public int compare (I what) {
        Object o1 = exec (what.args[0]) ;
        Object o2 = exec (what.args[1]) ;

        if (o1 == o2)
            return 0;
        if (o1 == null)
            return -1;
        if (o2 == null)
            return 1;


        if (o1.getClass() != o2.getClass()) {
            String s1 = "" + o1 ;
            String s2 = "" + o2 ;
            return s1.compareTo(s2);
        }
        if (o1 instanceof String) {
            String s1 = (String)o1 ;
            String s2 = (String)o2 ;
            return s1.compareTo(s2);
        } else {
            N n1 = (N) o1;
            N n2 = (N) o2;

            if (n1.u < n2.u)
                return -1;
            if (n1.u > n2.u)
                return 1;
            if (n1.v < n2.v)
                return -1;
            if (n1.v > n2.v)
                return 1;
            return 0;
        }
    }

    /**
     * Evaluates one node. Every case either returns or throws, except ItoC, which breaks out to
     * the code after the switch.
     */
    public Object exec (Object expr) {
        I what = (I)expr ;
        switch (what.op) {
            case BAD:
                throw new RuntimeError("Execute: BAD");
            case NOP:
                return null ;
            case ASSIGN_IDENT: {
                Object tmp = exec(what.args[1]);
                Identifier ident = (Identifier)what.args[0];
                env[ident.scope.ordinal()][ident.memOffset] = tmp;
                return null;
            }
            case ASSIGN_ELEMENT: {
                // The target is evaluated before the value, so side effects in the address
                // expression happen first.
                M mem = (M) exec(what.args[0]);
                Object obj = exec(what.args[1]);
                mem.base[mem.offset] = obj;
                return null;
            }
            case IFELSE: {
                N n1 = (N) exec(what.args[0]);
                if (notZero(n1)) {
                    return exec(what.args[1]);
                }

                // args[2] is null when there is no else branch.
                if (what.args[2] != null) {
                    return exec(what.args[2]);
                }
                // A false condition with no else branch does nothing.
                return null;
            }
            // Unlike IFELSE, both branches are always present, and the chosen one's value is
            // returned.
            case QCOLON: {
                N n1 = (N) exec(what.args[0]);
                if (notZero(n1)) {
                    return exec(what.args[1]);
                }
                return exec(what.args[2]);
            }

            case ADD: {
                N n1 = (N) exec(what.args[0]);
                N n2 = (N) exec(what.args[1]);
                // Adds real and imaginary parts separately.
                return new N(n1.u + n2.u, n1.v + n2.v);
            }

            case SUB: {
                N n1 = (N) exec(what.args[0]);
                N n2 = (N) exec(what.args[1]);
                return new N(n1.u - n2.u, n1.v - n2.v);
            }

            case MULT: {
                N n1 = (N) exec(what.args[0]);
                N n2 = (N) exec(what.args[1]);
                // Complex product (a+bi)(c+di) = (ac−bd)+(ad+bc)i. For example, (1+2i)(3+4i) gives
                // 3−8 = −5 real and 4+6 = 10 imaginary.
                return new N(n1.u * n2.u - n1.v * n2.v, n1.u * n2.v + n1.v * n2.u);
            }

            case MOD: {
                N n1 = (N) exec(what.args[0]);
                N n2 = (N) exec(what.args[1]);
                // Uses only the real parts, and the imaginary part of the result is zero.
                return new N(n1.u % n2.u, 0);
            }
            case INTDIV: {
                N n1 = (N) exec(what.args[0]);
                N n2 = (N) exec(what.args[1]);
                // Both real parts are truncated to long before dividing, so 7.9 and −2.0 give 7 /
                // −2 = −3. A divisor that truncates to zero makes the long division throw
                // ArithmeticException.
                return new N((long) n1.u / (long) n2.u, 0);
            }

            case DBLDIV: {
                N n1 = (N) exec(what.args[0]);
                N n2 = (N) exec(what.args[1]);
                return new N(n1.u / n2.u, 0);
            }

            case CMPLXDIV: {
                N n1 = (N) exec(what.args[0]);
                N n2 = (N) exec(what.args[1]);
                Complex v = new Complex(n1.u, n1.v).safeDiv(new Complex(n2.u, n2.v));
                return new N(v.real(), v.imag());
            }

            // Short-circuits: when the left operand is false, the right is never evaluated. The
            // result is an operand itself, not trueN or falseN.
            case LOGICALAND: {
                N n1 = (N) exec(what.args[0]);
                if (!notZero(n1))
                    return n1;
                N n2 = (N) exec(what.args[1]);
                return n2;
            }

            case LOGICALOR: {
                N n1 = (N) exec(what.args[0]);
                // When the left operand is true it is returned as is, and the right side is
                // skipped.
                if (notZero(n1))
                    return n1;
                N n2 = (N) exec(what.args[1]);
                return n2;
            }

            case BITWISEOR: {
                N n1 = (N) exec(what.args[0]);
                // Bitwise operators work on the real part truncated to long, and the imaginary
                // part is ignored.
                long left = (long) n1.u;
                N n2 = (N) exec(what.args[1]);
                long right = (long) n2.u;
                return new N(left | right);
            }

            case BITWISEAND: {
                N n1 = (N) exec(what.args[0]);
                long left = (long) n1.u;
                // A zero left operand skips evaluating the right one, so its side effects do not
                // happen.
                if (left == 0)
                    return new N(left);
                N n2 = (N) exec(what.args[1]);
                long right = (long) n2.u;
                return new N(left & right);
            }

            case BITWISEXOR: {
                N n1 = (N) exec(what.args[0]);
                long left = (long) n1.u;
                N n2 = (N) exec(what.args[1]);
                long right = (long) n2.u;
                return new N(left ^ right);
            }


            case LT: {
                // Each relational op maps compare's sign to the shared trueN or falseN.
                return (compare(what) < 0) ? trueN : falseN;
            }
            case LE: {
                return (compare(what) <= 0) ? trueN : falseN;
            }
            case EQ: {
                return (compare(what) == 0) ? trueN : falseN;
            }
            case NE: {
                return (compare(what) != 0) ? trueN : falseN;
            }
            case GE: {
                return (compare(what) >= 0) ? trueN : falseN;
            }
            case GT: {
                return (compare(what) > 0) ? trueN : falseN;
            }
            case CtoD: {
                N n1 = (N) exec(what.args[0]);
                return new N(n1.u, 0);
            }
            case CtoF: {
                N n1 = (N) exec(what.args[0]);
                return new N(n1.u, 0);
            }
            case CtoI: {
                N n1 = (N) exec(what.args[0]);
                // Narrows to int, while DtoI and FtoI narrow to long. A real part of 3.9 becomes 3
                // in each case.
                return new N((int) n1.u, 0);
            }
            case CtoS: {
                N n1 = (N) exec(what.args[0]);
                // String conversion of the whole N, both parts, through its toString.
                return "" + n1;
            }
            case DtoF: {
                N n1 = (N) exec(what.args[0]);
                return new N(n1.u, 0);
            }
            case DtoI: {
                N n1 = (N) exec(what.args[0]);
                return new N((long) n1.u, 0);
            }
            case DtoS: {
                N n1 = (N) exec(what.args[0]);
                // Only the real part is turned into text, in double form, such as "2.0".
                return "" + n1.u;
            }
            case DtoC: {
                N n1 = (N) exec(what.args[0]);
                return new N(n1.u, 0);
            }
            case FtoI: {
                N n1 = (N) exec(what.args[0]);
                return new N((long) n1.u, 0);
            }
            case FtoD: {
                N n1 = (N) exec(what.args[0]);
                return new N(n1.u, 0);
            }
            case FtoC: {
                N n1 = (N) exec(what.args[0]);
                return new N(n1.u, 0);
            }
            case ItoS: {
                N n1 = (N) exec(what.args[0]);
                // The int cast drops the fraction before conversion, so 3.0 prints as "3".
                return "" + (int) n1.u;
            }
            case ItoF: {
                N n1 = (N) exec(what.args[0]);
                return new N(n1.u, 0);
            }
            case ItoD: {
                N n1 = (N) exec(what.args[0]);
                return new N(n1.u, 0);
            }
            case ItoC: {
                // handled after the switch: the real value with the imaginary part cleared
                break;
            }
            case NtoS: {
                N n1 = (N) exec(what.args[0]);
                return "" + n1;
            }
            case StoI: {
                String s1 = (String) exec(what.args[0]);
                Integer i = Integer.parseInt(s1);
                if (i == null)
                    return new N(0, 0);
                return new N(i.intValue(), 0);
            }
            case StoF: {
                String s1 = (String) exec(what.args[0]);
                Double d = Double.parseDouble(s1);
                if (d == null)
                    return new N(0, 0);
                return new N(d.doubleValue(), 0);
            }
            case StoC: {
                String s1 = (String) exec(what.args[0]);
                return doStoC(s1);
            }
            case NOT: {
                N n1 = (N) exec(what.args[0]);
                // Returns falseN for any nonzero value, real or imaginary, and trueN only for
                // 0+0i.
                return notZero(n1) ? falseN : trueN;
            }
            case COMP: {
                N n1 = (N) exec(what.args[0]);
                // Complement of the real part as a long. For example, 5 gives −6.
                return new N(~(long) n1.u, 0);
            }
            case NEG: {
                N n1 = (N) exec(what.args[0]);
                return new N(-n1.u, -n1.v);
            }

                /*
                 * Calls the procedure stored at (scope, offset): the actual parameters are
                 * evaluated into a fresh local frame, the procedure's global frame is installed,
                 * and the caller's frames are restored afterwards.
                 */
            case CALL: {
                Object obj = null ;
                // The caller's frames are saved so they can be put back after the body runs or a
                // LongJump is caught.
                Object [] oldGlobal = env [StackAndScope.Scope.GLOBAL.ordinal()];
                Object [] oldLocal = env [StackAndScope.Scope.LOCAL.ordinal()];
                try {
                    StackAndScope.Scope scp = (StackAndScope.Scope)what.args[0];
                    Integer offset = (Integer)what.args[1];
                    I code = (I)env[scp.ordinal()][offset];
                    I frame = (I)code.args[0];

                    // A fresh local array per call, so recursive calls do not share locals.
                    Object [] newLocal = new Object [((Object [])frame.args[0]).length];
                    I args = (I)what.args[2];
                    // With several actual parameters, the node is a CODE whose elements are
                    // evaluated in order into local slots 0, 1, and so on. A single expression
                    // goes into slot 0. Arguments are evaluated before the frames are switched, so
                    // they see the caller's variables.
                    if (args.op == CodeGenerator.Op.CODE) {
                        Object [] objArray = args.args;

                        for (int i = 0; i < objArray.length; i++) {
                            obj = exec (objArray[i]);
                            newLocal [i] = obj;
                        }
                    } else {
                        obj = exec(args);
                        newLocal [0] = obj;
                    }

                    env [StackAndScope.Scope.LOCAL.ordinal()] = newLocal;
                    env [StackAndScope.Scope.GLOBAL.ordinal()] = (Object [])frame.args[1];

                    // A body that finishes without RETURN yields whatever this exec returns. For a
                    // CODE body that is null.
                    obj = exec(code);
                } catch (LongJump lj) {
                    // Any LongJump reaching here ends the call. For RETURN its argument becomes
                    // the result.
                    obj = lj.getArg();
                }

                env [StackAndScope.Scope.GLOBAL.ordinal()] = oldGlobal;
                env [StackAndScope.Scope.LOCAL.ordinal()] = oldLocal;
                // The result is wrapped in a one-element M, so callers read it like a memory
                // reference.
                return new M(new Object [] {obj});
            }

                /*
                 * Leave the procedure
                 */
            case RETURN: {
                Object obj = exec (what.args[0]) ;
                // Unwinds through exec frames up to the enclosing CALL. FOR rethrows RETURN so a
                // loop does not swallow it.
                throw new LongJump(CodeGenerator.Op.RETURN, obj);
            }

            case CODE: {
                for (Object arg : what.args) {
                    // Statements run in order and their values are discarded.
                    exec((I)arg);
                }
                return null ;
            }

            case ALLOCARRAY: {
                N n1 = (N)exec(what.args[0]) ;
                Object [] objArray = new Object [(int)n1.u] ;
                for (int i = 0 ; i < n1.u ; i++) {
                    // The initializer is evaluated once per element, so each slot gets its own
                    // result rather than one shared object.
                    objArray [i] = exec(what.args[1]);
                }
                return new M (objArray);
            }
            case INITARRAY: {
                Object [] objArray = new Object [what.args.length] ;
                for (int i = 0 ; i < objArray.length ; i++) {
                    Object obj = exec(what.args[i]);
                    objArray [i] = obj;
                }
                return new M (objArray);
            }
            case ADDRESSOF: {
                Identifier ident = (Identifier)what.args[0] ;
                int scope = ident.scope.ordinal() ;
                int offset = ident.memOffset ;
                // The M points into the current frame array itself, so writes through it change
                // the variable. It keeps pointing at that array even after CALL swaps frames.
                return new M (env[scope], offset);
            }
            case ADDRESSOFVALUE: {
                Object obj = exec(what.args[0]) ;
                // Wraps a computed value in a new one-element array, so it has an address without
                // aliasing any variable.
                return new M (new Object [] { obj });
            }
            case INDEX: {
                M source = (M)exec(what.args[0]) ;
                N n1 = (N)exec(what.args[1]) ;
                // Indexing builds a new M from the source and moves only the copy's offset, so the
                // source reference is not changed.
                M copy = new M (source) ;
                int inc = (int)(n1.u % source.length - source.offset) ;
                copy.offset = copy.offset + inc ;
                return copy ;
            }

            case CONCAT: {
                Object o1 = exec (what.args[0]);
                Object o2 = exec (what.args[1]);
                // String concatenation of both values, using toString for N and M and "null" for
                // null.
                return "" + o1 + o2;
            }
            case QUOTE: {
                // Returns the argument without evaluating it.
                return what.args[0];
            }
            case EVAL: {
                M mem = (M)exec(what.args[0]) ;
                return mem.base[mem.offset];
            }

            case NUMBER: {
                // Literal nodes carry the real and imaginary parts as Doubles in args[0] and
                // args[1].
                return new N((Double)what.args[0], (Double)what.args[1]) ;
            }
            case STRING: {
                return what.args[0] ;
            }

            case PRINT: {
                Object obj = exec(what.args[0]) ;
                System.out.println(obj);
                return null ;
            }

            case SIN: {
                return new H(what) {
                    public double d() { return Math.sin(u); }
                    public Complex c() { return uv.sin() ;}
                } ;
            }
            case COS: {
                return new H(what) {
                    public double d() { return Math.cos(u); }
                    public Complex c() { return uv.cos() ;}
                } ;
            }
            case TAN: {
                return new H(what) {
                    public double d() { return Math.tan(u); }
                    public Complex c() { return uv.tan() ;}
                } ;
            }
            case ASIN: {
                return new H(what) {
                    public double d() { return Math.asin(u); }
                } ;
            }
            case ACOS: {
                return new H(what) {
                    public double d() { return Math.acos(u); }
                } ;
            }
            case ATAN2: {
                N n1 = (N)exec(what.args[0]);
                N n2 = (N)exec(what.args[2]);
                // Computes atan2 of the real parts, with the first taken from args[0] and the
                // second from args[2].
                return new N(Math.atan2(n1.u, n2.u), 0);
            }
            case SQRT: {
                // Through Complex, so a negative real argument gives an imaginary root.
                N n = (N) exec(what.args[0]);
                Complex r = new Complex(n.u, n.v).sqrt();
                return new N(r.real(), r.imag());
            }
            case LN: {
                N n = (N) exec(what.args[0]);
                // Like SQRT, the logarithm always goes through Complex, unlike the H-based
                // functions, which take a real path when the imaginary part is zero.
                Complex r = new Complex(n.u, n.v).log();
                return new N(r.real(), r.imag());
            }
            case EXP: {
                return new H(what) {
                    public double d() { return Math.exp(u); }
                    public Complex c() { return uv.exp() ;}
                } ;
            }
            case REAL: {
                N n = (N) exec(what.args[0]);
                return new N(n.u, 0);
            }
            case IMAG: {
                N n = (N) exec(what.args[0]);
                return new N(n.v, 0);
            }
            case CONJ: {
                N n = (N) exec(what.args[0]);
                return new N(n.u, -n.v);
            }
            case SINH: {
                return new H(what) {
                    public double d() { return Math.sinh(u); }
                    public Complex c() { return uv.sinh() ;}
                } ;
            }
            case COSH: {
                return new H(what) {
                    public double d() { return Math.cosh(u); }
                    public Complex c() { return uv.cosh() ;}
                } ;
            }
            case TANH: {
                return new H(what) {
                    public double d() { return Math.tanh(u); }
                    public Complex c() { return uv.tanh() ;}
                } ;
            }
            case FRAME: {
                return null ;
            }
            case GLOBAL: {
                // Installs the program's global frame. Later ASSIGN_IDENT and ADDRESSOF nodes with
                // global scope index into it.
                env [StackAndScope.Scope.GLOBAL.ordinal()] = (Object [])what.args[0] ;
                stackAndScope = (StackAndScope)what.args[1];
                return null ;
            }

            // args: initializer, test, increment, body
            case FOR: {
                // initialize
                exec(what.args[0]);
                // The test is evaluated again before each pass, and the increment runs after every
                // body pass that ends normally or by CONTINUE.
                while (notZero((N) exec(what.args[1]))) {
                    try {
                        exec(what.args[3]);
                    } catch (LongJump lj) {
                        // RETURN must keep unwinding to the CALL that owns it.
                        if (lj.getOp() == CodeGenerator.Op.RETURN)
                            throw lj;
                        // BREAK ends the whole loop without running the increment. CONTINUE falls
                        // through to the increment and the next test.
                        if (lj.getOp() == CodeGenerator.Op.BREAK) {
                            return null;
                        } else if (lj.getOp() == CodeGenerator.Op.CONTINUE) {
                            /* nothing */
                        }
                    }
                    exec(what.args[2]);
                }
                return null;
            }

            case BREAK: {
                throw new LongJump(CodeGenerator.Op.BREAK, null);
            }

            case CONTINUE: {
                throw new LongJump(CodeGenerator.Op.CONTINUE, null);
            }


            default:
                System.out.println ("Unimplemented Op Code:" + what.op);
                throw new RuntimeError ("UNIMPLEMENTED INSTRUCTION:" + what.op) ;
        }
        // ItoC result: the operand's N is changed in place, so its imaginary part becomes 0.0 and
        // the same object is returned.
        N n1 = (N)exec(what.args[0]);
        n1.v = 0.0;
        return n1;
    }

    /**
     * Evaluates a single-argument function. A zero imaginary part takes the real path d, and
     * anything else takes the complex path c through the Complex held in uv. Subclasses override d
     * and c. The base versions return the argument unchanged.
     */
    class H extends N {
        Complex uv ;
        public H (I what) {
            super() ;
            // The argument is evaluated inside the constructor, and d or c is then called on the
            // anonymous subclass. Those methods read only u and uv, which are already set at that
            // point.
            N n = (N)exec(what.args[0]) ;
            this.u = n.u ;
            this.v = n.v ;

            if (v == 0.0) {
                this.u = d() ;
            } else {
                uv = new Complex(u, v) ;
                uv = c() ;
                this.u = uv.real() ;
                this.v = uv.imag() ;
            }
        }

        public Complex c() { return new Complex(u, v) ; }
        public double d() { return u ; }
    }

    /**
     * Carries control flow rather than errors: the op says which construct threw it and arg holds
     * a RETURN value.
     */
    public class LongJump extends RuntimeException {
        CodeGenerator.Op op;
        Object arg;

        public LongJump(CodeGenerator.Op operation, Object value) {
            op = operation;
            arg = value;
        }

        public CodeGenerator.Op getOp() { return op; }
        public Object getArg() { return arg; }
    }

    /**
     * Malformed text such as "." gives 0.0 instead of throwing.
     */
    double safeParseDouble(String str) {
        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return 0.0;
        }
    }

    /**
     * Shared state for stringToComplexWorker: the input is read from and written back to this
     * field, and the two outputs are set on every call.
     */
    String stringToComplexString;
    double stringToReal;
    double stringToImag;

    /**
     * Reads one term from the front of stringToComplexString and stores it as either a real or an
     * imaginary value. The rest of the string is put back for the next call. When nothing matches,
     * both outputs stay 0.0 and the string is left unchanged.
     */
    public void stringToComplexWorker() {
        stringToReal = 0.0;
        stringToImag = 0.0;
        String s = stringToComplexString;

        s = s.replaceAll("\\s","");		//eliminates any white space

        boolean imaginary = false;		// true if value is imag part of complex; false for real part or real number
        double scale = 1.0;

        Matcher matcher = numberPattern.matcher(s);	// extract <sign>[j]<digits>
        // The stray semicolon after this block is an empty statement.
        if (!matcher.lookingAt()) {
            // no match, done
            return;
        };

        // extract sign (possibly empty) and the digits
        String digits = matcher.group(1) + matcher.group(3);

        // check for imaginary "j"
        imaginary = "j".equals(matcher.group(2));

        //remove the number and sign from the string
        s = s.substring(matcher.end());

        // look for optional exponent
        matcher = exponentPattern.matcher(s);
        if (matcher.lookingAt()) {
            digits += matcher.group(1);
            //remove from the string
            s = s.substring(matcher.end());
        }

        // look for optional units (SPICE suffix)
        matcher = unitsPattern.matcher(s);
        if (matcher.lookingAt()) {
            // digits are followed by one or more valid suffixes
            int index = suffixes.indexOf(matcher.group(1));
            // A suffix scales the value. For example, "4.7k" gives digits "4.7", index 5, scale
            // 1e3 and value 4700.
            scale = powers[index];
            //remove from the string
            s = s.substring(matcher.end());
        }

        double value = safeParseDouble(digits) * scale;

        // check for imaginary "j"
        matcher = jPattern.matcher(s);
        // A trailing j also marks the term imaginary, so "2j" and "j2" both give an imaginary part
        // of 2.
        if (matcher.lookingAt()) {
            // value is imaginary
            imaginary = true;
            s = s.substring(matcher.end());		//remove the "j"
        }

        if (imaginary) {
            stringToImag = value;
        } else {
            stringToReal = value;
        }
        stringToComplexString = s;
    }

    /**
     * Parses text such as "(1+j2)". The outer parentheses are removed, and the worker runs twice,
     * once per term, with the parts of both terms added. Here the first pass reads real 1 and
     * leaves "+j2", and the second reads imaginary 2, giving N(1, 2). For "abc" neither pass
     * matches, so the result is 0+0i.
     */
    N doStoC(String s) {
        Matcher matcher = parenPattern.matcher(s);
        if (matcher.lookingAt()) {
            s = matcher.group(1);
        }

        stringToComplexString = s;
        stringToComplexWorker();
        double realPart = stringToReal;
        double imagPart = stringToImag;
        stringToComplexWorker();
        realPart += stringToReal;
        imagPart += stringToImag;

        return new N(realPart, imagPart);
    }

}
