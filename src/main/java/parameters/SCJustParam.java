package parameters;

import utilities.Resizable;

/*
   Just stores a value, doesn't think of sync with UI or even visibility
*/
public class SCJustParam extends Resizable implements SCParamCallBack {

    private double workingValue ;
	public double nomVal=1e-6;
    public SCParamCallBack updateOther = null;
	
	/*
	   whoever is in power over the calculations asks for
	   real value at will and expends it.
	*/
    public double getVal() {
        return workingValue;
    }

	public void setVal(double val ) {
		workingValue = val;
	}
	
	// this is a value that is not thought of in relation to other params
	// just a labeled value
	private String justParamName;
	
	public String getParamName() {
		return this.justParamName;
	}
	
    /**
     * Copies the changed param's parsed value into workingValue, then forwards the same param to
     * updateOther if one is set. Always returns null.
     */
    public Object cb(SCSimpleParam who)  {
		workingValue = who.fieldsToValue();
        if (updateOther != null) {
            updateOther.cb(who);
        }
        return null;
    }

	/**
	 * nomVal and workingValue both start at ival.
	 */
	public SCJustParam(double ival, String n) {
		super("JustParam:"+n);
		nomVal = ival;
		justParamName = n;
		workingValue = ival;
	}
}
