/*
 * Adds to a parameter a centred, bordered name label, a list of swept values read by a wrapping
 * index, a low/high range and one saved value. It answers XYZ report requests with the label text
 * and the present value. setListed rebuilds the sweeper menu whenever the listed flag actually
 * changes. The value can be stashed before a sweep with saveVal and put back afterwards with
 * restoreVal, and only the most recent save is kept.
 */
package parameters;

import jalnobex.GBL;
import jalnobex.SCMath;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.SwingConstants;

import utilities.XMLLike;
import utilities.XYZReport;
import utilities.XYZReporter;

public class SCSweepParam extends SCJustParam
    implements XYZReporter
{
    public SmithLabel nameLabel;

    boolean amListed=false;
    public boolean getListed(){ return amListed;}
    /**
     * Returns early on an unchanged flag, so the sweeper menu is rebuilt only on a real change.
     * The flag is stored before the rebuild runs.
     */
    public void setListed(boolean foo){
        if (foo==amListed) return;
        amListed=foo;
        GBL.theSweeperMenu.doRebuild();
    }


    public SmithLabel getNameLabel(){ return(nameLabel);}
    public void setFrom(double from)
    {
 	System.out.println("SCSweepParam setFrom Called!");
    }
    public void setTo(double to)
    {
 	System.out.println("SCSweepParam setTo Called!");
    }
    public void setNumPoints(double numPoints)
    {
 	System.out.println("SCSweepParam setnumPoints Called!");
    }
    public SCSweepParam(double ival, String name)
    {
        super(ival, name);
        // The label's text, not the name given to the superclass, is what getReportString uses to
        // name this sweeper.
        nameLabel = new SmithLabel(name,SwingConstants.CENTER);
	add(nameLabel);
	nameLabel.setF(false);
	nameLabel.setB(true);
	nameLabel.setX(false);
    }

    public String toString()
    {
 	System.out.println("SCSweepParam toString! shouldn't get called, ComputedSweep or FileSweep should");
	return("");
    }

    public boolean fromXMLLike(XMLLike xmlLike)

    {
	System.out.println("SCSweepParam fromXMLLike");
	return(true);
    }

    public void setVisible(boolean  visible)
    {
 	System.out.println("SCSweepParam setVisibility Called!");
    }

    /**
     * Renames only the label that is shown and used in reports. The name passed to the superclass
     * constructor is left as it was.
     */
    public void setSweeperName(String name) {
	nameLabel.setValue(name);
    }


    /**
     * Moves this component so that the centre of its name label lands on the given point. Example:
     * a label at (10,5) sized 40x20 and the point (100,100) give a location of (100-30, 100-15) =
     * (70,85).
     */
    public void setLocationAsFloater(Point locationInWindow)
    {
	Point nameLoc=nameLabel.getLocation();

	setLocation(locationInWindow.x - (nameLoc.x + nameLabel.getWidth()/2),
		    locationInWindow.y - (nameLoc.y + nameLabel.getHeight()/2)
		    );
    }


    public boolean getActive()
    {
	System.out.println("SCSweepParam getActiveCalled!");
	return(false);
    }

    public void setActive(boolean yes)
    {
	System.out.println("SCSweepParam setActive called");
    }

    public int getNumPoints()
    {
	System.out.println("SCSweepParam getSteps Called!");
	return(0);
    }

    public double getFrom()
    {
	System.out.println("SCSweepParam getFrom Called!");
	return(1.);
    }

    public double getTo()
    {
 	System.out.println("SCSweepParam setTo Called!");
	return(2.);
    }


    public SCSimpleParam seekFocus()
    {
 	System.out.println("SCSweepParam seekFocus Called!");
	return(null);
    }

    /**
     * Holds one value only, so a second saveVal before restoreVal overwrites the first.
     */
    double keptSweepVal=1.;

    public void saveVal()
    {
	keptSweepVal=getVal();
    }
    public void restoreVal()
    {
	setVal(keptSweepVal);
    }

    ArrayList <Double> sweptValues = new ArrayList <Double> ();


    double totalNumPoints=10000.;
    public void setTotal(int total)
    {
	totalNumPoints=total;
    }

    public void initSweep()
    {
 	System.out.println("SCSweepParam initSweep Called!");
    }
        
    public int getNumDataPoints()
    {
 	System.out.println("SCSweepParam getNumDataPoitns Called!");
	return 1;
    }

    public boolean hasMore()
    {
 	System.out.println("SCSweepParam hasMore Called!");
	return(false);
   }

    /**
     * Returns the list itself rather than a copy, so a caller's changes show up in getSweptValue.
     */
    public ArrayList<Double> getSweptValues()
    {
	return(sweptValues);
    }
    // index wraps around the number of swept values
    public double getSweptValue(int index)
    {
	if (null==sweptValues)return 0.;
	if (0==sweptValues.size()) return(0.);
	// Example: with 3 values, index 7 reads element 1. The index must not be negative, because %
	// keeps the sign of the left operand.
	index=index %sweptValues.size();
	return(sweptValues.get(index).doubleValue());
    }
    //XYZReporter interface
    public String getReportString(Object reporterArg, Object requestor)
    {
	// The label text names this sweeper both in the message for a non-Double argument and after
	// the '=' in a normal report.
	String iAm=getNameLabel().getValue();
	if (!(reporterArg instanceof Double))
	    return("ILLEGAL reporterArg "+reporterArg+" to "+iAm);
	return(SCMath.doubleToEng(((Double)reporterArg).doubleValue(),6,iAm)+"="+iAm);
    }

    //XYZReporter interface
    public XYZReport getXYZReport()
    {
	return(new XYZReport(this,getVal()));
    }

    double  rangeLowest,rangeHighest;
    public double getRangeLowest()
    {
	return(rangeLowest);
    }
    public double getRangeHighest()
    {
	return(rangeHighest);
    }
    public void setRange(double low, double high)
    {
	rangeLowest=low;
	rangeHighest=high;
    }

    // default range: a decade either side of the present value
    public void setRange()
    {
	// Example: a value of 50 gives 5 to 500. A value of 0 gives 0 to 0. A negative value gives a
	// lowest above the highest: -50 gives -5 and -500.
	rangeLowest=getVal()/10.;
	rangeHighest=getVal()*10.;
    }
	    
    String d2e(double val)
    {
	return(SCMath.doubleToEng(val,5,"dragTuneStuff"));
    }
}
