/*
 * Draws a vertical scale for a chart: a banner at the top, numeric labels stepping from a top
 * value down to a bottom value, and an optional outlined or filled border. The range comes from a
 * list of bottom/top pairs, and mouse-wheel events step through that list and then notify
 * ChangeListeners with the reason "magnification". Each change of size or range rebuilds the
 * GraphicElement list in resized(), and paintComponent renders that list with the current stroke
 * and colour. yOf converts a value to a pixel row using the same range and the logical height.
 */
package graphics;

import jalnobex.GBL;
import jalnobex.SCMath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import utilities.MouseEventHandler;
import utilities.MouseEventHolder;
import utilities.XY;

public class VerticalAxis extends JComponent implements
		MouseEventHandler {

	/**
	 * Rotated a quarter turn about X in the constructor, then applied to the banner and label
	 * elements in resized().
	 */
	Map3Dto2D map3Dto2D = new Map3Dto2D();
	String banner;
	int justification;
	double[][] rangeOptions;
	int presentRange;
	double topValue;
	double bottomValue;
	int numDivisions = 10;
	int numDigits = 5;
	boolean doBorder = false;
	Color fillColor = null;
	Color drawColor = Color.black;
	BasicStroke stroke = new BasicStroke(1f);

	/**
	 * Logical size given to setSize; the component itself is made taller by one division.
	 */
	int width;
	int height;
	ArrayList<GraphicElement> elements = new ArrayList<GraphicElement>();
	
	Graphics2D g2;

	/**
	 * 
	 * @param banner
	 *            banner string
	 * @param numDivisions
	 *            number of divisions
	 * @param justification
	 *            SwingConstants.RIGHT pads labels on the left, anything else pads them on the right
	 * @param rangeOptions
	 *            pairs of bottom and top values
	 */
	public VerticalAxis(String banner, int numDivisions, int justification,  double[]...rangeOptions) {
		super();
		setName("VerticalAxis:"+banner);
		this.banner = banner;
		this.numDivisions = numDivisions;
		this.justification = justification;
		this.rangeOptions = rangeOptions;
		addComponentListener(new ComponentAdapter(){
			@Override
			public void componentResized(ComponentEvent e) {
				resized();
			}
		});
		map3Dto2D.rotateAboutX(Math.PI/2);
		// This rebuilds the elements while width and height are still zero; the setSize call below
		// rebuilds them again.
		setRangeChoice(0);
		setSize(2,  2);
	}
	
	public void paintComponent(Graphics g) {
		this.g2 = (Graphics2D)g;
		for(GraphicElement ge:elements){
			ge.setStroke(stroke);
			ge.setColor(drawColor);
			ge.render(g2);
		}
	}

	@Override
	public void setSize(int w, int h) {
		if(w==width&&h==height)return;
		this.width = w;
		this.height = h;
		// Adds one division of extra height: h=200 with 10 divisions gives a component 220 high.
		super.setSize(w,(int)Math.round(h*(1.+1./numDivisions)));
		resized();
	}
	
	public void setSize(Dimension d){
		setSize(d.width, d.height);
	}

	String spaces = "                                                       ";
	public void resized() {
		elements.clear();
		
		int w = width-1;
		int h = height-2;
		
		if(!banner.equals("")){
			GraphicElement ge = new GraphicElement(banner,new XY(0, h/numDivisions/2),new Dimension(w, - h/numDivisions/2) );
			elements.add(ge);
		}
		
		String[] labels = new String[numDivisions+1];
		int maxWidth = 0;
		for (int i=0;i<numDivisions+1; i++ ) {
			// Steps from topValue at i=0 to bottomValue at i=numDivisions; with top 10, bottom 0
			// and 10 divisions, i=3 gives 7.
			double val = (topValue+(bottomValue-topValue)*i/numDivisions);
		labels[i] = SCMath.doubleToEng(val, numDigits, "VerticalAxis");
			maxWidth = Math.max(maxWidth, labels[i].length());
		}
		// force labels to all be the same size.
		for (int i=0;i<numDivisions+1; i++ ) {
			// Pads each label up to numDigits characters; longer labels are left unchanged.
			int numMore = Math.max(0, numDigits-labels[i].length());
			if(justification == SwingConstants.RIGHT){
				labels[i] = spaces.substring(0, numMore)+labels[i]; 
			} else {
				labels[i] = labels[i] +spaces.substring(0, numMore); 
			}
		}
		
		// Starts at 1, so the label for topValue is built but never placed.
		for(int i=1; i<numDivisions+1;i++){
			int m = 2;
			Dimension box = new Dimension(width - m - m, - (height/numDivisions/2));
			// box.height is negative, so the label moves down by half its height: height 200 with
			// 10 divisions puts label 1 at y=25.
			XY at = new XY(m, (height*i/numDivisions - box.height/2) );
			GraphicElement ge = new GraphicElement(labels[i].toString(),at, box);
			elements.add(ge);
		}

		for (GraphicElement e:elements) {
			e.doMap(map3Dto2D);
			e.setColor(drawColor);
		}
		
		// closed outline around the whole axis
		GraphicElement ge = new GraphicElement(GraphicElement.POLYLINE,
				new Point[] { new XY(0,0), new XY(w,0), new XY(w,h), new XY(0,h), new XY(0,0)  } );
		// The outline is kept only when a border or fill is wanted, and it is added after the
		// mapping loop, so it is not mapped.
		if(doBorder||fillColor!=null){
			if(fillColor!=null)ge.setFillColor(fillColor);
			ge.setStroke(stroke);
			elements.add(ge);
		}

		GBL.paintThis(this);

	}

	/**
	 * Takes effect at the next resized(), as do setNumChars and setFillColor.
	 */
	public void setDoBorder(boolean t) {
		doBorder = t;
	}

	public void setNumChars(int i) {
		numDigits = i;
	}

	public void setFillColor(Color c) {
		fillColor = c;
	}

	/**
	 * paintComponent re-applies colour and stroke to every element, so this and setStroke take
	 * effect at the next paint.
	 */
	public void setColor(Color c) {
		drawColor = c;
	}

	public void setStroke(BasicStroke bs) {
		stroke = bs;
	}

	/**
	 * Clamps the index into the list: with three pairs, 5 becomes 2 and -1 becomes 0. It then
	 * reads bottom from [0] and top from [1] and rebuilds.
	 */
	public void setRangeChoice(int r) {
		if (r > rangeOptions.length-1) {
			r = rangeOptions.length-1;
		}
		if (r<0) {
			r = 0;
		}
		presentRange = r;
		bottomValue = rangeOptions[presentRange][0];
		topValue = rangeOptions[presentRange][1];
		resized();
	}
	
	public int getRangeChoice(){
		return presentRange;
	}

	@Override
	public void mouseEventHandler(MouseEventHolder meh) {
		// A negative amount moves to the next pair and a positive one to the previous; listeners
		// are notified even when clamping leaves the choice unchanged.
		if (meh.wheelP()) {
			if ( meh.wheelAmount() < 0) {
				setRangeChoice(presentRange+1);
			} else if (meh.wheelAmount()>0){
				setRangeChoice(presentRange-1);
			}
			notifyChangeListeners("magnification");
		}

	}
	
	/**
	 * With bottom 0, top 10 and height 200, the value 2.5 gives (1-0.25)*200 = 150. Values at or
	 * past either end return the edge row, which also keeps an equal bottom and top from reaching
	 * the division.
	 */
	public double yOf(double val){
		if(val<=Math.min(bottomValue, topValue))return bottomValue<=topValue ? height-1 : 0;
		if(Math.max(bottomValue, topValue)<=val)return bottomValue<=topValue ? 0 : height-1;
		double frac = (val - bottomValue) / (topValue - bottomValue);
		double y = (1.0-frac) * height;
			if(y<0)y=0;
			if(y>height-1)y=height-1;
		return y;
	}

	ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	public void addChangeListener(ChangeListener cl){
		// Removing first prevents duplicate registration; re-adding moves the listener to the end
		// of the notification order.
		listeners.remove(cl);
		listeners.add(cl);
	}
	public void removeChangeListener(ChangeListener cl){
		listeners.remove(cl);
	}
	public void notifyChangeListeners(String reason){
		for(ChangeListener cl:listeners){
			// Each listener gets a new event whose source is the reason string.
			cl.stateChanged(new ChangeEvent(reason));
		}
	}
}
