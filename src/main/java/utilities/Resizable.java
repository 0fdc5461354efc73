package utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * Resizables serve as prototypes for smaller components that need to have a variable size
 * dragged by the window manager, There are auto bounds in the dragCorner that will not allow the corner to extend
 * outside the frame, they guarantee a border no thinner than marginInParent pixels Thus drawing is where the work is or
 * can be done The use of such Resizables implies correspondingly smaller actual objects that are laid on top of the
 * Resizable to the extent that the Resizable size is changed.
 *
 */

public class Resizable extends JComponent
{
    int marginInParent = 10;
    private String resizableName = "resizable";
    public Resizable(String name)
    {
	resizableName = name;
	setName(name);
	// Every size change reruns the subclass layout.
	addComponentListener(new ComponentAdapter()
	{
	    public void componentResized(ComponentEvent e)
	    {
		layOut();
	    }
	});
    }

    public String getResizableName()
    {
	return resizableName;
    }

    private boolean drawBoundingBox = false;
    private boolean fillBoundingBox = false;
    protected Color theResizableBackgroundColor = Color.WHITE;

    public void setStrokeCharacteristics(Graphics2D g2, int width)
    {
	g2.setStroke(new BasicStroke(width));
    }

    public void setStrokeCharacteristics(Graphics2D g2, int width, int on, int off)
    {
	g2.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f,
		new float[]
		{ on, off }, 0.0f));
    }

    public void visiblePaintComponent(Graphics g)
    {
	paintComponent(g);
    }

	@Override
    public void paintComponent(Graphics g)
    {
	Graphics2D g2 = (Graphics2D) g;
	if (getFillBoundingBox())
	{
	    g2.setColor(theResizableBackgroundColor);
	    g2.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
	// Order matters: the fill goes under the subclass drawing and the outline goes on top.
	paintResizable(g);
	if (getDrawBoundingBox())
	{
	    g2.setStroke(new BasicStroke(1.0f));
	    g2.setColor(Color.black);
	    g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
    }

    // layOut must be overridden in the derived class to do the layout
    @Override
	public void setLocation(int x, int y)
    {
	// Moving also reruns layOut, and a moved component does not get componentResized.
	super.setLocation(x, y);
	layOut();
    }

    @Override
	public void setLocation(Point p)
    {
	super.setLocation(p);
	layOut();
    }

    public void layOut()
    {
    }

    public void paintResizable(Graphics g)
    {
    }

    public void forwardMouseEvent(MouseEventHolder meh)
    {
	System.out.println("Resizable forwardedMouseEvent");
    }

    // modes for editing by dragging corners
    public static final int MOVE = 0;
    public static final int DRAG_LOWER_LEFT = 1;
    public static final int DRAG_LOWER_RIGHT = 2;
    public static final int DRAG_UPPER_RIGHT = 3;
    private int resizingMode = MOVE; // one of the modes above

    /**
     * A point within 7 pixels of a corner selects that corner's mode, and the upper-left corner
     * selects MOVE. Corners are tested in this order, so when a small component's corners overlap,
     * the earlier one wins. When it returns false, resizingMode is left unchanged.
     */
    public boolean resizableFindSelectableCorner(Point locationOnScreen)
    {
	if (!isVisible()) return false;
	XY ul = new XY(getLocationOnScreen());
	XY lr = ul.add(getSize());
	XY los = new XY(locationOnScreen);
	boolean rval = true;
	if (!isFocusable()) System.out.println("Resizable not focusable:"+getName());
	final int precision = 7;
	if (los.distanceTo(lr.x, lr.y) < precision)
	    resizingMode = DRAG_LOWER_RIGHT;
	else if (los.distanceTo(lr.x, ul.y) < precision)
	    resizingMode = DRAG_UPPER_RIGHT;
	else if (los.distanceTo(ul.x, lr.y) < precision)
	    resizingMode = DRAG_LOWER_LEFT;
	else if (los.distanceTo(ul.x, ul.y) < precision)
	    resizingMode = MOVE;
	else
	    rval = false;
	return rval;
    }

    /**
     * Uses the mode chosen by the last resizableFindSelectableCorner. Each drag mode moves only
     * the two edges that meet at its corner.
     */
    public void resizableDragCorner(Point locationInWindow, Rectangle parent)
    {
	XY ul = new XY(getLocation());
	XY lr = ul.add(getSize());
	switch (resizingMode)
	{
	// MOVE keeps the size, and the pointer becomes the new upper-left corner.
	case MOVE:
	    ul.x = locationInWindow.x;
	    ul.y = locationInWindow.y;
	    lr.x = locationInWindow.x + getWidth();
	    lr.y = locationInWindow.y + getHeight();
	    break;
	case DRAG_LOWER_LEFT:
	    ul.x = locationInWindow.x;
	    lr.y = locationInWindow.y;
	    break;
	case DRAG_LOWER_RIGHT:
	    lr.x = locationInWindow.x;
	    lr.y = locationInWindow.y;
	    break;
	case DRAG_UPPER_RIGHT:
	    ul.y = locationInWindow.y;
	    lr.x = locationInWindow.x;
	    break;
	}
	// Keeps the component at least 10x10.
	if (ul.x > lr.x - 10)
	    lr.x = ul.x + 10;
	if (ul.y > lr.y - 10)
	    lr.y = ul.y + 10;
	// When the right or bottom limit applies, the component takes its current width or height
	// again and is pushed back instead of shrinking.
	if (lr.x > parent.x + parent.width - marginInParent)
	{
	    lr.x = parent.x + parent.width - marginInParent;
	    ul.x = lr.x - getWidth();
	}
	if (lr.y > parent.y + parent.height - marginInParent)
	{
	    lr.y = parent.y + parent.height - marginInParent;
	    ul.y = lr.y - getHeight();
	}
	// Top and left are checked last, so they win when both limits apply. They are measured from 0,
	// not from parent.x or parent.y.
	if (ul.y < marginInParent)
	{
	    ul.y = marginInParent;
	    lr.y = marginInParent + getHeight();
	}
	if (ul.x < marginInParent)
	{
	    ul.x = marginInParent;
	    lr.x = marginInParent + getWidth();
	}
	// setLocation reruns layOut, and setSize reruns it again through componentResized when the
	// size changes.
	setLocation(ul);
	setSize(lr.x - ul.x, lr.y - ul.y);
    }

    // accessors
	public boolean getFillBoundingBox()
    {
	return fillBoundingBox;
    }

	public void setFillBoundingBox(boolean fillBoundingBox)
    {
	this.fillBoundingBox = fillBoundingBox;
    }

	public boolean getDrawBoundingBox()
    {
	return drawBoundingBox;
    }

	public void setDrawBoundingBox(boolean drawBoundingBox)
    {
	this.drawBoundingBox = drawBoundingBox;
    }

}
