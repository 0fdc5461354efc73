/*
 * Bridges Swing mouse, motion and wheel events to MouseEventHandler callbacks. The constructor
 * taking a component and handler registers the holder as all three listener kinds; each callback
 * passes the event and its type to deliver, which wraps them in a fresh holder and sends it first
 * to the static nsa handler shared by every holder, then to this holder's own handler. Receivers
 * query that fresh holder for event type, buttons, modifiers, wheel rotation and location.
 */
package utilities;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

public class MouseEventHolder implements MouseInputListener,MouseWheelListener {
    /**
     * Counts holders set up through initIt across all instances; constructors that skip initIt are
     * not counted.
     */
    public static int counter = 0;
    public MouseEvent event;
    public int type;
    public MouseEventHolder(MouseEvent e, int t) {
        initIt(e,t);
    }
    public void initIt(MouseEvent e, int t) {
        counter++;
        this.event = e;
        this.type = t;
    }
    public MouseEventHolder() {
        initIt(null, 0);
    }
    MouseEventHandler handler = null;
    /**
     * Static, so setNSA on any holder replaces the one handler that every holder's deliver calls
     * before its own handler.
     */
    static MouseEventHandler nsa = null;
    JComponent hostingComponent;

    public MouseEventHolder(JComponent whatToWatch, MouseEventHandler h) {
        hostingComponent = whatToWatch;
        whatToWatch.addMouseListener(this);
        whatToWatch.addMouseMotionListener(this);
        whatToWatch.addMouseWheelListener(this);
        handler = h;
    }
    public void deliver(MouseEvent e, int t) {
        MouseEventHolder meh = new MouseEventHolder(e, t);
        if (nsa != null) nsa.mouseEventHandler(meh);
        if (handler != null) handler.mouseEventHandler(meh);
    }
    // Return event location relative to inHere, or on screen when inHere is null
    public XY getLocationInThis(JComponent inHere) {
        // A null event yields Integer.MAX_VALUE for both coordinates rather than throwing.
        if (event == null) return new XY(Integer.MAX_VALUE,Integer.MAX_VALUE);
        XY compLoc = new XY(event.getComponent().getLocationOnScreen());
        XY eLoc = new XY(event.getPoint());
        // Screen position is the source component's screen origin plus the event point: component
        // at (100,50) and point (10,5) give (110,55); with inHere at (100,40) the result is
        // (10,15). getLocationOnScreen throws IllegalComponentStateException unless the component
        // is showing.
        XY los = new XY(compLoc.x+eLoc.x, compLoc.y+eLoc.y);
        if (inHere == null) return los;
        XY inHereLoc = new XY(inHere.getLocationOnScreen());
        return new XY(los.x-inHereLoc.x,los.y-inHereLoc.y);
    }
    /**
     * Only clears type, so the type predicates answer false afterwards; the MouseEvent itself is
     * not consumed.
     */
    public void consume() {
        this.type = 0;
        return;
    }
    /**
     * Tests the event's class rather than type, so it still holds after consume.
     */
    public boolean wheelP() {
        return (event instanceof MouseWheelEvent);
    }
    public boolean altP() {
        if (event == null) return false;
        if ((event.getModifiersEx() & MouseEvent.ALT_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean shiftP() {
        if (event == null) return false;
        if ((event.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean ctrlP() {
        if (event == null) return false;
        if ((event.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean metaP() {
        if (event == null) return false;
        if ((event.getModifiersEx() & MouseEvent.META_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean btn1P() {
        if (event == null) return false;
        if ((event.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean btn2P() {
        if (event == null) return false;
        if ((event.getModifiersEx() & MouseEvent.BUTTON2_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean btn3P() {
        if (event == null) return false;
        if ((event.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0) return true;
        return false;
    }

    public boolean pressedP() {
        if (event == null) return false;
        if (type == MouseEvent.MOUSE_PRESSED) return true;
        return false;
    }
    public boolean releasedP() {
        if (event == null) return false;
        if (type == MouseEvent.MOUSE_RELEASED) return true;
        return false;
    }
    public boolean draggedP() {
        if (event == null) return false;
        if (type == MouseEvent.MOUSE_DRAGGED) return true;
        return false;
    }
    public boolean movedP() {
        if (event == null) return false;
        if (type == MouseEvent.MOUSE_MOVED) return true;
        return false;
    }
    public boolean clickedP() {
        if (event == null) return false;
        if (type == MouseEvent.MOUSE_CLICKED) return true;
        return false;
    }
    public boolean enteredP() {
        if (event == null) return false;
        if (type == MouseEvent.MOUSE_ENTERED) return true;
        return false;
    }
    public boolean exitedP() {
        if (event == null) return false;
        if (type == MouseEvent.MOUSE_EXITED) return true;
        return false;
    }
    /**
     * getWheelRotation counts notches, negative when the wheel turns up or away from the user;
     * zero for any non-wheel event.
     */
    public int wheelAmount() {
        if (event instanceof MouseWheelEvent) {
            MouseWheelEvent mwe = (MouseWheelEvent) event;
            return mwe.getWheelRotation();
        }
        return 0;
    }
    @Override
    public String toString() {
        String result = "";
        // Calls getLocationInThis(null), so with an event set the source component must be showing
        // on screen.
        result += "MouseEventHolder#"+counter+" LOS:"+this.getLocationInThis(null);
        if (wheelP()) result += " wheel:"+this.wheelAmount();

        if (pressedP()) result += " pressed";
        if (releasedP()) result += " released";
        if (movedP()) result += " moved";
        if (clickedP()) result += " clicked";
        if (draggedP()) result += " dragged";
        if (enteredP()) result += " entered";
        if (exitedP()) result += " exited";

        if (btn1P()) result += " btn1";
        if (btn2P()) result += " btn2";
        if (btn3P()) result += " btn3";

        if (ctrlP()) result += " ctrl";
        if (shiftP()) result += " shift";
        if (altP()) result += " altP";
        if (metaP()) result += " meta";
        return result;
    }
    /**
     * mouseClicked handler
     */
    public void mouseClicked(MouseEvent e) {
        deliver(e, MouseEvent.MOUSE_CLICKED);
    }
    /**
     * mouseEntered handler
     */
    public void mouseEntered(MouseEvent e) {
        deliver(e, MouseEvent.MOUSE_ENTERED);      
    }
    /**
     * mouseExited handler
     */
    public void mouseExited(MouseEvent e) {
        deliver(e, MouseEvent.MOUSE_EXITED);

    }
    /**
     * mousePressed handler
     */
    public void mousePressed(MouseEvent e) {
        deliver(e, MouseEvent.MOUSE_PRESSED);

    }
    /**
     * mouseReleased handler
     */
    public void mouseReleased(MouseEvent e) {
        deliver(e, MouseEvent.MOUSE_RELEASED);

    }
    /**
     * mouseDragged handler
     */
    public void mouseDragged(MouseEvent e) {
        deliver(e, MouseEvent.MOUSE_DRAGGED);

    }
    /**
     * mouseMoved handler
     */
    public void mouseMoved(MouseEvent e) {
        deliver(e, MouseEvent.MOUSE_MOVED);

    }
    public void mouseWheelMoved(MouseWheelEvent e) {
        // MOUSE_WHEEL matches none of the type predicates, so receivers recognise wheel events
        // through wheelP.
        deliver(e, MouseEvent.MOUSE_WHEEL);
    }
    /**
     * Delivers at once from the constructor: this instance keeps a null event and null handler, so
     * the fresh holder reaches only the static nsa handler, if one is set.
     */
    public MouseEventHolder(MouseWheelEvent e) {
        deliver(e,MouseEvent.MOUSE_WHEEL);
    }
    public void setNSA(MouseEventHandler s) {
        nsa = s;
    }
}
