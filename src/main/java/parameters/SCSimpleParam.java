package parameters;

import jalnobex.GBL;
import jalnobex.SCMath;

import components.ComponentBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import utilities.KeyEventHolder;
import utilities.Resizable;
import utilities.XY;

/**
   the basic param class
*/
public class SCSimpleParam extends Resizable implements ActionListener, FocusListener {

	// just some defaults we're not completely happy with
	public int numChars = 6;

	// tune types
	public static final int NOSTANDARD = 0;
	public static final int STANDARDCAPACITOR = 1;
	public static final int STANDARDINDUCTOR = 2;
	public static final int STANDARDRESISTOR = 3;

	// whether standard values apply to this param, and if so which kind;
	// the standards display is shown on focus unless this is NOSTANDARD
	private int tuneType;

	// used to isolate param value change generated events from standards updates
	public boolean amLoading = false;

	public ComponentBase parentComponent = null;

	public JTextField field;
	
	public SmithTextMirror fieldMirror;

	private SmithLabel fLabel;

	ArrayList<SCParamCallBack> actions;
	ArrayList<String> legacyNames = new ArrayList<String>();

	public String theRestoreValue = null;

	// not all will have one of these but here we have the space to
	// allow everyone to have such a sweep param
	public SCSweepParam sweepParam = null; 


	/**
	   tuning stub; subclasses that can be tuned override these
	*/
	public boolean doTune(String pointName) {
		// The base stubs change nothing and report success.
		System.out.println("SCSimpleParam doTune stub called:"+pointName);
		return true;
	}
	public boolean doTune(double scale) {
		System.out.println("SCSimpleParam doTune stub called:"+scale);
		return true;
	}

	private double ratio;
	public boolean labelIsVisible = true;

	public boolean legacycheckAndAction(int who, boolean what) {
		System.out.println("SIMPLEPARAM check and action legacy");
		return true;
	}


	/**
	 * Clears the undo pinkified flag and restores the background captured at construction.
	 */
	public void unPinkify() {
		GBL.theUndo.setPinkified(false);
		field.setBackground(oldBackground);
	}


	/**
	 * Callbacks run only when checkIt passes, in registration order, after the pink state is
	 * cleared. On failure the field stays pink and nothing fires.
	 */
	public boolean checkAndAction() {
		boolean rval = false;
		if (checkIt()) {
			unPinkify();

			for (SCParamCallBack action : actions) {
				action.cb(this);
			}
			rval = true;
		}

		return rval;		
	}

	/**
	   it fires the callbacks when the field checks out
	   @param autoConfirm true if no other work is expected at the site
	   @return true if it had a good entry
	 */
	public boolean checkAndAction(boolean autoConfirm) {
		// autoConfirm is ignored here, so both overloads behave the same.
		return this.checkAndAction();
	}

	
	/**
	   validate the field; subclasses override this
	   @return true if its legit number
	 */
	public boolean checkIt() {
		return true;
    }

	public void onFocusGained() {

		// only show the standards when this param uses them
		if (GBL.theStandards != null) {
			GBL.theStandards.setVisible(tuneType != NOSTANDARD);
		}
		field.selectAll();
	}

    public String toString() {
		return "SCSimpleParam: "+fLabel.getValue()+"="+getFieldText();
	}

	public void addCB(SCParamCallBack cb) {
		if (cb != null) {
			actions.add(cb);
		}
	}

	public void setFont(Font f) {
		System.out.println("CALL TO SET FONT!");
	}

	/**
		boss asks us to resize ourselves and our field and label
	 */
	public void layOut() {
		// The field takes the left share of the width and the label the rest. At width 200 and
		// ratio 0.65 the field is 130 wide and the label is 70 wide at x=130.
		int width = this.getSize().width;
		int height = this.getSize().height;

		field.setSize((int)(width * ratio), height);
		fieldMirror.setSize((int)(width * ratio), height);
		
		fLabel.setVisible( ratio != 1.0 );
		
		fLabel.setSize((int)(width * (1.0-ratio)), height);
		
		fLabel.setLocation((int)(width*ratio), 0);

		fLabel.setVisible(labelIsVisible);
	}

	// background to restore when the field is no longer pink
	private Color oldBackground = Color.gray;

	KeyEventHolder keyEventHolder;
	
    public SCSimpleParam(String value, String lbl, SCParamCallBack cb) {
		super("SimpleParam."+lbl);
		// make a field w default value
		
        actions = new ArrayList<SCParamCallBack>();
        // Set before the label is positioned below, which reads ratio.
        setRatio(0.65);

		field = new JTextField(value);
		fieldMirror = new SmithTextMirror(lbl, value, field, true);

        field.setLocation(0, 0);
		
		field.setHorizontalAlignment(JTextField.RIGHT);

		field.setMargin(new Insets(0,0,0,0));
		field.setBorder(BorderFactory.createLineBorder(Color.BLACK)); 
		
        fLabel = new SmithLabel(lbl, 2); // right justified

		fLabel.setLocation((int)(getSize().width * (1.0-ratio)),0);
		
		add(field);
		add(fieldMirror);
        add(fLabel);
		// A null cb is dropped by addCB.
		addCB(cb);

		
        this.field.addActionListener(this);
        this.field.addFocusListener(this);

		// Captured before any edit can turn the field pink, so unPinkify restores the original
		// colour.
		this.oldBackground = this.field.getBackground();
		field.setInputVerifier(new InputVerifier() {
				// Swing keeps focus in the field while this returns false, so focus stays there
				// while the text fails checkIt.
				public boolean verify(JComponent comp) {
					// restore the background and check the field when focus leaves
					field.setBackground(oldBackground);
					return checkAndAction();
				}
			}
			);

		field.getDocument().addDocumentListener(new DocumentListener() {
				public void changedUpdate(DocumentEvent e) {
					setFieldActive();
				}
				public void insertUpdate(DocumentEvent e) {
					setFieldActive();
				}
				public void removeUpdate(DocumentEvent e) {
					// this tends to get called a lot
					setFieldActive();
				}

				
			});
        tuneType = NOSTANDARD;

    }

	/**
	   put the field in the active state and let the user know about it...
	 */
	public void setFieldActive() {
		// Only edits made while the field has focus mark it pink. Text set without focus leaves
		// the colour and the undo flag unchanged.
		if (field.hasFocus()) {
			GBL.theUndo.setPinkified(true);
			field.setBackground(Color.PINK);
		}
	}

    public void actionPerformed(ActionEvent e) {
		this.checkAndAction();
    }

    public void updateDisplayed(String what) {
		field.setText(what);
    }
	
    public void updateDisplayed(double val) {
		// Shows the value without firing callbacks and clears the pink state. The String overload
		// leaves the colour as it is.
		String newVal = SCMath.doubleToEng(val, this.numChars, "SCSimpleParam");
		field.setText(newVal);
		
		unPinkify();
    }

	public boolean hasFocus() {
		return this.field.hasFocus();
	}
		
	public void getFocus() {
		field.grabFocus();
		field.selectAll();
	}

	public void focusGained(FocusEvent e) {
		this.onFocusGained();
	}

	public void focusLost(FocusEvent  e) {
		// currently this is here to be overridden or improved.
	}

	public void releaseFocus() {
		// Toggling focusability makes the field give up focus.
		field.setFocusable(false);
		field.setFocusable(true);
	}
	
	public void setRatio(double r) {
		ratio = r;
	}

	public String getLabelText() {
		return fLabel.getValue();
	}

	public void setLabelText(String lbl) {
		fLabel.setValue(lbl);
	}

	
	//////////////////
	/**
	   get the unparsed contents of the parameter fields
	*/
	public String getFieldText() {
		return field.getText();
	}

	/////////////////////////////
	/**
	   set the field text to txt
	*/
    public void setFieldText(String txt) {
		// This is only logged; the text is still set during a sweep.
		if (GBL.sweeping) {
			System.out.println("setFieldText called during sweep!");
		}
		// Setting text fires no callbacks, so callers run checkAndAction themselves when needed.
		field.setText(txt);
		// test it matches ...
		String rslt = this.getFieldText();
		if (!rslt.equals(txt)) {
			System.out.println("set didn't take");
		}
    }

	Font aFont = new Font("Dialog", Font.PLAIN, 24);
	
	public void setFieldText(double d) {
		String value = SCMath.doubleToEng(d, this.numChars, "SCSimpleParam");
		this.setFieldText(value);
	}
	
	///////////////////////////
	/**
	   get the value of the field as a double; subclasses override this
	*/
    public double fieldsToValue() {
		return 0.0;
    }

	///////////////////////
	/**
	   select the contents of the field
	*/
	public void selectField() {
		field.selectAll();
	}
	
	public Point getFieldLocation() {
		return field.getLocation();
	}
	
	public Dimension getFieldSize() {
		return field.getSize();
	}
	
	public void removeField() {
		remove(field);
	}

	public void setTuneType(int t) {
		tuneType = t;
		
	}


	public int getTuneType() {
		return tuneType;
	}

	public void setNumChars(int foo) {
		numChars = foo;
	}
	public void addLegacyName(String n) {
		legacyNames.add(n);
	}

	///////////////////
	/**
	   color the label
	*/
	public void setLabelColor(Color clr) {
		fLabel.setColor(clr);
	}
	
	/** external entity asks if we need a certain size
		first you get the label, then the value
	*/
	public void affectChartSize(XY loc) {
		// Nothing is reported until the label has a font.
		if (fLabel.getFont() == null ) {
			return;
		}
		// figure out how big the label is, then ask enclosing control to accommodate that.

		FontMetrics metrics = fLabel.getFontMetrics(fLabel.getFont());

		// Reports two bottom-right corners in content coordinates, each to the chart control if
		// present: the label's (text width plus 5 pixels) and the field's.
		XY locationInContent = loc.add(this.getLocation());
		if (metrics != null && this.fLabel.getValue() != null) {
			locationInContent = locationInContent.add(fLabel.getLocation());
			int labelWidth = metrics.stringWidth(this.fLabel.getValue());
			locationInContent = locationInContent.add(labelWidth + 5, metrics.getHeight());
		}
		if ((GBL.theChartControl!=null)) {
			GBL.theChartControl.affectChartSize(locationInContent);
		}

		if ((field != null) ) {
			locationInContent = loc.add(this.getLocation());
			locationInContent = locationInContent.add(field.getLocation());
			locationInContent = locationInContent.add(field.getSize());
			if ((GBL.theChartControl!=null)) {
				GBL.theChartControl.affectChartSize(locationInContent);
			}
		}
	}

	
	public void setSweep(SCSweepParam sweep) {
		sweepParam = sweep;
	}
	
	public void setParentComponent(ComponentBase comp) {
		this.parentComponent = comp;
	}

	public void setF(boolean justReporting) {
		// justReporting hides the editable field and switches the mirror via setB.
		field.setVisible(!justReporting);
		fieldMirror.setB(justReporting);
	}

	public void setRestoreValue(String s) {
		// Clearing an already absent value is a no-op. Any other call replaces it, so null clears
		// a set value.
		if (theRestoreValue == null && s == null) {
			return;
		}
		theRestoreValue = s;
	}

	public String getRestoreValue() {
		return theRestoreValue;
	}

	public boolean hasRestoreValue() {
		boolean rval = false;
		if (this.theRestoreValue != null) {
			rval = true;
		}
		return rval;
	}

	/**
	   ask the sweep param, if any, to set the range fields it controls
	 */
	public void setRange() {
		if (sweepParam != null) {
			sweepParam.setRange();
		}
	}

	

}
