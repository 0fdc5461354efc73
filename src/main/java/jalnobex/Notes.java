/*
 * A resizable, movable notes panel that holds an editable text pane and is saved with the circuit
 * description as a NOTESBOX entity. toString writes a visible marker, the position, size and
 * escaped text, and fromXMLLike reads the same entities back. layOut insets the text pane within
 * the panel's border, and resizableScale rescales the box and pulls it back into view when it
 * would land outside the window.
 */
package jalnobex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JEditorPane;

import parameters.SmithTextMirror;

import utilities.Resizable;
import utilities.XMLLike;

public class Notes extends Resizable {
	JEditorPane textPane;
	SmithTextMirror textMirror;

	public Notes(String name) {
		super(name);
		textPane = new JEditorPane();
		textPane.setMargin(new Insets(0, 0, 0, 0));
		textPane.setBorder(null);
		// The mirror is given the text pane; both become children, and layOut gives them the same
		// size.
		textMirror = new SmithTextMirror(name + ".TextMirror", "", textPane,
				true);
		add(textMirror);

		add(textPane);
	}

	public void paintResizable(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(new BasicStroke(3.0f));
		g2.setColor(Color.black);
		g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g2.drawLine(0, 0, getWidth(), getHeight());
		g2.setColor(Color.white);
		g2.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
	}

	/**
	 * The margin is split evenly around the text pane. For example, a 200x100 box puts the pane at
	 * (5,5) with size 190x90.
	 */
	int margin = 10;

	public void layOut() {
		super.layOut();
		textPane.setLocation(margin / 2, margin / 2);
		textPane.setSize(getWidth() - margin, getHeight() - margin);
		textMirror.setSize(getWidth() - margin, getHeight() - margin);
		textMirror.layOut();
	}

	/**
	 * Any of x, y, width or height that is missing defaults to 10. Unknown entities are discarded.
	 * The visible entity can only show the box, so a description without it leaves the current
	 * visibility as it is. Position and size are applied once the loop ends, and their double
	 * values are truncated to int.
	 */
	public boolean fromXMLLike(XMLLike xmlLike) {
		double newX = 10;
		double newY = 10;
		double newW = 10;
		double newH = 10;
		while (xmlLike.continueUntilEnd("NOTESBOX")) {
			if (xmlLike.takeEntityIf("visible")) {
				MainMenu.notesBoxVisible(true);
				setVisible(true);
			} else if (xmlLike.takeEntityIf("x")) {
				newX = xmlLike.getDouble();
			} else if (xmlLike.takeEntityIf("y")) {
				newY = xmlLike.getDouble();
			} else if (xmlLike.takeEntityIf("width")) {
				newW = xmlLike.getDouble();
			} else if (xmlLike.takeEntityIf("height")) {
				newH = xmlLike.getDouble();
			} else if (xmlLike.takeEntityIf("text")) {
				String txt = xmlLike.getEscapedTextString();
				textPane.setText(txt);
			} else {
				xmlLike.discardEntity();
			}
		}
		setLocation((int) newX, (int) newY);
		setSize((int) newW, (int) newH);
		return true;
	}

	public String toString() {
		String rval = "";
		if (isVisible()) {
			// The entity is empty: its presence alone marks the box as visible.
			rval += XMLLike.encapsulate("visible", "");
		}
		rval += XMLLike.encapsulate("x", getX());
		rval += XMLLike.encapsulate("y", getY());
		rval += XMLLike.encapsulate("width", getWidth());
		rval += XMLLike.encapsulate("height", getHeight());
		String txt = XMLLike.escape(textPane.getText());
		rval += XMLLike.encapsulate("text", txt);
		rval = XMLLike.encapsulate("NOTESBOX", rval);
		return rval;
	}

	/**
	 * Scales position and size independently per axis and rounds them. For example, inX 1.5 turns
	 * x=100 into 150 and width 200 into 300. If the new top-left corner falls left of or above the
	 * window, or within 10 pixels of its right or bottom edge, the box moves to (10,10) and keeps
	 * its scaled size.
	 */
	public void resizableScale(double inX, double inY) {
		setLocation((int) Math.round(inX * getX()), (int) Math.round(inY
				* getY()));
		setSize((int) Math.round(inX * getWidth()), (int) Math.round(getHeight()
				* inY));

		// the rules:
		// totally must be seen. -10 is because need to get at it
		if (getX() < 0 || getX() > GBL.theWindow.getWidth() - 10 || getY() < 0
				||

				getY() > GBL.theWindow.getHeight() - 10) {
			// force it onto the screen again...
			setLocation(10, 10);
		}
	}
}
