/*
 * Keeps impedance points keyed by frequency in MHz, in ascending order, and answers queries at any
 * frequency. In-range queries are interpolated linearly between neighbours. Queries beyond either
 * end are extrapolated from the two outermost points at that end. Those pairs are cached by
 * setSeconds after each addItem. Points not covering a frequency are reported through
 * GBL.theWarnDialog.
 */
package jalnobex;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class Impedances {
    Map.Entry<Double, Complex> second=null;
    Map.Entry<Double, Complex> secondToLast=null;
    TreeMap<Double, Complex> pointTree = new TreeMap<Double,Complex>();
    Complex results = Complex.FIFTY;
    public double getLowestFreq() {
    	Map.Entry<Double, Complex> first = pointTree.firstEntry();
    	if(first==null) return 0;
    	return first.getKey();
    }
    public double getHighestFreq() {
    	Map.Entry<Double, Complex> last=pointTree.lastEntry();
    	if(last==null)	return 0;
    	return last.getKey();
    }
	public int getSize() { return pointTree.size(); }
	
	
	public Impedances(String name){
		setName(name);


		}
	/**
	 * Needs a non-empty tree, which addItem ensures. Each end entry is briefly removed so its
	 * inner neighbour can be read, then put back. With a single point, both second and
	 * secondToLast end up null.
	 */
	public void setSeconds(){
		Map.Entry<Double, Complex> first = pointTree.firstEntry();
		pointTree.remove(first.getKey());
		second=pointTree.firstEntry();
		pointTree.put(first.getKey(), first.getValue());
		
		Map.Entry<Double, Complex> last = pointTree.lastEntry();
		pointTree.remove(last.getKey());
		secondToLast=pointTree.lastEntry();
		pointTree.put(last.getKey(), last.getValue());
	
	}
	/**
	 * Linear blend of real and imaginary parts. frac 0 gives below, 1 gives above, and values
	 * outside 0..1 extrapolate.
	 */
	public Complex travel(Complex below, Complex above, double frac) {
		
		Complex rval=new Complex(below.real()+(above.real()-below.real())*frac,below.imag()+(above.imag()-below.imag())*frac);
		return rval;
	}
	
	/**
	 * Measures the relative distance to the nearer bound. With a=10, b=20 and what=20.1,
	 * distanceB=0.005, so there is no warning. At what=21, distanceB=0.05, which warns.
	 */
	public void checkOutOfRange(double a,double what,double b) {
		if(a<=what&&what<=b)return;//in range

		double distanceA=Math.abs((a-what)/a);
		double distanceB=Math.abs((b-what)/b);

		double distance=Math.min(distanceA, distanceB);
		if(distance<0.01) return;//within one percent counts as in range
		warn(what);//out of testable range
	}
	
	/**
	 * With no points, the result is null, after a warning if warnIf is set. With one point, that
	 * value is returned at every frequency.
	 */
	public Complex 	findImpedance(double freq,boolean warnIf,boolean extrapolate) {
		
		if(pointTree.size()==0) {return warnIf ? warn(freq) : null; }
			
		if(pointTree.size()==1) {
			return pointTree.firstEntry().getValue();
			
		}

		
		Map.Entry<Double, Complex> below = pointTree.floorEntry(freq);
		Map.Entry<Double, Complex> above = pointTree.ceilingEntry(freq);
		if(!extrapolate) {
			if(freq<pointTree.firstKey()) return null;
			if(freq>pointTree.lastKey()) return null;
		}
		
		// The frequency is below the first key. above is set to the first point and below to the
		// second, so frac may exceed 1. With points at 10 and 20 and freq 5:
		// frac=(5-20)/(10-20)=1.5, so the result is v20+(v10−v20)·1.5.
		if(below==null) {
			above=pointTree.firstEntry();
			below=second;
		
		}else if(above==null) {
			below=secondToLast;
			above=pointTree.lastEntry();
			
		}else {
			// An exact key match returns the stored value, which also avoids a zero-width
			// division.
			if(below.getKey()==freq) {
				return below.getValue();
			}
			if((above.getKey())==freq) {
				return above.getValue();
			}
			
		}

		
		double frac=(freq-below.getKey())/(above.getKey()-below.getKey());
		// Inside the range this never warns. When extrapolating, it warns only if freq lies more
		// than 1% beyond the nearer point used.
		if(warnIf)checkOutOfRange(below.getKey(),freq,above.getKey());//extrapolated 
		
		Complex rval=travel(below.getValue(),above.getValue(),frac);
		return rval;
	}
	public void addItem(double mhz,double r,double x) {
		pointTree.put(mhz,new Complex(r,x));
		setSeconds();
	}
	
	/**
	 * Always returns null, so callers can return its result directly.
	 */
	public Complex warn(double MHz) {
		double lowest=getLowestFreq();
		double highest=getHighestFreq();
		GBL.theWarnDialog.addWarn("File:"+FileStuff.getBasicName(getName())+" Range "+lowest+"<>"+highest, "    doesn't cover Frequency: "+MHz+" MHz");
		return null;
	}
	private String fileName;
	public void setName(String name) {
		fileName=name;
	}
	public String getName(){
		return fileName;
	}
    public double getCount() {
        return pointTree.size();
    }
	public ArrayList<Double> keys = new ArrayList<Double>();
	public ArrayList<Complex> path = new ArrayList<Complex>();

	/**
	 * Refreshes both the keys and path snapshots, in ascending frequency order.
	 */
	public ArrayList<Double> getSweptValues() {
		keys = new ArrayList<Double>(pointTree.keySet());
		path = new ArrayList<Complex>(pointTree.values());
        return keys;
	}
	public ArrayList<Complex> getPath(){
		getSweptValues();
		return path;
	}
 
	/**
	 * Reads the cached keys and refreshes them only when empty, so points added after a snapshot
	 * are not seen. The index is clamped; with 3 keys, i=7 reads index 2.
	 */
	public double  getFrequencyOfStep(int i) {
		if(keys.size()==0)getSweptValues(); 
		if(i < 0)i=0;//just in case
		if(i > keys.size()-1) i = keys.size()-1;
        return keys.get(i);
	}
}
