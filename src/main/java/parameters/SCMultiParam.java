package parameters;

import jalnobex.SCMath;

/**
   a param looking for a field with whitespace separated numbers in it
*/
public class SCMultiParam extends SCSimpleParam {

	double[] values = new double[0];
	
	/**
	 * Replaces values on every call, even on failure. An unparsable part becomes 0 and the field
	 * is selected for the user.
	 */
	public boolean checkIt() {
		boolean rval = true;
		String fld = getFieldText();
		
		// Collapse whitespace runs to one space and trim both ends before splitting.
		fld = fld.replaceAll("\\s+", " ");
		fld = fld.replaceAll("^ ", "");
		fld = fld.replaceAll(" $", "");
		String parts[] = fld.split("[\\s+]");

		double[] newValues = new double[parts.length];
		int i = 0;
		for (String part: parts) {
			Double d = SCMath.engToDouble(part);
			newValues[i] = 0;
			if (d != null) {
				newValues[i] = d;
			} else {
				rval = false;
			}
			i++;
		}
		if (rval == false) {
			selectField();
		}
		this.values = newValues;
		return rval;
	}
	
	
	
	public double[] getMultiValues() {
		return this.values;
	}
	
	public SCMultiParam(String value, String lbl, SCParamCallBack cb) {
		super(value, lbl, cb);
	}

    public double fieldsToValue() {
		System.out.println("MultiParam fieldsToValue:"+getFieldText());
		// The first of the numbers.
		return SCMath.engToDouble(getFieldText().trim().split("\\s+")[0]);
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

			// Each number is tuned on its own, so the field keeps all of them.
			String newVal = "";
			for (double from : values) {
				double s = scale;
				// some flip flop stuff for negative values... if it gets too negative, bad things can
				// happen
				if (from < 0) {
					s = 1/scale;
				}
				// Gives from*scale, e.g. 10 at 1.1 gives 11. A negative value uses the inverted scale,
				// so -10 at 1.1 gives about -9.09.
				double increment = from*(s - 1.0); 
				double to = from + increment;
				newVal += " " + SCMath.doubleToEng(to, this.numChars, "SCParam");
			}
			setFieldText(newVal.trim());
			checkAndAction();
				
			return true;
				
		}
		return false;
    }




}
