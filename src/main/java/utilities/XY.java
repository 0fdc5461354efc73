package utilities;

public class XY extends java.awt.Point
{
	public XY(){}
	public XY(int x, int y){super(x,y);}
}
