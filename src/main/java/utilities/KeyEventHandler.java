package utilities;

/**
 * Receives the key events a KeyEventHolder watches, each wrapped in a new holder.
 */
public interface KeyEventHandler {
	void keyEventHandler(KeyEventHolder keh);
}
