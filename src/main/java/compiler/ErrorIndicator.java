/*
 * Holder for an error's text, its message and a start position that defaults to 0.
 */
package compiler;

public class ErrorIndicator {

	int start = 0;
	String str;
	String message;
}
