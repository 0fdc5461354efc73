package utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

/**
 * An integer point with arithmetic that returns new XYs. It also tracks the candidate closest to
 * itself: keepClosest offers points with a tag, and the nearest one so far is kept.
 */
@SuppressWarnings("serial")
public class XY extends Point
{
	/** setIgnore value: distances count x only. */
	public static final int IGNOREY = 1;

	/** Distance to the closest point offered so far (huge until one is offered). */
	public double closestD = java.lang.Double.MAX_VALUE;
	Point closestPoint = null;
	Object tag = null;
	int ignore = 0;

	public XY(){super();}
	public XY(int x, int y){super(x, y);}

	/** Rounds to the nearest pixel. */
	public XY(double x, double y)
	{
		super();
		setLocation(x, y);
	}// .ctor

	public XY(Point p){super(p);}
	public XY(Dimension d){super(d.width, d.height);}

	public XY add(Point p){return new XY(x + p.x, y + p.y);}
	public XY add(Dimension d){return new XY(x + d.width, y + d.height);}
	public XY add(int dx, int dy){return new XY(x + dx, y + dy);}
	public XY plus(int dx, int dy){return add(dx, dy);}
	public XY sub(Point p){return new XY(x - p.x, y - p.y);}
	public XY sub(int dx, int dy){return new XY(x - dx, y - dy);}
	public XY minus(int dx, int dy){return sub(dx, dy);}

	/** A plain Point with the same coordinates. */
	public Point asPoint(){return new Point(x, y);}

	public double distanceTo(int px, int py){return distance(px, py);}

	/** True when this point, on screen, lies in the showing component. */
	public boolean isInside(Component c)
	{
		return isInside(c, this);
	}// isInside

	/** True when the screen point lies in the component's screen bounds; a hidden one is never hit. */
	public static boolean isInside(Component c, Point locationOnScreen)
	{
		if (c == null || locationOnScreen == null || !c.isShowing()) return false;
		Point ul = c.getLocationOnScreen();
		return locationOnScreen.x >= ul.x && locationOnScreen.x < ul.x + c.getWidth()
			&& locationOnScreen.y >= ul.y && locationOnScreen.y < ul.y + c.getHeight();
	}// isInside

	/** IGNOREY makes keepClosest measure the x distance only; 0 measures both. */
	public void setIgnore(int what){ignore = what;}

	/** Keeps (px,py) and its tag if it is closer to this point than any offered before. */
	public void keepClosest(double px, double py, Object t)
	{
		double d = (ignore == IGNOREY) ? Math.abs(px - x) : distance(px, py);
		if (d >= closestD) return;
		closestD = d;
		closestPoint = new XY(px, py);
		tag = t;
	}// keepClosest

	public void keepClosest(int px, int py, Object t){keepClosest((double) px, (double) py, t);}
	public void keepClosest(XY p, Object t){keepClosest((double) p.x, (double) p.y, t);}

	/** The tag of the closest point, null if none was offered. */
	public Object getTag(){return tag;}

	/** The closest point offered, null if none was. */
	public Point getClosestPoint(){return closestPoint;}

	/** Of the trackers, the one whose closest point is nearest, if no more than max away; else null. */
	public static XY pickClosestNoMoreThan(int max, XY... trackers)
	{
		XY best = null;
		for (XY t : trackers) {
			if (t.closestD > max) continue;
			if (best == null || t.closestD < best.closestD) best = t;
		}
		return best;
	}// pickClosestNoMoreThan
}// class XY
