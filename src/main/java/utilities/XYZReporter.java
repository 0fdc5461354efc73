/*
 * Supplies report text built from two arguments, and an XYZReport.
 */
package utilities;

public interface XYZReporter {

	String getReportString(Object reporterArg, Object pointArg);

	XYZReport getXYZReport();
	
}
