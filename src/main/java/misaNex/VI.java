/*
 * Pairs a complex voltage with a current and derives impedance, a scale factor and power from
 * them. getScale models a 2 V source with internal impedance Zo driving Z = v/i. For example, Zo =
 * 50, Z = 50, v = 1: current 0.02, voltage 1, scale 1.
 */
package misaNex;

import jalnobex.Complex;
import jalnobex.SCMath;

public class VI
{
 public Complex v,i;

 public VI()
 {
  v=new Complex(0.0); i=new Complex(0.0);	 
 }
 
 public VI(Complex v_, Complex i_)
 {
  v=v_;i=i_;	 
 }
 public VI(double argV, double argI)
 {
  v=new Complex(argV);i=new Complex(argI);	 
 }
 
 public String toString(){return "v:"+v+" i:"+i;}
 boolean equals(VI vi)
 {
  if(vi.v.essentiallyEquals(v) && vi.i.essentiallyEquals(i)) return true;
  return false;	 
 }
 public Complex getZ(){return v.safeDiv(i);}
 public VI times(Complex scale){return new VI(v.times(scale),i.times(scale));}
 public Complex getScale(Complex Zo)
 {
  Complex rThev = Zo.plus(getZ());//v source
  Complex current = Complex.TWO.safeDiv(rThev);	 
  Complex voltage = current.times(getZ());
  return voltage.safeDiv(v); 
 }
 
 public double watts()
 {
  return SCMath.power(v, getZ()); //watts on current Z
 }

}
