/*
 * Unchecked exception whose getMessage returns the message given at construction.
 */
package compiler;

class SyntaxError extends RuntimeException {
    String message;
    public SyntaxError(String msg) {
	message = msg;
    }
    public String getMessage() {
	return message;
    }
    
}
