/*
 * Complex value pair; toString prints only u when v is zero, and otherwise "(u+vj)", with a
 * negative v carrying its own sign.
 */
package compiler;

public class N {

	double u;
	double v;
	public N(double u, double v) {
		this.u = u;
		this.v = v;
	}
	public N() {
	}
	@Override
	public String toString() {
		String coupler = v>0.0 ? "+" : "";
		if (v == 0.0) return u+"";
		return "("+u+coupler+v+"j)";
	}
	public N(boolean flag) {
		v = 0.0;
		u = (flag?1:0);
	}
	public N(long val) {
		u = val;
		v = 0.0;
	}

}
