/*
 * Callback receiving each MouseEventHolder that a watching MouseEventHolder delivers.
 */
package utilities;

public interface MouseEventHandler {
    public void mouseEventHandler(MouseEventHolder e);
}
