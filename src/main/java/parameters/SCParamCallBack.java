package parameters;

/*
   interface to allow a parameter to be updated when another parameter changes
*/
public interface SCParamCallBack {
	/**
	 * Receives the param that changed. checkAndAction ignores the returned object.
	 */
	public Object cb(SCSimpleParam who) ;
}
