/*
 * Models a two-port network as a complex ABCD (transmission) matrix. Networks are built by
 * cascading series and shunt elements or transmission-line sections. The matrix can be applied to
 * voltage/current pairs, driven into a load, or converted to S-parameters and Y-parameters. test()
 * must run before kernel(), because it fills the shared fields shunt50, series50, serShn and
 * shnSer that kernel() reads.
 */
package misaNex;

import jalnobex.Complex;

public class ABCD
{
 //abcd
 Complex a,b,c,d;
 public static final Complex half = new Complex(0.5,0);
 public static final Complex one = new Complex(1,0);
 public static final Complex two = new Complex(2,0);
 public static final Complex zero = new Complex(0,0);
 public static final Complex fifty = new Complex(50,0);
 
 
 public ABCD()
 {
	 //Thru line
	 a=one; b=zero;c=zero; d=one;
 }
 public static final Complex tiny = new Complex(1e-99, 1e-99);
 /**
  * Fixtures filled by test() and read by kernel(); they stay null until test() runs.
  */
 ABCD shunt50, series50, serShn, shnSer;
 public ABCD(Complex aVal, Complex bVal, Complex cVal, Complex dVal)
 {
	 a=aVal;b=bVal;c=cVal;d=dVal;
 }
 /*in order a,b,c,d*/
 public ABCD(Complex... args)
 {
	 // Needs at least four arguments; any beyond the fourth are ignored.
	 a=args[0];b=args[1];c=args[2];d=args[3];
 }
 
 //side effect - none
 /*  cascade matrices
  * 
  * Va, Ia   Vb, Ib       Vc, Ic
  * o---[M1]---o---[M2]---o
  */
 public ABCD cascade(ABCD t)
 {
	 // result = | t.a, t.b | * | a  b |
	 //          | t.c, t.d |   | c  d |
	 Complex na = t.a.times(a).plus(t.b.times(c)),
			 nb= t.a.times(b).plus(t.b.times(d)),
			 nc= t.c.times(a).plus(t.d.times(c)),
			 nd= t.c.times(b).plus(t.d.times(d));
	 // The receiver is the right-hand factor, so x.cascade(t) equals t times x; series() and
	 // shunt() therefore multiply the element matrix onto the left of the current network.
	 return new ABCD(na, nb,nc,nd);
 }
 
//series element
 public ABCD series(Complex z)
 {
	 //a b    1 z	
	 //c d =  0 1
	 return cascade(new ABCD(one, z, tiny, one));
 }
 //shunt element
 public ABCD shunt(Complex z)
 {
	 //---||--
	 //1    0 
	 //y    1	
	 return cascade(new ABCD(one, tiny, (z.inverse()), one));
 }
 /**
  * Computes v' = a·v + b·i and i' = c·v + d·i, returning a new pair and leaving the argument
  * untouched.
  */
 public VI apply(VI vi)
 {
  return new VI(a.times(vi.v).plus(b.times(vi.i)),
				c.times(vi.v).plus(d.times(vi.i)));    
 }
 
 public String toString(){return "a:"+a+" b:"+b+" c:"+c+" d:"+d;}
 //can be cascaded in reverse now
 public ABCD reverse()
 {
   //1 divided by det(ABCD)
	Complex det = a.times(d).minus(b.times(c)).inverse();
  // Swaps a and d and scales all four entries by 1/(ad − bc).
  return 	new ABCD(  d.times(det), b.times(det), c.times(det), a.times(det));  	
 }
 public VI getVoutIin(Complex drive, Complex r)
 {
  VI out;
	 // Chooses i2 = −(a + c·r)·drive / (b + d·r). Substituting into apply gives v_out = r·(ad −
	 // bc)·drive/(b + d·r) and i_out = −v_out/r, so the output pair satisfies the load condition v
	 // = −i·r.
	 Complex i2 = a.negate().times(drive);
i2=i2.minus(c.times(r).times(drive));
i2=i2.safeDiv(b.plus(d.times(r)));
 out=apply(new VI(drive,i2));
 // The returned pair combines the output voltage with the chosen input-side current i2, not the
 // output current.
 out=new VI(out.v, i2);
 return out;
 }
 public Complex getVout(Complex drive, Complex r){return getVoutIin(drive,r).v;}
 public Complex getZin(Complex r)
 {
	 VI tmp = getVoutIin(Complex.TWO, r);
	 // With a 2 V drive, input impedance is 2 / i2; the sign flip matches the negative current
	 // chosen in getVoutIin.
	 Complex Zin = Complex.TWO.safeDiv(tmp.i).negate();
	 return Zin;
 }
 //Zc, propagation constant, length
 public ABCD getABCDforTline(Complex Zc, Complex propConstant, double length)
 //If you want more sections do it by cascading the result of far and near sections..
 {
  // Uses the hyperbolic line model with θ = γ·length: A = D = cosh θ, B = Zc·sinh θ, C = sinh θ /
  // Zc. The receiver's own fields are not used.
  Complex rads = propConstant.times(new Complex(length, 0));
  Complex A = rads.cosh();
  Complex B = rads.sinh().times(Zc);
  Complex C = Zc.inverse().times(rads.sinh());
  Complex D=A;
 return new ABCD(A,B,C,D);
 }
 public Complex[] apply(Complex[] v2i2)
 {
  // Here the current is taken as flowing out of port 2, hence the minus signs: v1 = a·v2 − b·i2
  // and i1 = c·v2 − d·i2.
  Complex v1 = a.times(v2i2[0]).minus(b.times(v2i2[1]));
  Complex i1 = c.times(v2i2[0]).minus(d.times(v2i2[1]));
  Complex[] v1i1 = {v1, i1};
  return v1i1;
 }
 /**
  * Seeded with 1 and 0 respectively, so every argument goes to Complex's varargs times or plus.
  */
 public static Complex times(Complex... args){return new Complex(1,0).times(args);}
 public static Complex plus(Complex... args){return new Complex(0,0).plus(args);}
 public static Complex neg(Complex a){return a.negate();}
 public static Complex real(Complex a){return new Complex(a.real());}
 public static Complex conj(Complex a){return a.conj();}
 public static Complex imag(Complex a){return new Complex(a.imag());}
 public static Complex sqrt(Complex a){return a.sqrt();}
//ABCD to SPRM
 public SPRM sprm(Complex z01, Complex z02)
 {	
  // Common denominator a·Z02 + b + c·Z01·Z02 + d·Z01; all four S terms are scaled by its inverse.
  // For a thru at 50/50 it is 50 + 50 = 100.
  Complex det = plus(times(a,z02),b,
		times(c,z01,z02),
		times(d,z01));
	det = det.inverse();
  Complex s11 = plus(times(a,z02), b, 
	   neg(times(c ,conj(z01), z02)),
	    neg(times(d, conj(z01))));
  // Thru example: 2·√(50·50) = 100, and 100/100 gives s21 = 1, while s11 = 50 − 50 = 0. Only the
  // real parts of the reference impedances enter the square root.
  Complex s21 = times(new Complex(2.0), sqrt(times(real(z01),real(z02))));
  Complex s12 = times(new Complex(2.0), plus(times(a,d), neg(times(b,c))), sqrt(times(real(z01),real(z02))));
  Complex s22 = plus(times(neg(a),conj(z02)), b, neg(times(c ,z01, conj(z02))), times(d, z01 ));
  return new SPRM(s11.times(det), s21.times(det), s12.times(det), s22.times(det),z01,z02);
	
 }
 
 //ABCD to Y
 public Y y()
 {
	// | Ia|   =   | y11,Y12 |  *  | Va|
	// | Ib|       | y21,Y22 |     | Vb|	 
 Complex invB=b.inverse();
   // Entries are passed in Y's constructor order y11, y21, y12, y22, and every term carries the
   // factor 1/b.
   return new Y(
  d.times(invB), // Y11 
  invB.negate(), //Y21 
  b.times(c).minus(a.times(d)).times(invB), //Y12 
  a.times(invB));
 }
 
 public Complex[] asArrayOfComplex()
 {
  Complex[] localCopy = {a,b,c,d};
  return localCopy;
 }
 public void theSame(VI... args)
 {
	 System.out.println("\t"+args[0]);
	 for(int i=1; i<args.length;i++)
	 {
		 // The comparison uses VI.equals(VI), which relies on essentiallyEquals rather than exact
		 // equality.
		 if(!args[i].equals(args[0]))System.out.println("    ERROR follows:");
		 System.out.println("\t"+args[i]);
	 }
	 
 }
 public void kernel(VI gen)
 {
	 System.out.println("\ntest with gen:"+gen);
	 VI thruSeries = series50.apply(gen);
	 System.out.println("through series:"+thruSeries);
	 VI thruShunt = shunt50.apply(gen);
	 System.out.println("through shunt:"+thruShunt);
	 System.out.println("\nseries then shunt:");
	 // Four routes for series-then-shunt: step by step, a fresh cascade, the stored serShn, and
	 // the reversed shnSer. theSame flags any result that differs from the first.
	 ABCD.this.theSame(shunt50.apply(thruSeries),
	 series50.cascade(shunt50).apply(gen),
		serShn.apply(gen),
		shnSer.reverse().apply(gen));
	 System.out.println("\nshunt then series:");	 
   ABCD.this.theSame(series50.apply(thruShunt),
   shunt50.cascade(series50).apply(gen),
	shnSer.apply(gen),
	serShn.reverse().apply(gen));
  }
 
 
 public void test()
 {
	 shunt50 = new ABCD().shunt(fifty); 
	 series50 = new ABCD().series(fifty);
	 System.out.println("series 50:"+series50);
	 System.out.println("shunt  50:"+shunt50);
	 serShn = series50.cascade(shunt50);
	 shnSer = shunt50.cascade(series50);
	 System.out.println("series.shunt:"+serShn);
	 // Termination is Complex.TINY, so the printed value is the input impedance with the output
	 // almost shorted.
	 Complex zIntoserShn=serShn.getZin(Complex.TINY);
	 System.out.println("series.shunt z:"+zIntoserShn);
	 System.out.println("shunt.series:"+shnSer);
	 Complex zIntoshnSer = shnSer.getZin(Complex.TINY);
	 System.out.println("shunt.series z:"+zIntoshnSer);
	 // The three generator pairs (0,1), (1,0) and (1,1) exercise pure current, pure voltage and a
	 // mix.
	 kernel(new VI(ABCD.zero,ABCD.one));
	 kernel(new VI(ABCD.one, ABCD.zero));
	 kernel(new VI(ABCD.one, ABCD.one));
	 // A unit thru at 50/50 should print s11 = s22 = 0 and s21 = s12 = 1.
	 System.out.println("ABCDunit to SPRM:"+new ABCD().sprm(Complex.FIFTY, Complex.FIFTY));
	 System.out.println("Done");
 }

}
