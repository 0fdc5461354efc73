/*
 * Bridges Swing key events to a KeyEventHandler callback. A holder built with a component and
 * handler registers itself as that component's KeyListener; each key callback wraps the event and
 * its type in a fresh KeyEventHolder and hands that to the handler, which queries its type and
 * modifier predicates. Every predicate returns false while event is null.
 */
package utilities;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

public class KeyEventHolder implements KeyListener {
    /**
     * Counts holders set up through initIt across all instances; the listener constructor skips
     * initIt, so only delivered and empty holders are counted.
     */
    public static int counter = 0;
    public KeyEvent event;
    public int type;
    public KeyEventHolder(KeyEvent e, int t) {
        initIt(e,t);
    }
    public void initIt(KeyEvent e, int t) {
        counter++;
        this.event = e;
        this.type = t;
    }
    public KeyEventHolder() {
        initIt(null, 0);
    }
    KeyEventHandler handler = null;
    JComponent hostingComponent;

    public KeyEventHolder(JComponent whatToWatch, KeyEventHandler h) {
        hostingComponent = whatToWatch;
        whatToWatch.addKeyListener(this);
        handler = h;
    }
    /**
     * Builds a new holder each time instead of reusing this one, so each delivery carries its own
     * event and type; with no handler the event is dropped.
     */
    public void deliver(KeyEvent e, int t) {
        KeyEventHolder keh = new KeyEventHolder(e, t);
        if (handler != null)
            handler.keyEventHandler(keh);
    }
    /**
     * Only clears type, so the type predicates answer false afterwards; the wrapped KeyEvent
     * itself is not consumed.
     */
    public void consume() {
        this.type = 0;
        return;
    }
    public boolean altP() {
        if (event == null) return false;
        if ((event.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean shiftP() {
        if (event == null) return false;
        if ((event.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean ctrlP() {
        if (event == null) return false;
        if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean metaP() {
        if (event == null) return false;
        if ((event.getModifiersEx() & KeyEvent.META_DOWN_MASK) != 0) return true;
        return false;
    }
    public boolean pressedP() {
        if (event == null) return false;
        if (type == KeyEvent.KEY_PRESSED) return true;
        return false;
    }
    public boolean releasedP() {
        if (event == null) return false;
        if (type == KeyEvent.KEY_RELEASED) return true;
        return false;
    }
    public boolean typedP() {
        if (event == null) return false;
        if (type == KeyEvent.KEY_TYPED) return true;
        return false;
    }
    public char getKeyChar() {
        if (event == null) return (char) 0;
        return event.getKeyChar();
    }
    public boolean isCtrl(char ch) {
        // Masking to the low five bits gives the control code, so isCtrl('c') and isCtrl('C') both
        // compare the key character against 3.
        return getKeyChar() == (ch & 0x1f);
    }
    @Override
    public String toString() {
        String result = "";
        // Shows the static counter, the number of holders counted so far, not a number fixed to
        // this holder.
        result += "KeyEventHolder#"+counter;
        if (event == null) return result+" event:null";
        
        char ch = event.getKeyChar();
        result += " '"+ch+"'"+ " ascii:0d"+(int)ch;

        if (pressedP()) result += " pressed";
        if (releasedP()) result += " released";
        if (typedP()) result += " typed";

        if (ctrlP()) result += " ctrl";
        if (shiftP()) result += " shift";
        if (altP()) result += " altP";
        if (metaP()) result += " meta";
        return result;
    }
    public void keyTyped(KeyEvent e) {
        deliver(e, KeyEvent.KEY_TYPED);
    }
    /**
     * keyPressed handler
     */
    public void keyPressed(KeyEvent e) {
        deliver(e, KeyEvent.KEY_PRESSED);
    }
    /**
     * keyReleased handler
     */
    public void keyReleased(KeyEvent e) {
        deliver(e, KeyEvent.KEY_RELEASED);

    }
}
