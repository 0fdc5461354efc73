package utilities;

import java.awt.Graphics2D;
import java.awt.Point;

/**
 * this class keeps a growing polyline as an array of ints which can be drawn on a Graphics
 */
public class PolyLine {

	int[] x = new int[1];
	int[] y = new int[1];
	int oldx, oldy;
	public int length = 0;
	public int pruneCount = 0;
	
	/**
	 * size must be at least 1, because add stores the point before it checks for growth.
	 */
	public PolyLine(int size) {
		x = new int[size];
		y = new int[size];
	}
	
	private int d (int dx,int dy) { return dx*dx + dy*dy; // square of distance between ..
	}
	
	public boolean isOutside(int l) {
		// Needs l >= 2. Three points in a row beyond the same side of the 0..4000 box are
		// collapsed, so off-screen stretches don't grow the array.
		if (x[l] < 0 && x[l-1]<0&& x[l-2]<0 ) return true;
		if (y[l] < 0 && y[l-1]<0&& y[l-2]<0 ) return true;
		if (x[l] > 4000 && x[l-1] > 4000 && x[l-2] > 4000 ) return true;
		if (y[l] > 4000 && y[l-1] > 4000 && y[l-2] > 4000 ) return true;
		return false;
	}
	
	/**
	 * we know x[first] exists and x[last] exists check if middle point can be eliminated 
	 * @param first
	 * @param middle should be first +1
	 * @param last
	 * @return true if the middle point can be dropped
	 */
	public boolean pruneP(int first, int middle, int last) {
		// point must be INSIDE big box
		int q = 6;
		int t= q*q;
	  // The middle point is kept when first and last are more than 6 pixels apart (squared
	  // distance over 36).
	  if (t < d(x[first]-x[last],y[first]-y[last])) return false;  // this minimum must be smaller than the input step size!!!!!
		int midx = (x[first] + x[last])/2;
		int midy = (y[first] + y[last])/2;
		// Only first and last are looked at. For example, (0,0) and (4,2) have midpoint (2,1) and
		// squared distance 5, so the middle is dropped. (0,0) and (6,0) give 9, so it is kept.
		if (5 < d(x[first]-midx, y[first]-midy)) return false;
		return true;
	}
	
	public long segments = 0;
	public long reduction = 0;
	
	public void add(int anX, int aY) {
		// Clamping keeps d() in int range: a difference of at most 20000, squared and summed, is
		// 8e8.
		if (anX < -10000) anX = -10000;
		if (10000 < anX) anX = 10000;
		if (aY < -10000) aY = -10000;
		if (10000 < aY) aY = 10000;
		// Counts every call, including points that are dropped later.
		segments++;
		x[length] = anX;
		y[length] = aY;
		length++;
		if (length >= 3) {
			if (isOutside(length-1)) {
			    // Drops the middle point by moving the newest point into its slot.
			    x[length-2]	= x[length-1];
				y[length-2] = y[length-1];
				length = length - 1;					
			}else {
		 		boolean prune = pruneP(length-3,length-2,length-1);
		 		if (prune) {
					x[length-2] = x[length-1];
					y[length-2] = y[length-1];
					length = length - 1;
				}
			}
		}
		// Grows as soon as the array is full, so the next add always has a free slot.
		if (length == x.length) {
			x = expandArray(x);
			y = expandArray(y);
		}
		}
	
	public void add(double x, double y) {
		add((int) Math.round(x), (int) Math.round(y));
	}
	
	public void add(Point center, double x, double y) {
		add((int) Math.round(x) + center.x, (int) Math.round(y) + center.y);
	}
	
	public void clear() {
		pruneCount = 0;
		 length = 0; 
			}

	private int expandIncrement = 16;

	public int[] expandArray(int[] oldArray) {
		// The increment doubles on each growth (32, 64, ...) up to 4096. Only the first length
		// entries are copied.
		expandIncrement = expandIncrement*2;
		if (expandIncrement > 4096) expandIncrement = 4096;
		int rval[] = new int[oldArray.length+expandIncrement];
		for (int i = 0; i < length; i++) {
			rval[i] = oldArray[i];
		}
		if (length > 20000) System.out.println("length now:"+ length);
		return rval;
	}

	public void draw(Graphics2D g2) { g2.drawPolyline(x, y, length); }
	
	public void fill(Graphics2D g2) { g2.fillPolygon(x, y, length); }
	
	public Point getPoint(int i) {
		return new Point(x[i],y[i]);
	}
	public Point first() { return getPoint(0); }
	public Point last() { return getPoint(length-1); }

}
