package parameters;

import jalnobex.SCMath;

/**
   just a holder for a param value that wants to complain unless the
   value can be parsed as an engineering double
*/
public class SCParam extends SCSimpleParam {
	
	/**
	 * On a parse failure the field text is selected so the user sees what to correct.
	 */
	public boolean checkIt() {
		String fld = getFieldText();
		Double d = SCMath.engToDouble(fld);
		if (d != null) {
			return true;
		} else {
			selectField();
			return false;
		}
	}
	
	public SCParam(String value, String lbl, SCParamCallBack cb) {
		super(value, lbl, cb);
	}

    public double fieldsToValue() {
		return SCMath.engToDouble(getFieldText());
    }

	public boolean doTune(String to) {
		if (this.checkIt()) {
			// I suppose we could assume the tune will be ok if we got it from getTuned, but maybe not.
			// so why cause the operational grief if it's already ok?
			if (!(getFieldText().equalsIgnoreCase(to))) {
				setFieldText(to);
				this.checkAndAction();
			}
			return true;
		}
		return false;
    }

	

	public boolean doTune(double scale) {
		if (this.checkIt()) {

			double from = SCMath.engToDouble(getFieldText()); 
		
			// some flip flop stuff for negative values... if it gets too negative, bad things can
			// happen
			if (from < 0) {
				scale = 1/scale;
			}
			// Gives from*scale. For negative values the scale is inverted, e.g. -10 at 2 gives -5.
			double increment = from*(scale - 1.0); 
			double to = from + increment;
			String newVal = SCMath.doubleToEng(to, this.numChars, "SCParam");
			setFieldText(newVal);
			checkAndAction();
				
			return true;
				
		}
		return false;
    }




}
