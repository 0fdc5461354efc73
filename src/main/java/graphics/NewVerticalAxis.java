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

//NewVerticalAxis allows the display of a linear scale in engineering notation (powers of 10^3)
//the scale includes a user settable number of divisions
//minimum and maximum zoom are user settable and the offset can be constrained to an edge value

public class NewVerticalAxis extends JComponent implements MouseEventHandler
{
	/**
	 * Rotated a quarter turn about X in the constructor.
	 */
	Map3Dto2D map3Dto2D = new Map3Dto2D();
	String banner;
	int justification;
	int numDivisions = 10;
	int numDigits = 5;
	double edgeValue = 1.0;
	double minZoom = 0.01;
	double maxZoom = 5.0;
	boolean topEdge = false;
	/**
	 * True while offset is pinned so edgeValue sits on the chosen edge; a press or a mouse move
	 * clears it, and align sets it again.
	 */
	boolean stuck = true;
	boolean doBorder = false;
	Color fillColor = null;
	Color drawColor = Color.black;
	BasicStroke stroke = new BasicStroke(1);
	int width;
	int height;
	/**
	 * offset is the value shown at y=height, the bottom edge; zoom is fractions of the height per
	 * unit, so zoom 1 spans one unit over the full height.
	 */
	double offset = edgeValue;
	double zoom = 1;
	/**
	 * Candidate steps within one decade; axisIncrement picks the first one not smaller than the
	 * ideal step.
	 */
	double increments[] = {1,2,2.5,3,5};
	ArrayList<GraphicElement> elements = new ArrayList<GraphicElement>();
	Graphics2D g2;

	public NewVerticalAxis(String banner, int numDivisions, int justification, boolean topEdge, double edgeValue, double minZoom, double maxZoom)
	{
		setName("NewVerticalAxis:"+banner);
		this.topEdge = topEdge;
		this.edgeValue = edgeValue;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		offset = this.edgeValue;
		this.banner = banner;
		this.numDivisions = numDivisions;
		this.justification = justification;
		this.addComponentListener(new ComponentAdapter() {@Override public void componentResized(ComponentEvent e) {resized();}});
		map3Dto2D.rotateAboutX(Math.PI/2);
		// Goes through the override below, which runs resized() before any real layout.
		this.setSize(2,2);
	}

	public void paintComponent(Graphics g)
	{
		g2 = (Graphics2D)g;
		for (GraphicElement ge: elements)
		{
			ge.setStroke(stroke);
			ge.setColor(drawColor);
			ge.render(g2);
		}
	}

	public void setSize(int w, int h)
	{
		// width and height keep the requested size; the component itself is made taller by one
		// division, e.g. 200 with 10 divisions becomes 220.
		if ((w == width) && (h == height)) return;
		width = w;
		height = h;
		super.setSize(w, (int)Math.round(h * (1.0+1.0/this.numDivisions)));
		this.resized();
	}
	public void setSize(Dimension d) {setSize(d.width,d.height);}

	String spaces = "                                                       ";
	int dragStartY;
	double dragStartValue;

	public double axisIncrement()
	{
		// Ideal step is two thirds of one division's value span, normalized into 1..10; e.g. a
		// span of 3 over 10 divisions gives 0.2, normalized to 2 with normalize 0.1, so the step
		// is 0.2. Anything above 5 falls back to 5.
		double perfect = Math.abs(valueOf(height)-valueOf(0.0))/numDivisions * 2.0/3.0;
		double normalize = 1.0;
		for (; perfect>10.0; perfect/=10.0)
			normalize *= 10.0;
		for (; perfect<1.0; perfect*=10.0)
			normalize /= 10.0;
		double increment = 1.0;
		for (int i=0; i<increments.length; i++)
		{
			increment = increments[i];
			if (increment >= perfect) break;
		}
		increment *= normalize;
		return increment;
	}

	public void resized()
	{
		// Every element is rebuilt from scratch on each call, in a new list that replaces the old
		// one when complete: the first resizes run on the main thread and the Swing thread at once.
		ArrayList<GraphicElement> elements = new ArrayList<GraphicElement>();
		int w = width-1;
		int h = height-2;
		
		// add the banner
		if (!banner.equals(""))
		{
			GraphicElement ge = new GraphicElement(banner, new XY(0,h/numDivisions/2), new Dimension(w,-h/numDivisions/2));
			elements.add(ge);
		}

		// decide how to label
		double increment = axisIncrement();
		// middle is snapped to a multiple of increment so labels land on round values; the loop
		// makes 4*numDivisions labels around it, and only those inside the axis are kept.
		double middle = Math.round(valueOf(height/2)/increment)*increment;
		for (int i=-2*numDivisions; i<2*numDivisions; i++)
		{
			double val = middle + i*increment;
			String label = SCMath.doubleToEng(val,numDigits,"NewVerticalAxis");
			int m = 2;
			Dimension box = new Dimension(width-m-m,-height/numDivisions/2);
			double y = yOfValue(val);
			XY at = new XY(m, y - box.height/2);
			// pad the label with spaces to get it to the right justification
			int numMore = numDigits-label.length();
			// it's possible for numMore to be negative and that causes an exception
			if (numMore < 0) numMore = 0;
			// SwingConstants.RIGHT puts the padding in front of the label, otherwise after it.
			if (justification==SwingConstants.RIGHT)
				label = spaces.substring(0,numMore)+label;
			else label = label+spaces.substring(0,numMore);
				GraphicElement ge = new GraphicElement(""+label,at,box);
			// adds the division to the list if the bottom of the tick mark is below the top edge of the axis
			// and the top of the tick mark is above the bottom edge of the axis.
			if ((height/numDivisions/2 < y) && (y < height+5))
				elements.add(ge);
		}

		// map the elements and put on the drawing color
		for (GraphicElement e: elements)
			{e.doMap(map3Dto2D); e.setColor(drawColor);}
		GraphicElement ge = new GraphicElement(GraphicElement.POLYLINE, new Point[]{
				new XY(0,0), new XY(w,0), new XY(w,h), new XY(0,h), new XY(0,0)});
		// The border element is built every time but only kept when a border or fill is requested.
		if (doBorder || fillColor != null)
		{
			if (fillColor != null) ge.setFillColor(fillColor);
			ge.setStroke(stroke);
			elements.add(ge);
		}
		this.elements = elements;
		GBL.paintThis(this);
	}

	public void setDoBorder(boolean t) {doBorder = t;}
	public void setNumChars(int i) {numDigits = i;}
	public void setFillColor(Color c) {fillColor = c;}
	public void setColor(Color c) {drawColor = c;}
	public void setStroke(BasicStroke bs) {stroke = bs;}

	public void mouseEventHandler(MouseEventHolder meh)
	{
		int y = meh.getLocationInThis(NewVerticalAxis.this).y;
		if (meh.pressedP())
		{
			dragStartY = y;
			dragStartValue = valueOf(y);
			stuck = false;
		}
		if (meh.draggedP())
		{
			double newValue = valueOf(y);
			// Shifts offset so the value under the pointer at press time stays under the pointer;
			// dragging does not call align.
			offset = offset - (newValue - dragStartValue);
			resized();
			notifyChangeListeners("dragged Offset");
		}
		if (meh.movedP())
			stuck = false;
		if (meh.wheelP())
		{
			processWheel(meh);
			notifyChangeListeners("magnification");
		}
	}

	public void processWheel(MouseEventHolder meh)
	{
		int amount = meh.wheelAmount();
		double newZoom = zoom;
		if (amount == 0) return;
		while (amount != 0)
		{
			// Each notch divides or multiplies by the wheel gain, e.g. gain 1.25 and two notches
			// up divide zoom by 1.5625; the result is then clamped to minZoom..maxZoom.
			if (amount > 0) newZoom = newZoom / GBL.thePreferencesMenu.getWheelGain();
			else newZoom = newZoom * GBL.thePreferencesMenu.getWheelGain();
			amount -= Math.signum(amount);
		}
		if (newZoom < minZoom) newZoom = minZoom;
		if (newZoom > maxZoom) newZoom = maxZoom;
		int y = meh.getLocationInThis(NewVerticalAxis.this).y;
		// The nearest tick's value is kept fixed while zooming by moving offset by the drift;
		// align may then override this.
		double pivot = findPivot(y);
		double value = valueOf(pivot);
		zoom = newZoom;
		double wouldBe = valueOf(pivot);
		offset = offset - (wouldBe-value);
		align();
	}

	public void align()
	{
		double wouldBe = yOfValue(edgeValue);
		if (topEdge)
		{
			// Pins edgeValue to y=0 once it would move below the top, or whenever stuck.
			if (((wouldBe>0) && topEdge) || stuck)
			{
				stuck = true;
				offset = offset + valueOf(wouldBe) - valueOf(0);
			}
		}
		else
		{
			// Pins edgeValue to y=height-1 once it would rise above the bottom, or whenever stuck.
			if (((wouldBe<(height-1))) || stuck)
			{
				stuck = true;
				offset = offset + valueOf(wouldBe) - valueOf(height-1);
			}
		}
		resized();
		GBL.paintThis(this);
	}
	// find value of the closest tick mark
	public double findPivot(double y)
	{
		// For example height 200 and 10 divisions give 20 pixels per division, so y=47 snaps to
		// 40.
		double per = (double)height/numDivisions;
		// y is measured from the top, and is in pixels
		double t = y;
		// convert t from pixels to divisions
		t = t / per;
		t = Math.round(t);
		// t is now in units of divisions
		t = t * per;
		// t is now in units of pixels
		return t;
	}

	// get the y coord of a value and limit it to the visible range of y coords (0 to height-1)
	public double yOf(double val)
	{
		double tmp = yOfValue(val);
		if (tmp < 0) tmp = 0;
		if (tmp > height-1) tmp = height-1;
		return tmp;
	}

	public double yOfValue(double val)
	{
		// value is what we want to display as a y coord
		double y = (val - offset) * zoom * height;
		// Inverse of valueOf; e.g. offset 0, zoom 0.5 and height 200 put the value 1 at y=100.
		y = height - y;
		// we return y
		return y;
	}

	public double valueOf(double y)
	{
		// y is measured from the top and is in pixels
		y = (height - y) / height;
		// y is now a fraction of the height, measured from the bottom
		// now we have to find the value that is y away from the value at offset
		double val = (y / zoom) + offset;
		// now value is in real units
		return val;
	}

	ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	/**
	 * Removing first keeps each listener registered once and moves it to the end.
	 */
	public void addChangeListener(ChangeListener cl)
	{listeners.remove(cl);listeners.add(cl);}

	public void removeChangeListener(ChangeListener cl)
	{listeners.remove(cl);}

	public void notifyChangeListeners(String reason)
	{
		for (ChangeListener cl: listeners)
			cl.stateChanged(new ChangeEvent(reason));
	}

	public double getOffset() {return offset;}
	public double getZoom() {return zoom;}

	/**
	 * Neither setter calls resized or align; the display only changes on the next resized().
	 */
	public void setOffset(double offset) {this.offset = offset;}
	public void setZoom (double zoom) {this.zoom = zoom;}

}
