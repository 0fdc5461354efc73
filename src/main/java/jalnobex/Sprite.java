/*
 * Draws a small outlined circle that is placed, hit-tested and saved by its center rather than its
 * top-left corner. The location methods convert between the two, findSelected tests a screen point
 * against the center, and toString and fromXMLLike write and read that center.
 */
package jalnobex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

import utilities.XMLLike;

public class Sprite extends JComponent {
	Graphics2D g2;
	double fracX; // the X position of this sprite as seen as a fraction
	double fracY;

	public void paintComponent(Graphics g) {
		int h = getHeight() - 1;
		int w = getWidth() - 1;
		g2 = (Graphics2D) g;
		g2.setStroke(new BasicStroke(1.0f));
		g2.setColor(Color.BLACK); // draw the outline
		g2.drawOval(0, 0, w, h);
	}

	private void resize() {
	}

	public void setLocation(java.awt.Point p) {
		setLocation(p.x, p.y);
	}

	// locations are the center of the sprite
	public Point getLocation() {
		Point p = super.getLocation();
		return new Point(p.x + getWidth() / 2, p.y + getHeight() / 2);
	}

	public void setLocation(int x, int y) {
		// Shifts by half the size, using integer division. For a 7 by 7 sprite that is 3, so
		// center (10,10) puts the corner at (7,7), and getLocation returns (10,10) again.
		super.setLocation(x - getWidth() / 2, y - getHeight() / 2);

	}

	public Sprite(int x, int y) {
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				resize();
			}
		});
		// The size is set before setLocation so that the centering offset uses 7 by 7 rather than
		// zero.
		setSize(7, 7);
		setLocation(x, y);
		setName("Sprite");
	}

	/**
	 * this is the point where the user clicked on the screen.
	 */
	public boolean findSelected(java.awt.Point mouseOnScreen) {
		if (!this.isVisible())
			return false;
		Point locationOnScreen = this.getLocationOnScreen();
		int deltax = mouseOnScreen.x - (locationOnScreen.x + getWidth() / 2);
		int deltay = mouseOnScreen.y - (locationOnScreen.y + getHeight() / 2);
		int distance = deltax * deltax + deltay * deltay;
		// Comparing squared values avoids a square root. The accepted radius is the diagonal,
		// about 9.9 pixels for 7 by 7.
		int size = getWidth() * getWidth() + getHeight() * getHeight();
		if (distance < size)
			return true;
		return false;
	}// findSelected

	public void fromXMLLike(XMLLike xmlLike) {
		// A missing x or y leaves -1 as that center coordinate.
		int x = -1;
		int y = -1;
		if (xmlLike.takeEntityIf("x"))
			x = Integer.valueOf(xmlLike.getEscapedTextString());
		if (xmlLike.takeEntityIf("y"))
			y = Integer.valueOf(xmlLike.getEscapedTextString());
		setLocation(x, y);
		xmlLike.mustEnd("sprite");
	}

	/**
	 * encapsulate this
	 */
	public String toString() {
		String rval = "";
		rval = XMLLike.encapsulate("x", getLocation().x);
		rval += XMLLike.encapsulate("y", getLocation().y);
		rval = XMLLike.encapsulate("sprite", rval);
		return rval;
	}// toString
}
