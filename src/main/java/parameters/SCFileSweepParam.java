/*
 * Sweeps the operating frequency through the frequencies listed in an impedance data file, read
 * from Touchstone .s2p or from another impedance format. A file arrives through the file field's
 * callback, drag and drop, or a reload seen by poll. Each of these ends in makeConsistent. That
 * method clears everything when no data is loaded and then refreshes the file button, the linked
 * component and the chart. The active state is the sweep button's text. During a run, each hasMore
 * call moves the global operating frequency, and the frequency found at initSweep is restored at
 * the end.
 */
package parameters;

import jalnobex.Complex;
import jalnobex.FileStuff;
import jalnobex.GBL;
import jalnobex.Impedances;
import jalnobex.ScatteringParameters;

import components.ComponentBase;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import utilities.FileReloadState;
import utilities.XMLLike;

public class SCFileSweepParam extends SCSweepParam {

	/**
	 * Activation is refused when no data is loaded: a warning is shown and the sweep stays or
	 * becomes inactive.
	 */
	public void setActive(boolean active) {
		String val;
		if (active && impedances==null) {
			GBL.doDialog("WARNING: no impedance data available");
		}
		active = active && (impedances != null);
		if (active == getActive()) return;
		val = active? "y" : "n";
		sweepButton.setValue(val);
	}
	
	
	public boolean getActive() {
		String val;
		val = sweepButton.getValue();
		return(val.equalsIgnoreCase("y"));
	}
	
	boolean amActive = false;
	String loadFileName = "<none>";
	
	public Impedances impedances;
	public SCTextParam fileParam;
	public ScatteringParameters scatterings;
	
	
	/**
	 * Created at field initialisation because the constructor calls setActive, which reads this
	 * button's text, before the button is added.
	 */
	public SmithButton sweepButton = new SmithButton("y");
	public SmithButton fileButton;
	public SmithButton clrButton;
        
	private void readImpedances() {
		String extension;
		extension = FileStuff.getExtension(loadFileName);
		// A .s2p file is read as scattering parameters and its impedances are taken from them. A
		// failed read leaves impedances null. Every other extension goes to the impedance file
		// reader.
		if ("s2p".equalsIgnoreCase(extension)) {
			scatterings = GBL.theFileStuff.readTouchstoneFile(loadFileName);
			impedances = (scatterings == null) ? null : scatterings.getImpedances();
		} else {
			impedances = GBL.theFileStuff.readImpedancesFile(loadFileName);
		}
		return;
	}
        
	ComponentBase component = null;
        // This is the main routine for reading the SWEEPER file
	public void readTheFile() {
		if (loadFileName.equals("<null>")||
			loadFileName.equals("<none>")) {
			impedances = null;
		} else {
			GBL.thePreferencesMenu.setLastImpedanceFileName(loadFileName);
			readImpedances();
			fileReloadState = new FileReloadState(loadFileName);	
		}
		GBL.theSweeperMenu.doRebuild();
		makeConsistent();
	}

	public void onDeletion() {
		impedances = null;
		makeConsistent();
	}

	public void makeConsistent() {
		// Without data, the sweep is deactivated and the name, the field and the file watcher are
		// all reset.
		if (impedances == null) {
			setActive(false);
			loadFileName = "<none>";
			fileParam.setFieldText("<none>");
			fileReloadState = null;
		}
		fileButton.setValue(fileParam.getFieldText()); 
		if (component != null) component.makeConsistent();
		GBL.updateChart("File Sweep consistency");
		GBL.paintThis(this);
	}
	public void setListed(boolean isListed) {
		// Only a change acts. makeConsistent is skipped while no file field has been linked yet.
		if (getListed() == isListed) return;
		super.setListed(isListed);
		if (fileParam != null) makeConsistent();
	}
	
	public void clearFile() {
		impedances = null;
		setActive(false);
		setListed(false);
		makeConsistent();
	}

	
	class FAction implements SCParamCallBack {
		public Object cb(SCSimpleParam who) {
			// The calling text field becomes this sweep's file field, and its text is loaded.
			if (!(who instanceof SCTextParam)) return null;
			fileParam = (SCTextParam) who;
			loadFileName = who.getFieldText();
			readTheFile();
			return null;
		}
	}

	public void dragDropHandler(String name) {
		loadFileName = name;
		fileParam.setFieldText(loadFileName);
		readTheFile();
	}
	
	// Watches the loaded file for changes or removal
	FileReloadState fileReloadState = null;
	public void poll() {
		if (fileReloadState == null) return;
		String action = fileReloadState.poll();
		// The watcher answers "Nop", "Reload" or "Gone"; any other answer is only printed.
		if (action.equals("Nop")) {
			return;
		} else if (action.equals("Reload")) {
			readImpedances();
			makeConsistent();
		} else if (action.equals("Gone")) {
			impedances = null;
			makeConsistent();
		} else {
			System.out.println("SCFileSweepParam: Import: weird poll answer"+action);
		}
	}
		
	
	public SCParamCallBack getUpdateAction() {
		return(new FAction());
	}
	
	public Complex getValue(Complex ifNone) {
		Complex rval;
		if (impedances != null) {
			// Looks up the loaded data at the current operating frequency. ifNone is returned when
			// no file is loaded.
			rval = impedances.findImpedance(GBL.getOperatingMHz(),true,true);
		} else {
			rval = ifNone;
		}
		return(rval);
	}
	
	public void layOut() {
		final int grGen = 18;
		Dimension grid;
		grid = new Dimension(grGen,1);
		// There are 18 columns: file 0–10, clr 10–12, name 12–15.9 and sweep 16–17.9. The clr and
		// file buttons are then narrowed to 90% and 98.5% of their slots.
		Fitters.placeAtInGrid(fileButton,0,0,grid,getSize(),10,1);
		Fitters.placeAtInGrid(clrButton,10,0,grid,getSize(),2,1);
		Fitters.placeAtInGrid(nameLabel,12,0,grid,getSize(),3.9,1);
		Fitters.placeAtInGrid(sweepButton,16,0,grid,getSize(),1.9,1);
		clrButton.setSize((int)(.9*clrButton.getWidth()), 
			clrButton.getHeight());
		fileButton.setSize((int)(.985*fileButton.getWidth()),
			fileButton.getHeight());
		GBL.paintThis(this);
	}
	
	
	public void setFrom(double from) {
		System.out.println("SCFileSweepParam setFrom called!");
	}

	public void setTo(double to) {
		System.out.println("SCFileSweepParam setTo called!");
	}
	
	public void setNumPoints(double numPoints) {
		System.out.println("SCFileSweepParam setnumPoints called!");
	}

	/**
	 * Links the text field back to this sweep and sends file button clicks to that field's
	 * listener. The component kept here is refreshed on every makeConsistent call.
	 */
	public void crossLink(SCTextParam fParam, ComponentBase comp) {
		fParam.setSweep(this);
		fileParam = fParam;
		fileButton.addActionListener(fParam);
		component = comp;
	}
	
	SCSweepParam upperThis = this;
	
	
	public SCFileSweepParam () {
		super(1,"fileSweepParam");
		fileButton = new SmithButton("<none>");
		add(fileButton);
		fileButton.setNumChars(25);
		clrButton = new SmithButton("clr");
		add(clrButton);
		clrButton.setF(false);
		clrButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				clearFile();
			}
		});
		setActive(false);
		add(sweepButton);
		sweepButton.setF(true);
		sweepButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The old state decides the toggle. Turning on also claims exclusivity, even if
				// setActive refuses because no data is loaded.
				boolean am = getActive();
				setActive(!am);
				if (!am) {
					GBL.theScatterGun.setExclusive(upperThis);
				}
				GBL.updateChart("File Sweep sweep button");
			}
		});
		return;
	}

	
	public String toString() {
		String rval = "";
		// Only the active and listed flags are written here; the file name is not part of this
		// text.
		rval+="\n\t\t"+XMLLike.encapsulate("active",getActive());
		rval+="\n\t\t"+XMLLike.encapsulate("listed",getListed());
		rval = XMLLike.encapsulate("sweepParam", rval);
		return(rval);
	}
	
	public boolean fromXMLLike(XMLLike xmlLike) {
		if (xmlLike.takeEntityIf("active")) {
			boolean active  = "true".equalsIgnoreCase(xmlLike.getEscapedTextString());
			setActive(active);
		} 		
 		if (xmlLike.takeEntityIf("listed")) {
			setListed("true".equalsIgnoreCase(xmlLike.getEscapedTextString()));
		}
		xmlLike.mustEnd("sweepParam");
		return(true);
	}
	
	public void setVisible(boolean visible) {
		System.out.println("SWEEPER VISIBILITY!");
	}
	
	public int getNumPoints() {
		// Without data, the sweep reports one point and a range of 1 to 1.
		if (impedances != null) {
			return((int)impedances.getCount());
		} else {
			return(1);
		}
	}
	
	public double getFrom() {
		if (impedances != null) {
			return(impedances.getLowestFreq());
		} else {
			return(1);
		}
	}

	public double getTo() {
		if (impedances != null) {
			return(impedances.getHighestFreq());
		} else {
			return(1);
		}
	}
	
	public SCSimpleParam seekFocus() {
		return(null);
	}

	// Sweeper interface
	double oldOperatingMHz = 1;
	int numDataPoints;
	int step;
	
	public void initSweep() {
		if (impedances == null) {
			// Zero points make the first hasMore call end the run.
			numDataPoints = 0;
			step = 0;
			return;
		}
		sweptValues.clear();
		numDataPoints = getNumDataPoints();
		// Saved so that hasMore can put the operating frequency back when the run ends.
		oldOperatingMHz = GBL.getOperatingMHz();
		step = 0;
	}
	
	public int getNumDataPoints() {
		int numPoints = Math.max(1,Math.round(Math.abs(getNumPoints())));
		// This uses the same log-share scaling as the computed sweep, with a fixed cap of 10000.
		// Two 1000-point files (total 1000000) get exp(0.5·ln 10000) = 100 points each.
		if (totalNumPoints > 10000) {
			double myPart  = Math.log(numPoints);
			double allParts = Math.log(totalNumPoints);
			double tmp = (myPart/allParts)*Math.log(10000);
			numPoints = (int) Math.exp(tmp);
		}
		return numPoints;
	}
	
	public boolean hasMore() {
		if (step == numDataPoints) {
			GBL.setOperatingMHz(oldOperatingMHz,nameLabel.getValue());
			return(false); // done
		}
		double index,val;
		index = getNumPoints();
		// Spreads the steps over the file's indexes 0..count-1 and rounds to an integer index.
		index = (index-1)*step/(numDataPoints-1);
		index = Math.round(index);
		val = impedances.getFrequencyOfStep((int)(index));
		// Each step moves the global operating frequency to the file's frequency before recording
		// it, so that getValue reads the data at that point.
		GBL.setOperatingMHz(val,nameLabel.getValue());
		sweptValues.add(Double.valueOf(val));
		setVal(val);
		step++;
		return(true); 
	}


	public boolean amUsing() {
		if (impedances != null) {
			return(true);
		} else {
			return(false);
		}
	}
	

}
