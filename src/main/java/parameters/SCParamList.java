package parameters;

import jalnobex.GBL;
import jalnobex.SCMath;
import jalnobex.ScreenImage;

import components.ComponentBase;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JComponent;

import utilities.XMLLike;
import utilities.XY;

public class SCParamList extends JComponent implements SCParamCallBack {
	public Dimension layoutGrid = new Dimension(1, 9);
	public ArrayList<SCSimpleParam> params;

	private boolean maintainLayout=true;
	
	public SCParamList() {
		this(true);
	}
	
	public SCParamList(boolean maintainLayout) {
		super();
		this.params = new ArrayList<SCSimpleParam>();
		this.setMaintainLayout(maintainLayout);

		// Re-lays out the params whenever this list is resized.
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				layOut();
			}
		});
				
	}

	public void affectChartSize(XY locationInContent) {
		/** external entity asks if we need a certain size */
		locationInContent = locationInContent.add(this.getLocation());
		for (SCSimpleParam param : params) {
			param.affectChartSize(locationInContent);
		}
	}


	// just a place to hang imagination
	public void paintComponent(Graphics g) {
	}

	
	public void layOut() {
		if (!isMaintainLayout()) {
			return;
		}
		
		// i counts only visible params, so a hidden param shares the slot of the next visible one.
		int i = 0;
		for (SCSimpleParam p : params) {

			if (layoutGrid.width == 1) {
				// a single column... behave as original case
				Fitters.placeAtInGrid(p, 0, i, layoutGrid, this.getSize(), 1.0, 1);
			} else {
				// Row-major placement: with a width of 3, the visible param at i=4 goes to column
				// 1, row 1.
				int y = i/layoutGrid.width;
				int x = i%layoutGrid.width;
				Fitters.placeAtInGrid(p, x, y, layoutGrid, this.getSize(), 1.0, 1);
			}
			if (p.isVisible()) {
				i++;
			}

		}
		ScreenImage.resizeChart();
	}

	public SCSimpleParam seekFocus() {
		for (SCSimpleParam param : params) {
			if (param.hasFocus()) {
				return param;
			}
		}
		return null;
	}

	public void getFocus(int i) {
		if (params.size() > i) {
			SCSimpleParam poot = params.get(i);
			poot.getFocus();
		}
	}

	///////////////////////////////
	/**
	   legacy name check for a param
	*/
	public boolean usingLegacyName(String name, SCSimpleParam param) {
		boolean rval = false;

		for (String itsName : param.legacyNames) {
			if (itsName.equalsIgnoreCase(name)) {
				rval= true;
				break;
			}
		}
		return rval;
	}

	
	/////////////////////////////////
	/**
	   pass in the label of a param and get back the param with that
	   label or null for none
	   @param the name string
	   @return the found SCSimpleParam or null
	 */
	public SCSimpleParam findParamByName(String name) {

		// The match is case-insensitive. Each param's label is tried before its legacy names, and
		// the first match in list order wins.
		for (SCSimpleParam param : params) {
			String tmp = param.getLabelText();
			if (tmp.equalsIgnoreCase(name)) {
				return param;
			} else {
				if (usingLegacyName(name, param)) {
					return param;
				}
			}
		}
		return null;
	}

	public SCSimpleParam newBindParam(String name, String value) {
		/** bind a chunk of param state saved with double underscores
		 * in place of spaces
		 */

		name = name.replaceAll("__", " ");
		value = value.replaceAll("__", " ");
		
		SCSimpleParam param = findParamByName(name);

		// An unknown name binds nothing and returns null. amLoading is true only while this load's
		// callbacks run.
		if (param != null) {
			param.amLoading = true;
			param.setFieldText(value);
			param.checkAndAction(true);
			param.amLoading = false;
		}
		
		return param;
	}

	public SCSimpleParam getProcessNVPair(XMLLike xmlLike) {
		// always named p in <p>
	
		String pname = null;
		String pvalue = null;

		if (!xmlLike.takeTagIf("p")) {
			xmlLike.exception("expected <p?");
		}
		
		// The name must come before the value, and both are required.
		pname = xmlLike.mustTakeEscaped("n");
		pvalue = xmlLike.mustTakeEscaped("v");

		SCSimpleParam param = newBindParam(pname, pvalue);

		/** if the next thing is the name of a possible entity, give the
		spar a chance to eat it if it wants
		*/
		String peekName = xmlLike.peekName();
		// A following sweepParam entity is always consumed, either read or discarded, so mustEnd
		// finds the closing p.
		if ("sweepParam".equalsIgnoreCase(peekName)) {
			// if we have an entity we could read
			if (param != null && param.sweepParam!=null) {
				xmlLike.takeTagIf(peekName);
				param.sweepParam.fromXMLLike(xmlLike);
			} else {
				// we have an entity but can't read it
				// so read and discard it
				xmlLike.discardEntity();
			}
		}
		
		xmlLike.mustEnd("p");

		return param;
	}
	
	
	public boolean fromXMLLike(XMLLike xmlLike, String endWith) {
		while (xmlLike.continueUntilEnd(endWith)) {
			getProcessNVPair(xmlLike);
		}
		return true;
	}
	
	/**
	 * Skips fields[0] and always returns null.
	 */
	public SCSimpleParam newBindParams(String[] fields) {
		// skip the 1st field and bind each name:value pair
		int i = 1;
		while (i < fields.length) {

			String[] pair = fields[i].split(":");
			// A pair with no ':' or more than one, e.g. a value holding ':', is reported and
			// skipped.
			if (pair.length != 2) {
				System.out.println("MALFORMED NAME:VALUE PAIR '"+ fields[i] +"'");
			} else {
				newBindParam(pair[0], pair[1]);
			}
			i++;
		}
		return null;
	}



	public SCSimpleParam addParam(String value, String u, SCParamCallBack cb) {
		SCSimpleParam scp = new SCParam(value, u, cb);
		// Each param is both a child component and a list entry. List order drives layout, lookup
		// and saving.
		add(scp);
		params.add(scp);
		return scp;
	}

	public SCSimpleParam addParam(double d, String u, SCParamCallBack cb) {
		// convert the double to an engineering string
		String value = SCMath.doubleToEng(d, 6, "SCParamList");
		return this.addParam(value, u, cb);
	}

	public SCTextParam addTextParam(String value, String name, SCParamCallBack cb, int subType) {
		SCTextParam scp = new SCTextParam(value, name, cb, subType);
		add(scp);
		params.add(scp);
		return scp;
	}

	public String toString() {
		String rval = "";
		
		for (SCSimpleParam param : params) {
			String name = XMLLike.encapsulate("n",XMLLike.escape(param.getLabelText()));

			// if it has a restore value, use that
			String v = param.getFieldText();
			// A restore value, when set, is saved instead of the current field text.
			if (param.hasRestoreValue()) {
				v = param.getRestoreValue();
			}
				
			String val = XMLLike.encapsulate("v",XMLLike.escape(v));
			String swpr = "";

			if (param.sweepParam != null) {
				swpr = "\n\t" + param.sweepParam;
			}
			// Each entry is written as p holding n, v and any sweep param, the shape
			// getProcessNVPair reads back.
			rval += "\n\t\t" + XMLLike.encapsulate("p", name + val + swpr);

		}
		
		return rval;
	}

	  public Object cb(SCSimpleParam param) {
		GBL.updateChart("SCParamList called back");
		return null;
	}

	public void setGrid(Dimension g) {
		layoutGrid = g;
	}

	public String getParamValue(String name) {

		SCSimpleParam param = findParamByName(name);
		
		if (param != null) {
			return param.getFieldText();
		}
		
		return null;
	}
	
	public boolean setParamValue(String name, String value) {

		SCSimpleParam param = findParamByName(name);
		
		if (param != null) {
			param.setFieldText(value);
			param.checkAndAction(true);
		}

		// Returns true even when no param has that name.
		return true;
	}

	/**
	   provide a component to get callbacks when its parameters
	   change including sweep related
	 */
	public ArrayList<SCSimpleParam> findSweepParams(ComponentBase comp) {

		ArrayList<SCSimpleParam> rval = new ArrayList<SCSimpleParam>();
		for (SCSimpleParam param : params) {
			// Sets the parent on every param, not only on those returned.
			param.setParentComponent(comp);
			if (param.sweepParam != null) {
				rval.add(param);
			}
		}
		return rval;
	}

	
	public void setParentComponent(ComponentBase comp) {
		
		for (SCSimpleParam param : params) {
			param.setParentComponent(comp);
		}
	}

	public void setMaintainLayout(boolean maintainLayout) {
		this.maintainLayout = maintainLayout;
	}

	public boolean isMaintainLayout() {
		return maintainLayout;
	}



}
