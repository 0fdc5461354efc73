/*
 * Shows text in a dialog whose styled pane scrolls sideways instead of wrapping, with helpers that
 * append, replace and mark spans as errors. The text can be tied to a backing file:
 * readBackingFile loads it, and writeBackingFile saves it unless it matches the last text loaded
 * or saved. Change listeners are served by a one-second Swing timer that compares the whole text
 * with the last value seen. Closing the window stops the timer, reports a final change and drops
 * the listeners.
 */
package utilities;

import jalnobex.GBL;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ScrolledDocument extends JDialog {

	NoWrapJTextPane source;
	JScrollPane sourceScrollPane;
	Font font = new Font("Dialog", Font.PLAIN, 16);
    SimpleAttributeSet errorAttr;
    ArrayList<ChangeListener> realChangeListeners = new ArrayList<ChangeListener>();
    
	public ScrolledDocument(String name) {
		setName(name);
		setLayout(new BorderLayout());
		setTitle(name);
		source = new NoWrapJTextPane();
		source.setFont(font);
		source.setName("<UnNamed>");
		errorAttr = new SimpleAttributeSet();
		StyleConstants.setForeground(errorAttr, Color.RED);
		StyleConstants.setItalic(errorAttr, true);
		StyleConstants.setBold(errorAttr, true);
		StyleConstants.setUnderline(errorAttr, true);
		sourceScrollPane = new JScrollPane(source);
		// The dialog is made visible at once at 1x1 pixels, so it stays tiny until something sizes
		// it.
		setSize(1, 1);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				bringCaretToView(source);
			}
		});
		add(sourceScrollPane, BorderLayout.CENTER);
		addWindowListener(new WindowAdapter() {
			@Override
                        public void windowClosing(WindowEvent e) {
				wrapUp();
                        }
		});
		setVisible(true);
	}

	/**
	 * The position is always read from source, even when tp is another pane. A caret at 0 is left
	 * alone, since at-1 would be an invalid position.
	 */
	public void bringCaretToView(JTextPane tp) { // nudge the caret so the scroll pane shows it
		if (tp != null) {
			int at = source.getCaretPosition();
			if (at != 0) {
				tp.setCaretPosition(at - 1);
				tp.validate();
				tp.setCaretPosition(at);
				tp.validate();
			}
		}
	}

	public class NoWrapJTextPane extends JTextPane {
		public NoWrapJTextPane() {
			super();
		}

		// never narrower than the parent, so lines are not wrapped
		public void setSize(Dimension d) {
			if (d.width < getParent().getSize().width)
				d.width = getParent().getSize().width;
			super.setSize(d);
		}

		/**
		 * Returning false lets long lines make the pane wider than the viewport, so the scroll
		 * pane scrolls sideways instead.
		 */
		public boolean getScrollableTracksViewportWidth() {
			return false;
		}

		public void requestFocus() {
			super.requestFocus();
		}
	}

	public void append(String text) {
		append(text, null);
	}
	
	public void append(String text, boolean error) {
		append(text, error? errorAttr : null);
	}

	public void append(String text, AttributeSet attributes) {
		Document d = source.getDocument();
		try {
			d.insertString(d.getLength(), text, attributes);
			source.setCaretPosition(source.getDocument().getLength());
		} catch (BadLocationException e) {
		}
	}

	public String safeGetText() {
		Document d = source.getDocument();
		try {
			return d.getText(0, d.getLength());
		} catch (BadLocationException e) {
			return null;
		}
	}

	public void safeSetText(String txt) {
		safeClearText();
		safeInsertString(0,txt,null);
	}
	
	public void safeInsertString(int where, String what,AttributeSet attr) {
		Document d = source.getDocument();
		try {
			// A position past the end is clamped so the text is appended. A negative position
			// makes insertString throw, the exception is swallowed, and nothing is inserted.
			if (where > d.getLength()) 	where = d.getLength();
			d.insertString(where, what, attr);
		} catch (BadLocationException e) {
		}
	}
	
	public void safeRemoveText(int where, int length) {
		Document d = source.getDocument();
		try {
			d.remove(where, length);
		} catch (BadLocationException e) {
		}
	}
	
	public void safeClearText() {
		try {
			source.getDocument().remove(0, source.getDocument().getLength());
		} catch (BadLocationException e) {
		}
		invalidate();
		GBL.paintThis(this);
	}

	/**
	 * Puts a copy of the whole text with no attributes in front, then removes the original copy.
	 * This leaves the same characters without error styling. The caret is saved and restored
	 * because the edits move it.
	 */
	public void clearErrors() {
		int ptr = source.getCaretPosition();
		String text = safeGetText();
		int len = text.length();
		safeInsertString(0,text,null);
		safeRemoveText(len,len);
		source.setCaretPosition(ptr);
	}
	
	/**
	 * Only the length of errorText is used. For text "abcdef", where 2 and errorText "xyz", len is
	 * 3: a styled "cde" is inserted at 2, giving "abcdecdef", then the old "cde" at 5..7 is
	 * removed.
	 */
	public void showAsError(int where,String errorText) {
		int ptr = source.getCaretPosition();
		String text = safeGetText();
		int len = Math.min(errorText.length(),text.length()- where);
		safeInsertString(where,text.substring(where,where+len),errorAttr);
		safeRemoveText(where+len,len);
		source.setCaretPosition(ptr);
	}
	
	Object backingLock = new Object();
	File backingFile = null;
	
	public void setBackingFile(File f) {
		setTitle(f.getName());
		synchronized (backingLock) {
			backingFile = f;
		}
	}
	
	public File getBackingFile() {
		synchronized (backingLock) {
			return backingFile;
		}
	}
	
	public boolean backingReadOnly = false;
	
	/**
	 * Strips any existing prefix before adding it, so "notes" toggles to "ReadOnly:notes" and back
	 * without stacking prefixes.
	 */
	public void setBackingReadOnly(boolean ro) {
		String roPrefix = "ReadOnly:";
		String name = getName();
		if (name.startsWith(roPrefix)) name = name.substring(roPrefix.length());
		if (ro) name = roPrefix + name;
		setName(name);
		source.setEditable(!ro);
		backingReadOnly = ro;
	}
	
	String lastBackWritten = null;
	
	public boolean writeBackingFile(boolean force) {
		String value = safeGetText(); // extract for thread safety !!!
		// The unchanged check runs before the read-only check, so unchanged text reports success
		// even when the file is read-only.
		if (!force && lastBackWritten != null && lastBackWritten.equals(value)) return true;
		if (backingReadOnly) return false;
		boolean rval = false;
		if (backingFile != null) {
			synchronized (backingLock) {
				rval = FileUtilities.writeEntireFile(backingFile,value);
			}
		}
		// Remembered only once written, so a failed or fileless save is tried again.
		if (rval) lastBackWritten = value;
		return rval;
	}
	
	public boolean readBackingFile() {
		if (backingFile == null) 	return false;
		String tmp = FileUtilities.readEntireFileToString(backingFile);
		if (tmp != null) {
			safeSetText(tmp);
			// Marks the loaded text as already written. lastListenerValue is not touched, so
			// listeners still hear of the load on the next tick.
			lastBackWritten = tmp;
			return true;
		}
		return false;
	}
	
	Timer watcher = null;
	/**
	 * One shared timer polls once a second. Each added listener is kept, duplicates included, and
	 * is called once per entry.
	 */
	public void addRealChangeListener(ChangeListener cl) {
		if (watcher == null) {
			watcher = new Timer(1000,new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					checkForChange();
				}});
			watcher.setDelay(1000);
		}
		watcher.start();
		realChangeListeners.add(cl);
	}

	public void removeRealChangeListener(ChangeListener cl) {
		realChangeListeners.remove(cl);
		if (realChangeListeners.isEmpty()) {
			watcher.stop();
		}
	}

	String lastListenerValue=null;
	/**
	 * Runs on each timer tick. Because lastListenerValue starts null, the first check notifies
	 * listeners even if nothing was edited.
	 */
	public void checkForChange() {
		String now = safeGetText();
		if (now.equals(lastListenerValue)) return;
		for (ChangeListener cl : realChangeListeners) {
			cl.stateChanged(new ChangeEvent("changed"));
		}
		lastListenerValue  = now;
	}
	
	public void wrapUp() {
		if (watcher != null) watcher.stop(); // quit watching
		checkForChange(); // deal with any last edit
		realChangeListeners.clear();
	}
	
}
