/*
 * View over an Object array from offset up to length, where length is an end index. M(base,
 * offset) covers one element, and the copy constructor shares the same base.
 */
package compiler;

public class M {
	Object[] base;
	int offset;
	int length;
	public M(int s) {
		base = new Object[s];
		offset = 0;
		length = s;
	}
	public M(Object[] base, int offset) {		
		this.base = base;
		this.offset = offset;
		length = offset+1;
	}
	public M(Object[] b) {
		this.base = b;
		this.offset = 0;
		this.length = b.length;
	}

	public M(M old) {
		base = old.base;
		offset = old.offset;
		length = old.length;
	}

	@Override
	public String toString() {
		String rval = "{";
		String couple = "";
		for (int i = offset; i < length; i++) {
			rval += couple+base[i];
			couple = ",";
		}
		return rval+"}";
	}
}
