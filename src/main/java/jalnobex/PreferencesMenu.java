/*
 * Holds the user's preferences as a resizable panel of editable parameters, together with the last
 * file names used for loading, storing and export. Numeric settings are wrapped in DoubleParam
 * objects and choice settings are SCTextParam fields, all registered in one SCParamList whose
 * callbacks refresh the chart, layout or background after an edit. The getters read those fields,
 * so the constructor must have built them first. toString and fromXMLLike write and read the same
 * PREFERENCES block, so preferences and file names round-trip through XMLLike. Several getters
 * take absolute values or clamp raw entries before other code uses them.
 */
package jalnobex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import parameters.Fitters;
import parameters.SCParamCallBack;
import parameters.SCParamList;
import parameters.SCSimpleParam;
import parameters.SCTextParam;
import parameters.SmithButton;

import utilities.Resizable;
import utilities.XMLLike;

public class PreferencesMenu extends Resizable {
	SmithButton doneButton = new SmithButton("done");
	String lastLoadStoreName = "circuit";
	String lastImpedanceFile = "<none>";
	String lastTouchstoneFile = "touchstone";
	String lastImageFile = System.getProperty("user.home") + System.getProperty("file.separator") + "image1.png";
	public SCTextParam units ;
	public SCTextParam showDates ;
	public SCTextParam cacheNBlocks ;
	public SCTextParam showAngles ;
	public SCTextParam autoIncImageNames ;
	public SCTextParam backgroundColor ;
	public SCTextParam normalizedChart ;
	public SCTextParam fadedCharsBrightness ;
	public SCTextParam fadedLinesBrightness ;
	public  DoubleParam maxNumSweepPoints ;
	public  DoubleParam dsrParam ;
	public  DoubleParam defaultCapacitorQ;
	public  DoubleParam defaultInductorQ ;
	public  DoubleParam defaultTLineZo ;
	public  DoubleParam defaultTLineVF;
	public  DoubleParam defaultTLineLoss;
	public  DoubleParam defaultTLineLossFreq;
	public  DoubleParam dtParam;
	public  DoubleParam wParam;
	public  DoubleParam hParam;
	public  DoubleParam magicParam;
	public  DoubleParam wheelGainParam;
	public  DoubleParam chartMinimumScale;
	public SCTextParam suppressCaptures;


	
	/**
	 * Pairs a cached Double with its on-screen parameter, so callers read a parsed number instead
	 * of reparsing field text each time.
	 */
	public class DoubleParam {
		public DoubleParam(Double value, String name) {
			val = value;
			// Registers the parameter in params; the edit callback reparses the field text in
			// engineering notation so val follows what was typed, then refreshes the chart and the
			// screen layout.
			pHandle = params.addParam(value.doubleValue(),name,
					new SCParamCallBack() {
				public Object cb(SCSimpleParam param) {
					val = toDouble(param) ;
					GBL.updateChart("thePreferences");
					ScreenImage.layOut();
					return null;
				}
			});
		}
		Double val;
		SCSimpleParam pHandle;
		public double getVal() {
			return val;
		}
		/**
		 * Writes both the displayed text and the cached value so the two stay in step.
		 */
		public void setVal(double d) {
			pHandle.updateDisplayed(d);
			val = d;
		}
		
	}
	Graphics2D g2 = null;
	SCParamList params = new SCParamList();
	@Override
	public void layOut() {
		// Parameters fill a 9 by 20 grid column by column, each spanning 3 cells: index i goes to
		// column i/20*3 and row i%20. For example, i=20 lands at column 3, row 0. The done button
		// takes the bottom-right cell (8, 19).
		Dimension grid = new Dimension(9,20);
		Dimension area = getSize();
		params.setSize(area);
		int i = 0;
		for (SCSimpleParam p : params.params) {
			Fitters.placeAtInGrid(p, i/grid.height*3, i%grid.height, grid, area, 3, 1);
			i++;
		}
		i++;
		Fitters.placeAtInGrid(doneButton, grid.width-1, grid.height-1, grid, area, 1, 1);
	}

	public double toDouble(SCSimpleParam param) {
		// Text is read in engineering notation, so suffixed entries are accepted as well as plain
		// numbers.
		return SCMath.engToDouble(param.getFieldText());
	}

	public void beDone() {
		GBL.theWindow.setView(TheWindow.VIEWCHART);
	}
	
	/**
	 * usingMeters already reflects the new choice here, so the stored loss is rescaled to keep the
	 * same physical loss. Switching to meters turns 0.5 per foot into 0.5/0.3048, about 1.64 per
	 * meter; switching back multiplies it again.
	 */
	public void unitsChanged() {
		if (GBL.theCircuitMenu != null) {
			GBL.theCircuitMenu.makeAllConsistent();
		}
		double tmp = defaultTLineLoss.getVal();
		if (usingMeters())  {
			defaultTLineLoss.setVal(tmp/metersPerFoot);
		} else {
			defaultTLineLoss.setVal(tmp*metersPerFoot);
		}
		GBL.updateChart("Preferences unitChanged");
	}

	public void backgroundChanged() {
		// Any text other than exactly "white" selects the light grey (240, 240, 240).
		boolean backgroundWhite = backgroundColor.getFieldText().equals("white");
		if (backgroundWhite) {
			theResizableBackgroundColor = Color.white;
		} else {
			theResizableBackgroundColor = new Color(240,240,240);
		}
		GBL.theWindow.setBackground(theResizableBackgroundColor);
		GBL.paintThis(GBL.theFrame);
	}

	public void normalizedChanged() {
		GBL.paintThis(GBL.theFrame);
	}

	/**
	 * These checks match exact option text, so any other value counts as false.
	 */
	public boolean usingMeters() {
		return units.getFieldText().equals("meters");
	}

	public boolean cacheNBlock() {
		return cacheNBlocks.getFieldText().equals("y");
	}
	public boolean showDate() {
		return showDates.getFieldText().equals("y");
	}
	public boolean showAngle() {
		String val = showAngles.getFieldText();
		return val.equals("y");
	}
	public boolean getIncrementImageNames() {
		return autoIncImageNames.getFieldText().equals("y");
	}

	public PreferencesMenu(String name) {
		super(name);
		setDrawBoundingBox(true);
		setFillBoundingBox(true);
		// The order in which parameters are created here sets their order in params and therefore
		// their grid position in layOut.
		units = params.addTextParam("feet", "units", new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				unitsChanged();
				return null;
			}}, 4);
		units.addOption("feet");
		units.addOption("meters");
		maxNumSweepPoints   			= new DoubleParam((double) 10000 	, "MaxSweepPoints") ;
		dsrParam 							= new DoubleParam((double) 10		, "SweepRange Ratio") ;
		defaultCapacitorQ				= new DoubleParam((double) 2000 	, "Default Capacitor Q") ;
		defaultInductorQ 				= new DoubleParam((double) 200 	, "Default Inductor Q") ;
		defaultTLineLoss				= new DoubleParam(.5		, "Default TLine Loss Per Unit") ;
		defaultTLineLossFreq			= new DoubleParam((double) 10		, "Default TLine Loss Freq") ;
		defaultTLineVF					= new DoubleParam(.66667	, "Default TLine VF") ;
		defaultTLineZo 					= new DoubleParam((double) 50 	, "Default TLine Zo") ;
		dtParam 								= new DoubleParam((double) 2		, "drag Tune Depth") ;
		 	
		
		backgroundColor = params.addTextParam("grey","background",new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				backgroundChanged();
				return null;
			}
		},4);
		backgroundColor.addOption("grey");
		backgroundColor.addOption("white");
		
		showDates = params.addTextParam("n","showDateOnImage",new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				return null;
			}
		},4);
		showDates.addOption("y","n");
		
		cacheNBlocks = params.addTextParam("n","enableNBlockCache",new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				return null;
			}
		},4);
		cacheNBlocks.addOption("y","n");
		
		
		showAngles = params.addTextParam("n","showAnglesInSparams",new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				return null;
			}
		},4);
		showAngles.addOption("y","n");
		
		autoIncImageNames = params.addTextParam("y","autoIncImageName",new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				return null;
			}
		},4);
		autoIncImageNames.addOption("y");
		autoIncImageNames.addOption("n");
		
		normalizedChart = params.addTextParam("Zo","ChartScale",new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				normalizedChanged();
				return null;
			}
		},4);
		normalizedChart.addOption("unit");
		normalizedChart.addOption("Zo");
		
		fadedCharsBrightness = params.addTextParam("50","ChartLegendBrightness",new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				normalizedChanged();
				return null;
			}
		},4);
		fadedCharsBrightness.addOption("0","20","50","100","150","200","250");
		
		fadedLinesBrightness = params.addTextParam("50","ChartLineBrightness",new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				normalizedChanged();
				return null;
			}
		},4);
		fadedLinesBrightness.addOption("20","50","100","150","200","250");
		
		theResizableBackgroundColor = new Color(240,240,240);
		
		magicParam				 			= new DoubleParam((double) 0	, "debugInternals") ;
		wParam   		 						= new DoubleParam((double) 1024	, "reset Screen Width") ;
		// The default height is derived once from the default width: 1024 * 9 / 16 = 576. Later
		// width edits do not change it.
		hParam				 				= new DoubleParam(wParam.getVal() * 9.0 / 16.0, "reset Screen Height") ;
		wheelGainParam 					= new DoubleParam(1.01	, "wheelGain") ;
		chartMinimumScale				= new DoubleParam(1.0	, "chartMinimumScale") ; 
		// The capture menu is suppressed by default only on Mac OS running Java 1.7.
		String defaultSupressCapture = isOSXJava7();
		suppressCaptures = params.addTextParam(defaultSupressCapture,"suppressCaptureMenu",new SCParamCallBack() {
			public Object cb(SCSimpleParam param) {
				// When the value arrives from a loaded file, it is overwritten with the current
				// platform's default, so a stored choice never overrides the platform check. The
				// capture menu visibility is updated after every change.
				if (    (param.amLoading)
					  && (!isOSXJava7().equals(suppressCaptures.getFieldText()))) {
						suppressCaptures.setFieldText(isOSXJava7());
					}
				GBL.theMainMenu.setCaptureVisibility();
				GBL.updateChart("thePreferences 1");
				return null;
			}
		},4);
		suppressCaptures.addOption("n");
		suppressCaptures.addOption("y");
		
		
		
		add(doneButton);
		doneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				beDone();
			}
		});
		add(params);
		// Layout maintenance is turned off and the list is placed at the origin, so the positions
		// set in layOut decide where each parameter sits.
		params.setMaintainLayout(false);
		params.setLocation(0, 0);
		// This runs after every parameter has been added, so each one gets the same ratio.
		for (SCSimpleParam p : params.params) {
			p.setRatio(0.3333);
		}
	}

	/**
	 * Returns option text rather than a boolean, so the result can be used directly as field text
	 * and compared with it.
	 */
	String isOSXJava7() {
		String os = System.getProperty("os.name");
		String javaVersion = System.getProperty("java.version");
		if (javaVersion.startsWith("1.7") && os.startsWith("Mac OS")) {
			return "y";
		} else {
			return "n";
		}
	}
	
	
	public boolean suppressCaptureMenu() {
		return suppressCaptures.getFieldText().equals("y");
	}
	


	@Override
	public String toString() {
		String rval = "";
		rval = rval + XMLLike.encapsulate("lastLoadStoreName",XMLLike.escape(lastLoadStoreName));
		rval = rval + XMLLike.encapsulate("lastImageFile",XMLLike.escape(lastImageFile));
		rval = rval + XMLLike.encapsulate("lastImpedanceFile",XMLLike.escape(lastImpedanceFile));
		rval = rval + XMLLike.encapsulate("lastTouchstoneFile",XMLLike.escape(lastTouchstoneFile));
		rval = rval + XMLLike.encapsulate("parameters",params.toString());
		return XMLLike.encapsulate("PREFERENCES", rval);
		
	}


	/**
	 * Reads entities until the PREFERENCES end tag. With skipPreferences set, every entity is
	 * discarded, which consumes the block without changing any state.
	 */
	public void fromXMLLike(boolean skipPreferences, XMLLike xmlLike) {
		while (xmlLike.continueUntilEnd("PREFERENCES")) {
			if (skipPreferences) {
				xmlLike.discardEntity();
					continue;
			}
			// "parameters" is taken as a tag whose nested content params parses itself. The file
			// names are read as single text entities.
			if (xmlLike.takeTagIf("parameters")) {
				params.fromXMLLike(xmlLike,"parameters");
				continue;
			} 
			if (xmlLike.takeEntityIf("lastLoadStoreName")) {
				lastLoadStoreName = xmlLike.getEscapedTextString();
				continue;
			}
			if (xmlLike.takeEntityIf("lastImpedanceFile")) {
				lastImpedanceFile = xmlLike.getEscapedTextString();
				continue;
			}
			if (xmlLike.takeEntityIf("lastTouchstoneFile")) {
				lastTouchstoneFile = xmlLike.getEscapedTextString();
				continue;
			}
			if (xmlLike.takeEntityIf("lastImageFile")) {
				lastImageFile = xmlLike.getEscapedTextString();
				continue;
			}

			// Unrecognised entities are discarded so the loop keeps going instead of stalling on
			// them.
			xmlLike.discardEntity();
		}
	}


	/**
	 * Opens in the directory of oldName with that file preselected. A bare name with no parent,
	 * such as "circuit", falls back to a chooser opened at lastLoadStoreName.
	 */
	public JFileChooser makeFileChooser(String oldName) {
		File oldFile = new File(oldName);
		if (oldFile != null) {
			String oldParent = oldFile.getParent();
			if (oldParent != null) {
				JFileChooser fc = new JFileChooser(oldParent);
				fc.setSelectedFile(oldFile);
				return fc;
			}
		}
		return new JFileChooser(lastLoadStoreName);
	}


	
	/**
	 * Names without a directory are ignored and the previous name is kept. An accepted name is
	 * also shown in the banner.
	 */
	public void setLastCircuitLoadStoreName(String name) {
		File file = new File(name);
		String oldParent = file.getParent();
		if (oldParent == null) {
			return; // do not allow "anonymous.png or similar"
		}
		lastLoadStoreName = name;
		SimSmith.setBanner(name);
	}


	public void setLastTouchstoneFileName(String name) {
		lastTouchstoneFile = name;
	}
	public String getLastTouchstoneFileName() {
		return lastTouchstoneFile;
	}
	public void setLastImpedanceFileName(String name) {
		lastImpedanceFile = name;
	}
	public String getLastImpedanceFileName() {
		return lastImpedanceFile;
	}

	public void setLastImageFileName(String name) {
		lastImageFile = name;
	}
	public String getLastImageFileName() {
		return lastImageFile;
	}
	public String getLastLoadStoreName() {
		return lastLoadStoreName;
	}

	public int getDragTuneDepth() {
		// The absolute value is truncated, so -2.7 gives 2.
		return (int) Math.abs(dtParam.getVal());
	}
	
	public int getMagic() {
		return (int) Math.abs(magicParam.getVal());
	}


	public double getDefaultSweepRatio() {
		return Math.abs(dsrParam.getVal());
	}

	public boolean snapTuneP() {
		return true;
	}

	/**
	 * Each side is clamped to at least 100 pixels after truncation, so a width of 50.9 becomes
	 * 100.
	 */
	public Dimension getResetScreenSize() {
		int w = Math.max(100,(int) wParam.getVal());
		int h = Math.max(100,(int) hParam.getVal());
		return new Dimension(w,h);
	}

	double metersPerFoot = 0.3048;
	public double getDefaultLoss() {
		// Undoes the scaling in unitsChanged, so the result is per foot in either unit setting: a
		// shown 1.64 per meter returns about 0.5.
		double tmp = defaultTLineLoss.getVal();
		if (usingMeters())  {
			tmp = tmp * metersPerFoot;
		}
		return  tmp;
	}

	public Color getBackgroundColor() {
		return theResizableBackgroundColor;
	}

	/**
	 * Any colour other than exactly white maps to "grey". backgroundChanged then applies the fixed
	 * grey, not the colour passed in.
	 */
	public void setBackgroundColor(Color color) {
		if (color.equals(Color.white)) {
			backgroundColor.setFieldText("white");
		} else {
			backgroundColor.setFieldText("grey");
		}
		backgroundChanged();
	}

	public double getWheelGain() {
		double wheelGain = wheelGainParam.getVal();
		wheelGain = Math.abs(wheelGain);
		return  wheelGain;
	}
	public double getChartMinimumScale() {
		return Math.abs(chartMinimumScale.getVal());
	}

	/**
	 * In "unit" mode labels pass through unchanged. Otherwise they are scaled by the real part of
	 * the operating Zo, so 0.5 with Zo 50 gives 25.
	 */
	public double scaleChartLabel(double val) {
		
		if (normalizedChart.getFieldText().equals("unit")) {
			return val;
		} else {
			return val * GBL.getOperatingZo().real();
		}
	}
	public int getFadedCharBrightness() {
		String val = fadedCharsBrightness.getFieldText();
		// The option text is parsed as a double and truncated; non-numeric text makes
		// Double.valueOf throw NumberFormatException.
		double d = Double.valueOf(val);
		return (int) d;
	}

	public int getFadedLineBrightness() {
		String val = fadedLinesBrightness.getFieldText();
		double d = Double.valueOf(val);
		return (int) d;
	}


}
