package compiler;

public class I {
	String type;   // type for this op
	CodeGenerator.Op op = CodeGenerator.Op.BAD;
	Object[] args;

	public I(String type, CodeGenerator.Op op, Object... args) {
		this.type = type;
		this.op = op;
		this.args = args;		
	}
	@Override
	public String toString() {
		return ppRecursive(this, "");
	}
	public static String prettyPrint(I what) {
		return ppRecursive(what, "  ");
	}

	public static String ppArray(M ary, String indent) {
		if (!"".equals(indent)) {
			String test = ppArray(ary, "");
			if (test.length() < 80) {
				return indent+test;
			}
		}
		// Multi-line: each element on its own line, two more spaces in, as ppRecursive does.
		String rval = indent+"{";
		String couple = "";
		String oldIndent = indent;
		if (!indent.equals("")) {
			indent = indent+"  ";
			rval += "\n";
		}
		// Iterates from offset to length, the same range M.toString uses, so length is an end
		// index rather than a count.
		for (int i = ary.offset; i < ary.length; i++) {
			Object obj = ary.base[i];
			if (obj instanceof M) {				
				rval += couple+ppArray((M) obj, indent);
			} else {
				rval += couple+indent+ary.base[i];
			}
			if (indent.equals("")) {
				couple = ",";
			} else {
				rval += "\n";
			}
		}
		return rval + oldIndent + "}";
	}
	public static String ppRecursive(I what, String indent) {
		
		// Prints "call:" to standard output whenever a CALL node is formatted, as a side effect of
		// rendering.
		if ((what instanceof I) && (what.op == CodeGenerator.Op.CALL)) {
			System.out.println("call:");
		}
		
		if (what == null) {
			System.out.println("print null???");
			return "null";
		}
		if (!"".equals(indent)) {
			String test = ppRecursive(what, "");
			if (test.length() < 80) {
				return indent+test;
			}
		}

		String rval = "";
		if (what.args != null) {

			rval += indent+what.op+"(";
			String oldIndent = indent;

			if (!"".equals(indent)) {
				indent = indent+"  ";
				rval+="\n";
			}
			String couple = "";
			for (Object arg: what.args) {
				String tmp = "";
				if (arg instanceof M) {
					tmp += ppArray((M) arg, indent);
				} else if (arg instanceof String) {
					tmp = indent+"\""+arg+"\"";
				} else if (arg instanceof I) {
					tmp = ppRecursive((I) arg, indent);
				} else if (arg instanceof Identifier) {
					tmp = indent + ((Identifier)arg).name;
										
				} else {
					tmp = indent+arg;
				}
				rval+=couple+tmp;
				if (!"".equals(indent)) {
					rval += "\n";
				} else {
					couple = ",";
				}
			}
			indent = oldIndent;
			rval+=indent+")";
		} else {		
			// A node without an operand array prints just its op name.
			rval = indent+what.op;
		}
		return rval;

	}
}
