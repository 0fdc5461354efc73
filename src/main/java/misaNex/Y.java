package misaNex;

import jalnobex.Complex;

public class Y
{
 Complex y11,y21,y12,y22;
 public Y()
 {
   // Built from a thru ABCD, whose b is zero.
   Y tmp = new ABCD().y();
  y11=tmp.y11; y21=tmp.y21; y12=tmp.y12; y22=tmp.y22;  
 }
 /*in order y11 y21 y12 y22*/
 public Y(Complex... args)
 {
  // Needs at least four values, in order y11, y21, y12, y22.
  y11=args[0];y21=args[1];y12=args[2];y22=args[3];  
 }

 public String toString(){
	 return "Y:"+y11+" "+y21+" "+y12+" "+y22;}
	public void test()
	{	
	System.out.println("new Y:"+new Y());
	}
  
  //Y to ABCD
  public ABCD abcd()
  {
	  Complex invY21 = y21.inverse();
	  // Every term is divided by y21.
	  return new ABCD(y22.times(invY21).negate(), invY21.negate(), y12.times(y21).minus(y11.times(y22)).times(invY21), y11.times(invY21).negate()); 
  }
  
 public Y series(Complex z)
 {
  // series impedance as Y:
  // y, -y
  //-y, y
  Complex inv = z.inverse();
 return new Y(
   inv,
  inv.negate(),
  inv.negate(),
  inv  
 );	 
 }
}
