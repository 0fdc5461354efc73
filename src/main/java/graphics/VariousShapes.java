package graphics;

import java.awt.Color;
import java.util.ArrayList;

public class VariousShapes
{
	/**
	 * A square of side a at z=0 and one of side b at z=c, joined corner to corner; a equal to b
	 * gives a box.
	 */
	public static ArrayList<GraphicElement> cube(double a, double b, double c)
	{
		ArrayList<GraphicElement> rval = new ArrayList<GraphicElement>();
		// Points are flat x,y,z triples.
		rval.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{0,0,0,  0,a,0,  a,a,0,  a,0,0,  0,0,0}));
		rval.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{0,0,c,  0,b,c,  b,b,c,  b,0,c,  0,0,c}));
		rval.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{0,0,0,  0,0,c}));
		rval.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{a,0,0,  b,0,c}));
		rval.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{0,a,0,  0,b,c}));
		rval.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{a,a,0,  b,b,c}));

		return rval;
	}
	
	// makes axes for the point (0,0,0) pointing in the xyz directions with length axisLength
	public static ArrayList<GraphicElement> makeAxes(double axisLength, Color clr)
	{
		ArrayList<GraphicElement> elements = new ArrayList<GraphicElement>();
		// For example an axisLength of 80 gives characters 10 high and 6.25 wide.
		double charHeight = axisLength/8;
		double charWidth = charHeight*5/8;
		elements.add(new GraphicElement(GraphicElement.POLYLINE, new double[]{0,0,0, axisLength,0,0}));
		elements.add(new GraphicElement(GraphicElement.POLYLINE, new double[]{0,0,0, 0,axisLength,0}));
		elements.add(new GraphicElement(GraphicElement.POLYLINE, new double[]{0,0,0, 0,0,axisLength}));
		// Only the three axis lines get this stroke, since the labels are added afterwards.
		for (GraphicElement e: elements)
			e.setStroke(1,5,2);
		// the \ part of the x label
		elements.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{axisLength,charHeight/2,0, axisLength+charWidth,-charHeight/2,0}));
		// the / part of the x label
		elements.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{axisLength,-charHeight/2,0, axisLength+charWidth,charHeight/2,0}));
		// move up a little for the y and z
		axisLength += charHeight/5;
		// the y label
		elements.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{-charWidth/2,+charHeight+axisLength,0, 0,+charHeight/2+axisLength,0, // the left arm
				 0,axisLength,0, 0,+charHeight/2+axisLength,0, charWidth/2,charHeight+axisLength,0}));// the right arm

		// the z label
		elements.add(new GraphicElement(GraphicElement.POLYLINE, new double[]
				{-charWidth/2,0,axisLength+charHeight,  charWidth/2,0,axisLength+charHeight,
				 -charWidth/2,0,axisLength,  charWidth/2,0,axisLength}));
		for (GraphicElement e: elements)
			e.setColor(clr);
		return elements;
	}

}
