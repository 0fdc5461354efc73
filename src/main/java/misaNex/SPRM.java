/*
 * Holds a two-port's S-parameters with a reference impedance for each port. The default
 * constructor is an ideal thru referenced to 50 ohms. y() and abcd() convert to the other
 * parameter sets, and abcd() relies on ABCD.reverse. getTransformer builds S-parameters from five
 * impedances, each converted to a bounded admittance by getG.
 */
package misaNex;

import jalnobex.Complex;
import jalnobex.SCMath;

public class SPRM {
	 public Complex s11, s21, s12, s22, Zo1, Zo2;
	 
	 public SPRM()
	 {		 
		 s11=Complex.ZERO;
		 s21=Complex.ONE;
		 s12=Complex.ONE;
		 s22=Complex.ZERO;
		 Zo1=Complex.FIFTY;
		 Zo2=Complex.FIFTY;
	 }
	 
		 /*array assumed in order S11, S21, S12, S22*/
	 public SPRM(Complex [] sParams, Complex z){s11=sParams[0];s21=sParams[1];s12=sParams[2];s22=sParams[3];Zo1=z;Zo2=z;}
	 public SPRM(Complex a, Complex b, Complex c, Complex d, Complex z){s11=a;s21=b;s12=c;s22=d;Zo1=z;Zo2=z;}
	 public Complex[] asArray()
{
	 Complex[] tmp = {s11, s21, s12, s22, Zo1, Zo2};
	 return tmp;
}
	 
	 public SPRM(Complex a, Complex b, Complex c, Complex d, Complex z1, Complex z2)
	 {
		 s11=a;
	   s21=b;		 
	   s12=c;
	   s22=d;
	   Zo1=z1;
	   Zo2=z2;
	 }
	 public String toString(){
		 return "SPRM:"+s11+" "+s21+" "+s12+" "+s22+" Zrefs{"+Zo1+","+Zo2+"}";}
	 public static SPRM getTransformer(Complex Za, Complex Zb, Complex Zc, Complex Zd, Complex Zz)
	 {
	  Complex a = getG(Za);Complex b = getG(Zb); Complex c = getG(Zc); Complex d = getG(Zd); 
	  Complex z = getG(Zz);
	         // All impedances have been turned into admittances here. x and w share one
	         // denominator, and s11 = x − 1, s21 = w.
	         Complex x = times(new Complex(2),z,
	        		 plus(times(c,plus(d,z)), times(a,plus(c,d,z)),
	        times(b,plus(c,d,z))));

	  Complex w = times(new Complex(2), plus(times(plus(b,c),d), times(a,plus(c,d))),z);
	 
	  Complex denominator = plus
			  (times(c,z, plus(times(new Complex(2), d), z)),
			  times(b, plus(times(c, plus(d,z)), times(z, plus(times(new Complex(2),d), z)))), 
			  times(a,
					  plus(times(b,plus(c,d,z)), times(z, plus(times(new Complex(2),c), times(new Complex(2),d), z)))));
	  
	  w=w.safeDiv(denominator);
	  x= x.safeDiv(denominator);
	  Complex s11,s21,s12,s22;
	  s11 = (x.minus(Complex.ONE));
	  s21=w;
	  
	  // The denominator is symmetric in a and c (swapping them reproduces every term), so after
	  // the swap it is reused unchanged to get s22 and s12.
	  Complex tmp = a; a= c; c= tmp;

		        x = times(new Complex(2),z,
		        		 plus(times(c,plus(d,z)), times(a,plus(c,d,z)),
		        times(b,plus(c,d,z))));

		  w = times(new Complex(2), plus(times(plus(b,c),d), times(a,plus(c,d))),z);
		 
	  w=w.safeDiv(denominator);
	  x= x.safeDiv(denominator);
	 
	  s22 = (x.minus(Complex.ONE));
	  s12=w;
	  // The result uses Zz as the reference for both ports.
	  return new SPRM(s11,s21,s12,s22,Zz);
	 }
	
	 private static Complex   getG(Complex z){
		 double mag = z.magnitude();
		 // Zero maps to 1e50; otherwise the magnitude is clamped to [1e-50, 1e50] before
		 // inverting. For example, |z| = 1e60 is scaled to 1e50, giving an admittance of magnitude
		 // 1e-50.
		 if(z.isZero())return new Complex(1e50,0);
		 if(mag>1e50)z=z.times(new Complex(1e50/mag));
		 if(mag<1e-50)z=z.times(new Complex(1e-50/mag));
	  return z.inverse();    
	 }
		 
	 public static Complex times(Complex... args){return new Complex(1,0).times(args);}
	 public static Complex plus(Complex... args){return new Complex(0,0).plus(args);}
	 public static Complex neg(Complex a){return a.negate();}
	 
  //SPRM to Y

  public Y y()
  {
  // | Ia|   =   | Y11,Y12 |  *  | Va|
  // | Ib|       | Y21,Y22 |     | Vb|
   Complex den1 = Zo1.conj().plus(s11.times(Zo1)); //add
   Complex den2 = Zo2.conj().plus(s22.times(Zo2)); //add
   Complex den3 = s12.times(s21, Zo1,Zo2); //multiply
   // den = 1 / ((Zo1* + s11·Zo1)(Zo2* + s22·Zo2) − s12·s21·Zo1·Zo2); all four Y terms are scaled
   // by it.
   Complex den = den1.times(den2).minus(den3).inverse(); //subtract and invert
   // This is a real square root, so a negative product of the real parts yields NaN.
   double rootR01R02 = Math.sqrt(Zo1.real()*Zo2.real());
   
   Complex y11 = Complex.ONE.minus(s11).times(Zo2.conj().plus(s22.times(Zo2))).plus(s12.times(s21,Zo2));
   Complex y21 = Complex.TWO.negate().times(s21).times(rootR01R02);
   Complex y12 = Complex.TWO.negate().times(s12).times(rootR01R02);
   Complex y22 = Complex.ONE.minus(s22).times(Zo1.conj().plus(s11.times(Zo1))).plus(s21.times(s12,Zo1));
   
  Y yParams = new Y(y11.times(den), y21.times(den), y12.times(den), y22.times(den));
   
   return yParams;	
  }  
  
  public ABCD abcd()
  {
	 Complex one = new Complex(1d,0), Z1, Z2;
	 Z1 = SCMath.arcGamma(s11, Complex.FIFTY) ; Z2 = SCMath.arcGamma(s22, Complex.FIFTY);
	 Z1=Complex.FIFTY; Z2=Complex.FIFTY;
	 Z1=Zo1; Z2=Zo2;
	 // The conversion is scaled by common = 1 / (2·s21·√(Re Z1·Re Z2)). For a 50/50 thru, 2·1·50 =
	 // 100, giving 1/100.
	 Complex root2 = new Complex(Math.sqrt(Z1.real()*Z2.real()),0);
	 Complex common = new Complex(2,0).times(s21).times(root2);
	 common = common.inverse();
	 Complex A = plus(times(plus(Z1.conj(), s11.times(Z1)),plus(one.minus(s22))),times(s12,s21,Z1));
	 Complex B = plus(times(plus(Z1.conj(), s11.times(Z1)),plus(Z2.conj(), s22.times(Z2))),neg(times(s12,s21,Z1,Z2)));
	 Complex C = plus(times(one.minus(s11),one.minus(s22)),neg(s12.times(s21)));
	 Complex D = plus(times(one.minus(s11),plus(Z2.conj(), s22.times(Z2))),times(s12,s21,Z2));
	 A=A.times(common); B=B.times(common); C=C.times(common); D=D.times(common);  
	 // The matrix is passed through reverse(), which swaps a and d and divides by the determinant,
	 // before being returned.
	 return (new ABCD(A,B,C,D)).reverse();	   
  }
  
  public void test()
  {
	  // Exercises getTransformer with widely spread values (1e-5 and 1e8); the result is
	  // discarded.
	  SPRM.getTransformer(new Complex(1e-5),new Complex(1e8),new Complex(1e-5),new Complex(1e-5), Complex.FIFTY);
  }//end of test
}//end of class
