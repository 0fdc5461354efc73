/*
 * Singly linked list of reporter and argument pairs; add returns a new head whose more is this
 * node.
 */
package utilities;

public class XYZReport {
	public XYZReporter reporter;
	public Object reporterArg;
	public XYZReport more;
	
	public XYZReport(XYZReporter who, Object arg){
		reporter = who;
		reporterArg = arg;
	}

	public XYZReport add(XYZReporter who, Object arg) {
		XYZReport rval = new XYZReport(who,arg);
		rval.more = this;
		return rval;
	}
}
