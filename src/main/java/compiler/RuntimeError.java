/*
 * Unchecked exception whose message is kept in its own field and returned by getMessage.
 */
package compiler;

public class RuntimeError extends RuntimeException {

	String message;
	
	public RuntimeError(String msg) {
		message = msg;
	}
	@Override
	public String getMessage() {
		return message;
	}
	
}
