/*
 * A horizontal slider whose state is one fraction, sliderFraction, mapped across the component's
 * width. A mouse press or drag with button 1 sets the fraction from the pointer's x position and
 * notifies the change listeners. layOut then caches the size, clamps the fraction to 0..1 and
 * repaints. paintResizable draws the background, a border and a vertical handle at that fraction.
 */
package graphics;

import jalnobex.GBL;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import utilities.MouseEventHandler;
import utilities.MouseEventHolder;
import utilities.Resizable;
import utilities.XY;

public class Slider extends Resizable implements MouseEventHandler
{

	double sliderMin;
	double sliderMax;

	public Slider(String name)
	{super(name);}
	
	double sliderFraction = 0.5;
	int width = 2;
	int height = 2;
	XY origin = new XY(1,1);
	boolean doFill = true;
	Color fillColor = Color.white;
	
	// f=0 puts the handle all the way on the left edge of the axis
	// 0<= f <= 1.0 puts the handle in a linear range across the axis
	
	@Override
	public void paintResizable(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		
		// fill the bg
		g2.setColor(fillColor);
		if (doFill)
			g2.fillRect(0, 0, width-1, height-1);
		
		// draw a border around the bg
		g2.setColor(Color.black);
		g2.drawRect(0, 0, width-1, height-1);
		
		// draw the handle
		g2.setStroke(new BasicStroke(1));
		g2.setStroke(new BasicStroke(3));
		// The handle's x is the width times the fraction, kept at least 2 pixels inside each edge.
		// For example, width 200 and fraction 0.25 give x 50; fraction 1 gives 200, which becomes
		// 198.
		int tmp = (int)Math.round(getWidth() * sliderFraction);
		if (tmp > (getWidth()-2)) tmp = getWidth()-2;
		if (tmp < 2) tmp = 2;
		g2.drawLine(tmp, 0, tmp, getHeight()-1);
		
	}

	@Override
	public void layOut()
	{
		width = this.getWidth();
		height = this.getHeight();
		sliderMin = 1;
		sliderMax = this.getWidth()-1-2;
		origin = new XY(width/2,width/2);
		if (sliderFraction < 0) sliderFraction = 0;
		if (sliderFraction > 1) sliderFraction = 1;
		GBL.paintThis(this);
	}

	boolean payAttention=false;

	public void mouseEventHandler(MouseEventHolder meh)
	{
		// The handler follows the mouse only after a button-1 press inside the slider. It keeps
		// following while button 1 stays down and the pointer has not exited. Releasing or leaving
		// ends it until the next press.
		payAttention = payAttention & meh.btn1P() & !meh.exitedP();
		payAttention = payAttention | (meh.btn1P() & meh.pressedP());
		if (!payAttention) return;
		XY loc = new XY(meh.getLocationInThis(this));
		if (meh.btn1P())
		{
			// Math.max keeps a zero width from dividing by zero. An x past the right edge can give
			// a fraction above 1 until layOut clamps it.
			sliderFraction = (double)loc.x/Math.max(1, this.getWidth());
			for (ChangeListener cl: changeListeners)
				{cl.stateChanged(new ChangeEvent(meh));}
			layOut();
			return;
		}
	}
	
	ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	
	/**
	 * Removing first keeps each listener in the list once; adding it again moves it to the end of
	 * the notification order.
	 */
	public void addChangeListener(ChangeListener cl)
	{changeListeners.remove(cl); changeListeners.add(cl);}
	public void setF(boolean doit) {doFill = doit;}
	public void setFillColor(Color c) {fillColor = c;}
	public void setFraction(double f) {sliderFraction = f; GBL.paintThis(this);}
	public double getFraction() {return sliderFraction;}

}
