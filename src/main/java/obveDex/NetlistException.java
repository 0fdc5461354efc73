/*
 * Checked exception whose getMessage returns the string passed to its constructor, held in its own
 * field.
 */
package obveDex;

public class NetlistException extends Exception {
	String message;
	public static final String NONINVERTABLE = "NON-INVERTABLE-MATRIX";

	public NetlistException(String m) {
		this.message = m;
	}
	
	@Override
	public String getMessage() {
		return message;
	}
}
