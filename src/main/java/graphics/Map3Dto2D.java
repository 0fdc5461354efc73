package graphics;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;

import utilities.PolyLine;
import utilities.XYZ;

/**
 * Every mapping steps through pre, matrix, scale and windowOffset in that order, and antiMapPoint
 * undoes them in the reverse order.
 */
public class Map3Dto2D
{
	// This class provides a mapping from 3D real space to 2D graphics space.
	// The axis of the real space:
	//         y I   
	//         | I         
	//     .-- | I --------- x    a right-handed coordinate system
	//        /I
	//       / I
	//      z  I
	// The axis of the graphics space:
	//         y I   
	//         | I         
	//     .---'o I --------- x
	//    /     / I
	//   /     /  I
	// /x     z
	
	// The mapping is accomplished by translating the point by 'pre'.
	// then rotating with matrix
	// then scaling with scale
	// then offsetting by windowOffset
	
	// The center of rotation can be moved with 'pre'
	XYZ windowOffset = new XYZ(0,0,0);
	/**
	 * Added before rotation, so changing pre moves which real point ends up at windowOffset.
	 */
	XYZ pre = new XYZ(0,0,0);
	double scale = 1.0;
	// antiMatrix is kept as the inverse of matrix so that a mapped point can be mapped back
	XYZ [] matrix =     XYZ.makeMatrix(1,0, 0,0,0,-1,0,+1,0);
	XYZ [] antiMatrix = XYZ.makeMatrix(1,0, 0,0,0,+1,0,-1,0);
	
	public XYZ mapPoint(XYZ p)
	{
		XYZ moved = p.add(pre);
		XYZ rot   = moved.times(matrix);
		XYZ scld  = rot.times(scale);
		XYZ rslt  = scld.add(windowOffset);
		return rslt;
	}

	private XYZ antiMapPoint(XYZ rslt)
	{
		XYZ scld  = rslt.sub(windowOffset);
		XYZ rot   = scld.times(1.0/scale);
		XYZ moved = rot.times(antiMatrix);
		XYZ p     = moved.sub(pre);
		return p;
	}
	
	public ArrayList<XYZ> mapPoints(ArrayList<XYZ> pointList)
	{
		ArrayList<XYZ> rslt = new ArrayList<XYZ>();
		for (XYZ p: pointList)
			rslt.add(mapPoint(p));
		return rslt;
	}

	public PolyLine mapLine(ArrayList<XYZ> pointList)
	{
		PolyLine rslt = new PolyLine(pointList.size());
		for (XYZ p: pointList)
		{
			XYZ tmp = mapPoint(p);
			// Only x and y go into the PolyLine; the mapped z is dropped.
			rslt.add(tmp.x,tmp.y);
		}
		return rslt;
	}
	
	/**
	 * Integer halves put real origin at the window center, e.g. a 101x60 window gives an offset of
	 * (50,30).
	 */
	public void setInside(Dimension s)
	{windowOffset = new XYZ(s.width/2, s.height/2, 0);}

	public ArrayList<PolyLine> mapListOfLines(ArrayList<ArrayList<XYZ>> from)
	{
		ArrayList<PolyLine> rval = new ArrayList<PolyLine>();
		for (ArrayList<XYZ> pointList: from)
			rval.add(mapLine(pointList));
		return rval;
	}
	
	public void rotateAboutY(double radians)
	{
		double s = Math.sin(-radians);
		double c = Math.cos(-radians);
		// The angle is negated before building this matrix, unlike rotateAboutX and rotateAboutZ.
		XYZ foo [] = XYZ.makeMatrix(c,0,-s, 0,1,0, s,0,c);
		matrix = XYZ.matrixMultiply(foo,matrix);
		// Same matrix with the sine terms negated, i.e. the opposite turn, applied after antiMatrix
		// so that it stays the inverse of matrix.
		foo = XYZ.makeMatrix(c,0,s, 0,1,0, -s,0,c);
		antiMatrix = XYZ.matrixMultiply(antiMatrix,foo);
	}

	public void rotateAboutY(int degrees)
	{rotateAboutY((degrees*Math.PI)/180.0);}

	public void rotateAboutX(double radians)
	{
		double s = Math.sin(radians);
		double c = Math.cos(radians);
		XYZ foo [] = XYZ.makeMatrix(1,0,0, 0,c,s, 0,-s,c);
		matrix = XYZ.matrixMultiply(foo,matrix);
		foo = XYZ.makeMatrix(1,0,0, 0,c,-s, 0,s,c);
		antiMatrix = XYZ.matrixMultiply(antiMatrix,foo);
	}

	public void rotateAboutX(int degrees)
	{rotateAboutX((degrees*Math.PI)/180.0);}
	
	public void rotateAboutZ(double radians)
	{
		double s = Math.sin(radians);
		double c = Math.cos(radians);
		XYZ foo [] = XYZ.makeMatrix(c,-s,0, s,c,0, 0,0,1);
		matrix = XYZ.matrixMultiply(foo,matrix);
		foo = XYZ.makeMatrix(c,s,0, -s,c,0, 0,0,1);
		antiMatrix = XYZ.matrixMultiply(antiMatrix,foo);
	}

	public void rotateAboutZ(int degrees)
	{rotateAboutZ((degrees*Math.PI)/180.0);}

	/**
	 * Both matrices are reset first, so phi and theta are absolute angles and any earlier
	 * rotateAbout calls are discarded.
	 */
	public void setPhiAndTheta(double phi, double theta)
	{
		// set matricies with a weird z-axis
		matrix     = new XYZ [] {new XYZ(1,0,0), new XYZ(0,0,-1), new XYZ(0,+1,0)};
		antiMatrix = new XYZ [] {new XYZ(1,0,0), new XYZ(0,0, 1), new XYZ(0,-1,0)};
		// rotate about Y
		rotateAboutY(theta);
		// then rotate about X
		rotateAboutX(phi);
	}
	
	/**
	 * Running totals kept only by updatePhiAndTheta; calling setPhiAndTheta directly does not
	 * change them.
	 */
	double phi = 0;
	double theta = 0;

	public void updatePhiAndTheta(double dPhi, double dTheta)
	{
		phi   += dPhi;
		theta += dTheta;
		setPhiAndTheta(phi,theta);
	}

	// The zooming point is kept invariant
	public void updateZoom(Point at, double upZoom)
	{
		// reflect the point through the center of the window
		at = new Point((int)(windowOffset.x*2) - at.x, -at.y + (int)(windowOffset.y*2));
		// upZoom is a fractional change, e.g. 0.25 multiplies scale by 1.25; zero leaves scale and
		// pre unchanged.
		if (upZoom == 0.0) return;
		// obtain the real point before the zoom
		XYZ before = antiMapPoint(new XYZ(at.x,at.y,0));
		// change the zoom
		scale *= (1.0+upZoom);
		// obtain an xyz after the zoom
		XYZ after = antiMapPoint(new XYZ(at.x,at.y,0));
		// calculate how far the point drifted
		XYZ adjust = after.sub(before);
		// move over by the offset required
		pre = pre.sub(adjust);
	}
	
	public void setScale(double s)
	{scale = s;}

	// x and y are offset in pixels
	public void updateOffset(double x,double y,double z)
	{
		// With pre zeroed, antiMapPoint turns a pixel displacement into a real-space direction;
		// adding windowOffset cancels its subtraction there, e.g. scale 2 with no rotation turns
		// x=10 into dir.x=5.
		XYZ oldPre = pre;
		// we have to set pre before calling antiMapPoint()
		pre = new XYZ(0,0,0);
		XYZ dir = antiMapPoint(new XYZ(x+windowOffset.x,y+windowOffset.y,z));
		pre = oldPre.add(dir);
		// dir is the vector in the real region that achieves the requested x and y in the window
	}	
	
}
