package milavik;

import graphics.GraphicElement;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

import utilities.XYZ;

/* 
 * The purpose of this class is to take a collection of wires
 * (i.e. a problem set definition) and create an efficient (minimized) version for
 * subsequent evaluation.
 *
 * Optimization is to reduce number of segments to minimize while maintaining the best accuracy.
 * In no particular order, optimizations include:
 * 	large wires are as long as possible
 * 	fewest possible number of wires
 *  segment sizes are as large as possible
 *  
 * Constraints are:
 * 	accuracy required or meters squared / segment
 *  no touching wires -- single point at each node or end
 *  wires don't overly the same space
 *  no segment is shorter than lambda/10
 *  wire segments are contiguous (no holes) : Maybe not a requirement at this level
 *  etc
 *  
 *  Other papers say:
 *  Wire radii < length > 50
 *  Segment length is multiple of 2.5
 *  Segment length < 1/2 wire length-- and segments per strip >= 6
 *  etc
 *  
 *  From "Numerical Electromagnetics Code (NEC)—Basic Scattering Code Part 1 Code Description, by G. J. BURKE and A. J. POGGIO"
 *  A good rule of thumb is to make the length of a segment about 0.1 λ
 *  
 */
public class WireOptimizer {
	double cmps = 299792458; //Speed of light
	double frequency = cmps;
	public void setFrequency(double f) { frequency = f;}
	double radius = cmps / frequency * .0001 * 2.5;
	public void setRadius(double r) {radius=r;}
	
	/**
	 * A point where things connect. 
	 */
	ArrayList<PinS> points = new ArrayList<PinS>();
	ArrayList<Wire> wires = new ArrayList<Wire>();
	
	/**
	 * A LUMPed or STRIP source.
	 */
	class Lump {
		Wire onWire=null;
		double fraction, voltage=0, radians=0, res=0, react=0, maxLengthAtPoint = Double.MAX_VALUE;
		public Lump(double f, double r, double x, double v, double degrees) {
			if (f<0) f=0; if (f>1) f=1;
			// Rounding to hundredths lets addLump's exact == test merge lumps placed at nearly the
			// same spot, e.g. 0.333 becomes 0.33.
			f = Math.round(f*100)/100.;
			fraction = f; voltage = v;
			// Degrees are converted to radians, so 90 becomes π/2.
			radians = 2*Math.PI * degrees / 360;
			res = r; react = x; 
		}
		public String toString() {
			String rval = "LorS[";
			if (onWire!=null) rval  += onWire.lumps.indexOf(this);
			rval += "]@"+String.format("%3.2f",fraction);
			if (res != 0)  rval += " R:" + String.format("%6.2f", res);
			if (react != 0)  rval += " X:" + String.format("%6.2f", react);
			if (voltage != 0)  rval += " V:" + String.format("%6.2f", voltage);
			if (radians != 0)  rval += " phi:" + String.format("%4.3f", radians);
			return rval;
		}		
	}

	/**
	 * A point where things connect. 
	 */
	class PinS extends XYZ {
		double maxLength = Double.MAX_VALUE, maxRadius = 0.;
		ArrayList<Wire> wireEnds = new ArrayList<Wire>();
		public PinS(XYZ p) {
			super(p);
		}
		public PinS(double... args) { super(args); }
		public PinS(PinS from, PinS to, double part, double of)
		{
			super(from, to, part, of);
		}
		/**
		 * Returns the stored point equal to this one, or registers this one, so wires meeting at
		 * an end share one PinS and its wireEnds list.
		 */
		public PinS find() {
			Iterator<PinS> iterator = points.iterator();
			while (iterator.hasNext()) {
				PinS p = iterator.next();
				if (p.equals(this)) return p;
			}
			points.add(this);
			return this;			
		}

		public String fmt3(double d) {
			return String.format("%.3f", d);
		}

		public String toString() {
			String rval="";
			String comma="";
			rval = "Point["+points.indexOf(this)+"]";
			if (maxLength != Double.MAX_VALUE) rval+=" length:" + maxLength+"...";
			rval += " @"+x+","+y+","+z+" wires:{";
			for (Wire w: wireEnds) {
				rval += comma + wires.indexOf(w);
				comma=",";
			}
			rval += "}";
			return rval;
		}
	}
	
	/**
	 * Wires conn PinS together with optional sources. First and last are the two PinS at its ends.
	 */
	class Wire {
		PinS from, to;
		double wireLength;
		String name="";
		ArrayList<Lump> lumps = new ArrayList<Lump>();
		double numSegs = 1;
		public Wire(String n, PinS f, PinS t)
		{
			name = n;
			from = f;
			to = t;
			wireLength = f.distance(t);
		}
		public String toString() {
			String rval = "";
			rval += "Wire["+ wires.indexOf(this)+"]:."+name+"/"+numSegs+":";
			rval += points.indexOf(from) + " to " + points.indexOf(to);
			return rval;
		}
		/** Add a lump to the wire, combining as necessary. */
		public void addLump(Lump n) {
			// Lumps stay sorted by ascending fraction. One at an equal fraction is merged into the
			// existing lump, and n is dropped without getting onWire.
			for (int i=0; i<lumps.size(); i++) { 
				Lump lump = lumps.get(i);
				if (lump.fraction == n.fraction) {
					combineLumps(lump, n);
					return;
				}
				else if (n.fraction < lump.fraction) {
					lumps.add(i, n);
					n.onWire  = this;
					return;
				}
			}
			lumps.add(n);
			n.onWire  = this;
		}
	}
	
	public Wire addWire(double... args)
	{
		if (args.length != 6) throw new java.lang.ArithmeticException();
		return addWire(null, new XYZ(args[0], args[1], args[2]), new XYZ(args[3], args[4], args[5]));
	}
	double lambda = 20; //Wavelength in meters
	int wireNum = 0;
		
	/**
	 * Add a wire between two points, reusing existing points where they coincide.
	 * Unnamed wires get a sequential number as name.
	 */
	public Wire addWire(String n, XYZ from, XYZ to) {
		// Unnamed wires are numbered from 1 by a counter that is never reset.
		if (n==null) n = new StringBuilder().append(++wireNum).toString();
		PinS f = new PinS(from).find();
		PinS t = new PinS(to).find();
		/* reject wires shorter than lambda/10000 */
		if (f.distance(t) < lambda*0.0001) throw new java.lang.ArithmeticException();
		Wire w = new Wire(n, f, t);
		f.wireEnds.add(w);
		t.wireEnds.add(w);
		wires.add(w);
		return w;
	}

	
	/**
	 * Combine the values of these lumps into o leaving n to be thrown away. They must be at the
	 * same fraction location on the wire.
	 */
	public void combineLumps(Lump o, Lump n) {
		// Voltages add as phasors: 3 V at 0° plus 3 V at 180° gives 0 V. Resistance and reactance
		// simply add.
		double x = o.voltage * Math.cos(o.radians) + n.voltage * Math.cos(n.radians);
		double y = o.voltage * Math.sin(o.radians) + n.voltage * Math.sin(n.radians);
		o.voltage = Math.sqrt(x*x + y*y);
		o.radians = Math.atan2(y,x);
		o.res +=  n.res;
		o.react += n.react;
	}
	/** Add a voltage source of v volts at phase phz degrees at fraction frac of wire w. */
	public void addSource(Wire w, double frac, double v, double phz) {
		w.addLump(new Lump(frac, 0, 0, v, phz));
	}
	public void addLoad(Wire w, double frac, double r, double x) {
		w.addLump(new Lump(frac, r, x, 0, 0));
	}
	public void dump(String message) {
		System.out.println("WireOptimizer:"+message);
		for (PinS p: points) System.out.println("\t"+p);
		for (Wire w: wires) {
			System.out.println("\t"+w);
			for (Lump lump: w.lumps) System.out.println("\t\t"+lump);
		}
	}

	/**
	 * Split wire w into two at the fractional location fraction. Fraction is 0 to 1 scale 
	 * Must be >0 and <1. w is removed and the new wires are returned in an array[2]
	 * or null if splitting not possible.
	 */
	public Wire[] splitWire(Wire w, double fraction) {
		if (fraction==0) return null;
		if (fraction==1) return null;

		PinS f = w.from;
		PinS t = w.to;

		// The old wire leaves both end lists before the halves are added, so the ends list only
		// the new pieces.
		wires.remove(w);
		t.wireEnds.remove(w);
		f.wireEnds.remove(w);
		
		PinS divideAt =  new PinS(f, t, fraction, 1).find();
		Wire left = addWire(w.name+".1", w.from, divideAt);
		Wire right = addWire(w.name+".2", divideAt, w.to);
		
		// Lump fractions are rescaled to each half. Splitting at 0.25 moves 0.1 to 0.4 on the left
		// and 0.5 to 0.333 on the right. A lump exactly at the split goes left at 1.0.
		for (Lump lump: w.lumps) {
			if (lump.fraction <= fraction) {
				lump.fraction /= fraction;
				left.addLump(lump);
			}
			else {
				lump.fraction = (lump.fraction - fraction) / (1 - fraction);
				right.addLump(lump);
			}
		}
		return new Wire[] {left, right};
	}
	/** In meters squared over /Lambda^2 length of the wire to be traversed */
	double maxErrorAllowed = 0.1; 
	
	public  void  pickSegmentSize(Wire wire)
	{
		double maxError = 1.0; 
		while (maxError > maxErrorAllowed)
		{
			for (Lump lump: wire.lumps)
			{
				
			}
		}
	}

	/**
	 * Calc Approximate Size of segments so that average error is less than some maximum.
	 */
	public void pickSegmentSizes() {
		for (Wire wire : wires) pickSegmentSize(wire);
	}
	/**
	 * Sets and returns the max length of the given point: the length of the shortest wire ending there.
	 */
	public double shortestAt(PinS point) {
		// Resetting first makes repeated calls reflect the current wires. A point with no wire
		// ends keeps MAX_VALUE.
		point.maxLength = Double.MAX_VALUE;
		for (Wire w: point.wireEnds) {
			point.maxLength = Math.min(point.maxLength, w.from.distance(w.to));
		}
		return point.maxLength;
	}
	/** Returns the length of the shortest wire. Has the side effect of setting max length on all points */ 
	public double shortest() {
		double rval = Double.MAX_VALUE;
		for (PinS point: points) {
			double tmp = shortestAt(point);
			if (tmp < rval) rval = tmp;
		}
		System.out.println("shortest");
		return rval;
	}
	double maxGrowthRate = 2;
	/**
	 * Make the segments as long as possible within reason and split wires as necessary. When done, each wire will have
	 * numSegs set to its number of segments.
	 */
	public void segmentWires(double noLongerThan) {
		// The trial length starts at the shortest wire and doubles each pass, capped at
		// noLongerThan.
		double segmentLength = shortest();
		boolean changed = true;
		while (changed) {
			changed = false;
			segmentLength = Math.min(segmentLength, noLongerThan);
			// This iterates over a copy because splitWire removes and adds wires during the pass.
			for (Wire w : new ArrayList<Wire>(wires)) {
				double numSegs = (int) Math.round(w.from.distance(w.to) / segmentLength);
				// Carving only happens while the trial length is under the cap. At the cap, every
				// wire just records its count and the loop ends.
				if (segmentLength < noLongerThan && numSegs > 10)
				{
					// This cuts one trial-length piece off each end. For a 5 m wire at 0.1 m,
					// numSegs is 50: the first cut leaves 0.1 m and 4.9 m, and cutting that at
					// 48/49 leaves 4.8 m and 0.1 m. The pieces are handled on the next pass.
					Wire[] handles = splitWire(w, 1./numSegs);
					splitWire(handles[1], (numSegs - 2) / (numSegs - 1));
					changed=true;
					dump("wires after carve");
				}
				else
				{
					w.numSegs = (int)Math.ceil(w.from.distance(w.to) / segmentLength);
				}
			}
			segmentLength *= maxGrowthRate;
		}
	}
	
	public ArrayList<GraphicElement> test() {
		GraphicElement wireEnds = new GraphicElement(GraphicElement.DOT_MARKER); // RED: Wire ends
		GraphicElement segmentEnds = new GraphicElement(GraphicElement.DOT_MARKER); // Green: segment ends
		
		ArrayList<GraphicElement> elements =new ArrayList<GraphicElement>();
		GraphicElement e;
		
		Wire w1 = addWire(0., 0., 0., 0., 0., 5.);
		Wire w2 = addWire(0., 0., 5., 5., 0., 5.);
		Wire w3 = addWire(5., 0., 5., 5., 0., 0.);
		addWire(5., 0., 0., 0., 0., 0.);
		addWire(0., 0., 0., 0., -.1, 0.);
		w1.addLump(new Lump(0.333, 1,2,3,4));
		w2.addLump(new Lump(0.5, 1,2,0,0 ));
		w3.addLump(new Lump(0.666, 0,0,3,4));
	
		for (Wire w: wires) {
			e = new GraphicElement(w.name, new XYZ(w.to, w.from, .5, 1));
			elements.add(e);
			
			e = new GraphicElement(GraphicElement.POLYLINE, new XYZ[] {w.to, w.from});
			elements.add(e);
		
			for (Lump lump: w.lumps) {
				if (lump.voltage != 0) elements.add(new GraphicElement(GraphicElement.SQUARE_MARKER, new XYZ[] {new XYZ(w.from, w.to, lump.fraction, 1)}));
				if (lump.res != 0  ||  lump.react != 0) elements.add(new GraphicElement(GraphicElement.CIRCLE_MARKER, new XYZ[] {new XYZ(w.from, w.to, lump.fraction, 1)}));
			}
		}
		
		dump("Raw Wires");
		
		double maxSegLen = 0.4;
		segmentWires(maxSegLen);
		
		dump("Final");
		
		for (Wire wire : wires)
		{
			e=new GraphicElement(GraphicElement.POLYLINE);
			e.add(new XYZ[] {wire.from,wire.to});
			if (wire.numSegs > 1)
			{
				// These are only the interior boundaries, i = 1 to numSegs-1. The ends are drawn
				// with the wire itself.
				for (double i=1; i<wire.numSegs; i++)
				{
					XYZ p = new XYZ(wire.from, wire.to, i, wire.numSegs);
					segmentEnds.add(new XYZ[] {p});
				}
			}
		}
		segmentEnds.setColor(Color.green);
		wireEnds.setColor(Color.red);
		for (PinS p : points)
		{
			// Only points shared by two or more wires are marked as junctions.
			if (p.wireEnds.size()>1)
			{
				wireEnds.add(new XYZ[] {p});
			}
		}
		if (segmentEnds.size()>0) elements.add(segmentEnds);
		if (wireEnds.size()>0) elements.add(wireEnds);
		return elements;
	}
}
