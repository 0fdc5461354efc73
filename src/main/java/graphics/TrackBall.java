/*
 * Draws a white square with a circle whose diameter is the width, and a crosshair through the
 * circle's centre; layOut recomputes that centre after each resize.
 */
package graphics;

import jalnobex.GBL;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import utilities.MouseEventHandler;
import utilities.MouseEventHolder;
import utilities.Resizable;
import utilities.XY;

public class TrackBall extends Resizable implements MouseEventHandler
{
	
	public TrackBall(String name)
	{super(name);}
	
	int width = 2;
	int height = 2;
	XY origin = new XY(1,1);
	

	@Override
	public void paintResizable(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.setColor(Color.white);
		g2.fillRect(0, 0, width-1, height-1);
		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke(1));
		g2.drawOval(0, 0, width-1, width-1);
		g2.drawLine(origin.x, 0, origin.x, origin.y*2-1);
		g2.drawLine(0, origin.y, origin.x*2-1, origin.y);
	}

	@Override
	public void layOut()
	{
		width = this.getWidth();
		height = this.getHeight();
		// Both coordinates come from the width, so the crosshair stays centred in the circle. For
		// example, width 100 gives origin (50,50), and the lines run from 0 to 99.
		origin = new XY(width/2,width/2);
		GBL.paintThis(this);
	}

	public void mouseEventHandler(MouseEventHolder meh)
	{
		if (!meh.btn1P()) return;
		XY loc = new XY(meh.getLocationInThis(this));
		if (meh.btn1P())
		{
			origin.distance(loc);
			int x = origin.x;
		}
	}
	
}
