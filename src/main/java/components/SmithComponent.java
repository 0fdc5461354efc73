package components;

import jalnobex.GBL;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;

import utilities.XMLLike;

/**
 * Base class for the generic idea of a component or element of a Smith network.
 * SmithComponent extends JComponent, which is a generic component that Swing
 * provides. It will usually be filled in with a rectangular box in some
 * configuration.
 * 
 * The point of this generic class is to give all components a common type so
 * they can be easily handled as a group. Real components are specialized into
 * one of the ComponentBase classes (see specialize), which correspond to
 * prototypical elements like the transmission line or series C.
 */

public class SmithComponent extends JComponent implements ComponentListener {

	/** Type for a new wavy thing. */
	public static final int FUNCTION = 0;
	/** Type for an S-matrix thingy. */
	public static final int SCATTERING = 1;
	/** Type for a transformer. */
	public static final int TRANSFORMER = 2;
	/** Type for a series transmission line. */
	public static final int SERIES_TLINE = 3;
	/** Type for a series capacitor. */
	public static final int SERIES_CAP = 4;
	/** Type for a series inductor. */
	public static final int SERIES_IND = 5;
	/** Type for a shunt capacitor. */
	public static final int SHUNT_CAP = 6;
	/** Type for a shunt inductor. */
	public static final int SHUNT_IND = 7;
	/** Type for a series open stub transmission line. */
	public static final int SERIES_TLINE_OPEN = 8;
	/** Type for a series shorted stub transmission line. */
	public static final int SERIES_TLINE_SHORTED = 9;
	/** Type for a shunt open stub transmission line. */
	public static final int SHUNT_TLINE_OPEN = 10;
	/** Type for a shunt shorted stub transmission line. */
	public static final int SHUNT_TLINE_SHORTED = 11;
	/** Type for a series trap */
	public static final int SERIES_PARALLEL_TRAP = 12;
	public static final int SERIES_SERIES_TRAP = 13;
	public static final int SHUNT_SERIES_TRAP = 14;
	public static final int SHUNT_PARALLEL_TRAP = 15;
	
	public static final int SERIES_RES = 16;
	public static final int SHUNT_RES = 17;
	
	public static final int SERIES_Z = 18;
	public static final int SHUNT_Z = 19;
	public static final int ISOLATE_Z = 20;
	
	public static final int NETWORK = 21;
	
	public static final int LOAD = 23;
	/**
	 * FIRST_UNUSED is numbered 22 and fills index 22 of typeNames. This keeps LOAD at 23 and
	 * GENERATOR at 24, in step with their constants.
	 */
	public static final int FIRST_UNUSED = 22;
	public static final int GENERATOR = 24;
	/*
	 * Special non-components. They appear in the elements menu but have no
	 * entry in typeNames.
	 */

	/** Type for a placeholder in the elements menu. */
	public static final int SPACER = 97;
	/** An empty box, illustrating the current "elements library". */
	public static final int LIBRARY = 98;
	/** A graphic for the garbage can. */
	public static final int GARBAGE_CAN = 99;


	/** Element types offered in the elements menu, in menu order. */
	public static int elementMenu[] = new int[25];
	static {
		// Entries are in menu order. SPACER, LIBRARY and GARBAGE_CAN are listed here but have no
		// name in typeNames, so fromXMLLike and create can never rebuild them.
		elementMenu[0]=NETWORK;
		elementMenu[1]=SERIES_CAP;
		elementMenu[2]=SHUNT_CAP;
		elementMenu[3]=SERIES_IND;	
		elementMenu[4]=SHUNT_IND;
		elementMenu[5]=SERIES_TLINE;
		elementMenu[6]=SERIES_TLINE_OPEN;
		elementMenu[7]=SHUNT_TLINE_OPEN;
		elementMenu[8]=SERIES_TLINE_SHORTED;
		elementMenu[9]=SHUNT_TLINE_SHORTED;
		elementMenu[10]=TRANSFORMER;
		elementMenu[11]=SERIES_PARALLEL_TRAP;
		elementMenu[12]=SHUNT_PARALLEL_TRAP;
		elementMenu[13]=SERIES_SERIES_TRAP;
		elementMenu[14]=SHUNT_SERIES_TRAP;
		elementMenu[15]=SCATTERING;
		elementMenu[16]=SERIES_RES;
		elementMenu[17]=SHUNT_RES;
		elementMenu[18]=SERIES_Z;
		elementMenu[19]=SHUNT_Z;
		elementMenu[21]=ISOLATE_Z;
		elementMenu[22]=SPACER;
		elementMenu[23]=LIBRARY;
		elementMenu[24]=GARBAGE_CAN;
	}
	
	/** Specifiers for various types of components. */
	public static final String typeNames[] = {
		"FUNCTION", "SCATTERING", "TRANSFORMER", "SERIES_TLINE", "SERIES_CAP", "SERIES_IND",
		"SHUNT_CAP", "SHUNT_IND", "SERIES_TLINE_OPEN", "SERIES_TLINE_SHORTED",
		"SHUNT_TLINE_OPEN", "SHUNT_TLINE_SHORTED", "SERIES_PARALLEL_TRAP",
		"SERIES_SERIES_TRAP", "SHUNT_SERIES_TRAP", "SHUNT_PARALLEL_TRAP",
		"SERIES_RES", "SHUNT_RES", "SERIES_Z", "SHUNT_Z", "ISOLATE_Z", "NETWORK", "FIRST_UNUSED", "LOAD", "GENERATOR"
	};

	/**
	 * Does this component stand out (e.g., for having been selected for
	 * altering)?
	 */
	public boolean highlighted = false;

	/** Selects between alternative drawings for some types. */
	int displayOption = 0;
	
	// @formatter:off
	@Override
	public String toString(){
		return "SmithComponent type "+type+" color "+theTagColor;
	}
	
	Color theTagColor;
	// @formatter:on

	/**
	 * Construct a generic component, from which others can be cast.
	 * 
	 * @param t
	 *            The type specifier for this element. The type
	 *            specifier determines how the element's painting and properties
	 *            will be handled.
	 */
	public SmithComponent(int t) {
		setName("SmithComponent"); // associate a name with the element
		type = t;
		setSize(10, 10);
		setLocation(0, 0);
		// The component listens to its own resize events so the label font tracks its height.
		this.addComponentListener(this);
		theTagColor = Color.black;
	}

	/**
	 * Coordinates are rounded to the nearest pixel, halves upward, so shapes built from fractional
	 * multiples of hspc and vspc stay aligned with each other.
	 */
	public void drawLine(double x1, double y1, double x2, double y2) {
		g2.drawLine((int) Math.round(x1), (int) Math.round(y1),
				(int) Math.round(x2), (int) Math.round(y2));
	}

	public void drawRect(double x, double y, double w, double h) {
		g2.drawRect((int) Math.round(x), (int) Math.round(y),
				(int) Math.round(w), (int) Math.round(h));
	}

	/**
	 * r1 and r2 are the width and height of the bounding box, not radii.
	 */
	public void drawOval(double x, double y, double r1, double r2) {
		g2.drawOval((int) Math.round(x), (int) Math.round(y),
				(int) Math.round(r1), (int) Math.round(r2));
	}

	/**
	 * ea is passed to Graphics.drawArc as the arc's extent in degrees, not an end angle. Both
	 * angles count counter-clockwise from three o'clock.
	 */
	public void drawArc(double x, double y, double r1, double r2, int ba, int ea) {
		g2.drawArc((int) Math.round(x), (int) Math.round(y),
				(int) Math.round(r1), (int) Math.round(r2), ba, ea);
	}

	/**
	 * The symbol spans from 8 hspc left to 8 hspc right of x and is 4 vspc tall, centred on y.
	 * Callers run their leads up to those ends.
	 */
	public void drawHTline(int x, int y) {
		int top = (int) (y - 2 * vspc);
		int bot = (int) (y + 2 * vspc);
		drawArc(x - 5.5 * hspc, top, 3.0 * hspc, bot - top, 0, 360);
		drawArc(x + 3.5 * hspc, top, 3.0 * hspc, bot - top, -90, 180);
		drawLine(x - 4.0 * hspc, top, x + 5.0 * hspc, top);
		drawLine(x - 4.0 * hspc, bot, x + 5.0 * hspc, bot);
		drawLine(x - 8.0 * hspc, y, x - 4.0 * hspc, y);
		drawLine(x + 6.5 * hspc, y, x + 8.0 * hspc, y);
	}
	public void drawStringAt(String s,int x,int y){
		g2.drawString(s, x, y);
	}

	public void drawShuntTline(Boolean open) {
		drawHTline(midX, midY);
		// main line and connection to left
		drawLine(midX - 8 * hspc, topY, midX - 8 * hspc, midY);
		drawLine(midX - 8 * hspc, botY, midX - 8 * hspc, midY + 3 * vspc);
		drawLine(midX - 8 * hspc, midY + 3 * vspc, midX - 4 * hspc, midY + 3
				* vspc);
		drawLine(midX - 4 * hspc, midY + 3 * vspc, midX - 4 * hspc, midY + 2
				* vspc);
		// connection on the right
		if (!open) {
			// Only the shorted stub draws the right-hand return. An open stub leaves its far end
			// unconnected.
			drawLine(midX + 5.5 * hspc, midY + 3 * vspc, midX + 8 * hspc, midY
					+ 3 * vspc);
			drawLine(midX + 8 * hspc, midY + 3 * vspc, midX + 8 * hspc, midY
					+ 0 * vspc);
			drawLine(midX + 5 * hspc, midY + 3 * vspc, midX + 5 * hspc, midY + 2
					* vspc);
		}
	}

	/**
	 * Draw a vertical transmission line.
	 * 
	 * @param x
	 *            location for the middle of the left vertical
	 * @param y
	 *            location for the middle of the coil and right vertical
	 * @param open
	 *            open means open-circuited (short-circuited otherwise)
	 */
	public void drawVTline(int x, int y, Boolean open) {
		drawLine(x, y - 4.5 * hspc, x, topY);
		drawLine(x + 2 * hspc, y - 4.5 * vspc, x + 3 * hspc, y - 4.5 * vspc);
		drawLine(x + 3 * hspc, y - 4.5 * vspc, x + 3 * hspc, topY);
		drawLine(x, y - 4.5 * vspc, x, topY);
		drawLine(x, y + 3.5 * vspc, x, y + 5 * vspc);
		drawArc(x - 2 * hspc, y - 6 * vspc, 4 * hspc, 3 * vspc, 90, 360);
		drawArc(x - 2 * hspc, y + 0.5 * vspc, 4 * hspc, 3 * vspc, 180, 180);
		drawLine(x - 2 * hspc, y - 4 * vspc, x - 2 * hspc, y + 2 * vspc);
		drawLine(x + 2 * hspc, y - 4 * vspc, x + 2 * hspc, y + 2 * vspc);
		// connection on the right
		if (!open) {
			// As in drawShuntTline, the closing lines on the right are drawn only for a shorted
			// line.
			drawLine(x + 2 * hspc, y + 2.5 * vspc, x + 3 * hspc, y + 2.5
					* vspc);
			drawLine(x, y + 5 * vspc, x + 3 * hspc, y + 5 * vspc);
			drawLine(x + 3 * hspc, y + 5 * vspc, x + 3 * hspc, y + 2.5 * vspc);
		}
	}

	/**
	 * Draw a horizontal inductor.
	 * 
	 * @param x
	 *            location for the middle of the drawing
	 * @param y
	 *            location for the middle of the coil and bounding lines
	 */
	public void drawHInd(double x, double y) {
		drawArc(x - hspc, y - 3 * vspc, 2 * hspc, 6 * vspc, 0, 180);
		drawArc(x - 3 * hspc, y - 3 * vspc, 2 * hspc, 6 * vspc, 0, 180);
		drawArc(x + 1 * hspc, y - 3 * vspc, 2 * hspc, 6 * vspc, 0, 180);
	}

	/**
	 * Draw a vertical inductor.
	 * 
	 * @param x
	 *            location for the middle of the drawing
	 * @param y
	 *            location for the middle of the coil and bounding lines
	 */
	public void drawVInd(double x, double y) {
		drawArc(x - 3 * hspc, y - 3 * vspc, 6 * hspc, 2 * vspc, 90, 180);
		drawArc(x - 3 * hspc, y - 1 * vspc, 6 * hspc, 2 * vspc, 90, 180);
		drawArc(x - 3 * hspc, y + 1 * vspc, 6 * hspc, 2 * vspc, 90, 180);
	}

	public void drawHRes(int x, int y) {
		drawLine(x - 2.5 * hspc, y, x - 2 * hspc, y);
		drawLine(x - 2 * hspc, y, x - 1 * hspc, y - 2 * vspc);
		drawLine(x - 1 * hspc, y - 2 * vspc, x + 1 * hspc, y + 2 * vspc);
		drawLine(x + 1 * hspc, y + 2 * vspc, x + 2 * hspc, y);
		drawLine(x + 2.5 * hspc, y, x + 2 * hspc, y);
	}

	public void drawVRes(int x, int y) {
		drawLine(x, y - 2.5 * vspc, x, y - 2 * vspc);
		drawLine(x, y - 2 * vspc, x - 2 * hspc, y - 1 * vspc);
		drawLine(x - 2 * hspc, y - 1 * vspc, x + 2 * hspc, y + 1 * vspc);
		drawLine(x + 2 * hspc, y + 1 * vspc, x, y + 2 * vspc);
		drawLine(x, y + 2.5 * hspc, x, y + 2 * vspc);
	}

	public void drawHZ(int x, int y) {
		double hscl = hspc * 1.5;
		double vscl = vspc * 1.5;
		drawRect(x - 4 * hspc, y - 2 * vscl, 8 * hspc, 4 * vscl);
		drawLine(x - 1 * hscl, y - 2 * vspc, x + 1 * hscl, y - 2 * vspc);
		drawLine(x + 1 * hscl, y - 2 * vspc, x - 1 * hscl, y + 2 * vspc);
		drawLine(x - 1 * hscl, y + 2 * vspc, x + 1 * hscl, y + 2 * vspc);
	}

	public void drawVZ(int x, int y) {
		double hscl = hspc * 1.5;
		drawRect(x - 3 * hspc, y - 4 * vspc, 6 * hspc, 8 * vspc);
		drawLine(x - 1 * hscl, y - 2 * vspc, x + 1 * hscl, y - 2 * vspc);
		drawLine(x + 1 * hscl, y - 2 * vspc, x - 1 * hscl, y + 2 * vspc);
		drawLine(x - 1 * hscl, y + 2 * vspc, x + 1 * hscl, y + 2 * vspc);
	}

	public void drawHCap(double x, double y) {
		drawLine(x - hspc / 2, y - vspc * 4, x - hspc / 2, y + vspc * 4);
		drawLine(x + hspc / 2, y - vspc * 4, x + hspc / 2, y + vspc * 4);
	}

	public void drawVCap(double x, double y) {
		drawLine(x - hspc * 2, y - vspc, x + hspc * 2, y - vspc);
		drawLine(x - hspc * 2, y + vspc, x + hspc * 2, y + vspc);
	}

	public void drawLoad() {
		drawLine(midX / 2, topY, r, topY);
		drawLine(midX / 2, botY, r, botY);

		drawLine(midX / 2, topY, midX / 2, midY - 4 * vspc);
		drawLine(midX / 2, midY + 4 * vspc, midX / 2, botY);
		drawRect(midX / 2 - 3 * hspc, midY - 4 * vspc, 6 * hspc, 8 * vspc);
	}

	public void drawF() {
		// Connections and the box
		drawLine(0, botY, r, botY); // lower line
		drawLine(0, topY, midX * 1 / 2, topY); // upper line left segment
		drawLine(r, topY, midX * 3 / 2, topY); // upper line right segment
		drawLine(midX, botY - topY / 2, midX, botY); // vertical connection
		g2.drawRect(midX * 1 / 2, topY / 2, midX, botY - topY);

		// The letter F
		drawLine(midX * 3 / 4, topY, midX * 3 / 4, botY - topY);
		drawLine(midX * 3 / 4, topY, midX * 5 / 4, topY);
		drawLine(midX * 3 / 4, midY * 4 / 5, midX, midY * 4 / 5);
	}
	public void drawGen(){
		// With displayOption 0 the source wire carries a resistor symbol centred at 6/8 of midX.
		// Any other value draws a bare wire.
		if(displayOption==0){
			drawLine(0, topY, midX*6/8-2*hspc, topY);  // The wire up to the source resistance
			this.drawHRes(midX*6/8, topY);
			drawLine(midX*3/2, topY, midX*6/8+2*hspc, topY);
		}else{
			drawLine(0, topY, midX*3/2, topY); // The large bare wire
		}
		drawLine(midX*3/2, topY, midX*3/2, midY-(midX/4)); // The wire to the generator
		drawLine(midX*3/2, botY, midX*3/2, midY+(midX/4));
		drawArc( midX*3/2-(midX/4), midY-(midX/4), midX/2, midX/2, 0, 360);
		drawLine(0, botY, midX*3/2, botY);  // The return wire
	}

	/**
	 * Method inherited from JComponent, called by "repaint" to cause this
	 * element to paint the prototypical drawing for its type.
	 * 
	 * @param g
	 *            The Graphics structure, for which a Graphics2D will be
	 *            constructed.
	 */
	@Override
	public void paintComponent(Graphics g) {

		/* This is the invisible space */
		if (type == SPACER)
			return; 

		int width  = this.getWidth();
		int height = this.getHeight();
		
		/** The size of the panel, if you move it around. */
		r = this.getWidth() - 1;	/* Largest x coordinate */
		int h = this.getHeight() - 1;	/* Largest y coordinate */
		
		// The drawing helpers all draw through this field, so they may only be called while
		// paintComponent is running. g2 holds whatever Graphics the latest paint was given.
		g2 = (Graphics2D) g; /* Prepare a 2D Graphics context */

		/* Probably should parameterize better... */
		topY = getSize().height / 4; // 1/4 from the top
		// The layout is recomputed on every paint from the current size. For a 20 by 60 element:
		// topY = 15, botY = 60 - 7 = 53, midY = 34, midX = 10, r = 19.
		botY = getSize().height - getSize().height / 8; // 7/8 from
																// top

		midY = (topY + botY) / 2;
		midX = getSize().width / 2;

		/*
		 * Define horizontal and vertical scales for the elements. They are
		 * referenced by multiplying hspc/vspc by an appropriate integer.
		 */
		hspc = this.getWidth() / 32.0;
		// hspc and vspc are 1/32 of the width and height (0.625 and 1.875 for 20 by 60). They stay
		// doubles so fractional multiples survive until the helpers round them.
		vspc = this.getHeight() / 32.0;

		/* Set the drawing color */
		g2.setPaint(theTagColor);
		g2.setStroke(new BasicStroke(1.0f));
		g2.setFont(aFont);

		/*
		 * Generically, it is intended that the prototype will reside at the
		 * center horizontally and the point where the plus should be will be
		 * vertically in the middle. In other words, elements live in the lower
		 * 1/4, bounded by a line 1/4 way down from the top.
		 * 
		 * A rectangular border is always drawn at the element's dimensions.
		 */
		switch (type) {
		case FUNCTION:
			drawLine(0, botY, r, botY); // horizontal line
			drawF();
			break;

		case GENERATOR:
			drawGen();
			break;
			
		case LOAD:
			drawLine(midX, topY, r, topY);
			drawLine(midX, botY, r, botY);
			drawLine(midX, topY, midX, midY - 4 * vspc);
			drawLine(midX, botY, midX, midY + 4 * vspc);
			drawVZ(midX, midY);
			break;
		
		case SCATTERING:
			// Halfway between the arrow line at one third of the height and botY. For height 60
			// and botY 53 this is (20 + 53) / 2 = 36.
			int crossY = (height*1/3+botY)/2;
			/*
			 * Prototypical Form: Two ports in on the left and right side
			 * horizontally, and two ports out on the other side.
			 */

			// External connection firstComponent, on vertical faces.
			drawLine(0, topY, midX / 5, topY);
			drawLine(r, topY, r - midX / 5, topY);
			drawLine(0, botY, midX / 5, botY);
			drawLine(r, botY, r - midX / 5, botY);

			// The box itself, then connectors on the facing side
			g2.drawRect(midX / 5, height/6, width - midX * 2 / 5,
					height - height/6 - height/16);
			drawLine(width*2/6, height*1/3, width*4/6, height*1/3);
			drawLine(width*2/6, crossY, width*4/6, crossY);
			drawLine(width*2/6, botY, width*4/6, botY);
			drawLine(width/4, (height*1/3 + crossY)/2, width*2/6, height*1/3);
			drawLine(width/4, (height*1/3 + crossY)/2, width*2/6, crossY);
			drawLine(width*3/4, (botY + crossY)/2, width*4/6, botY);
			drawLine(width*3/4, (botY + crossY)/2, width*4/6, crossY);

			// Label the ports
			if(displayOption==0){
				drawStringAt("1", midX/5+2, midY+fontHeight/2);
				drawStringAt("2", width-midX/5-2-stringWidth("2"), midY+fontHeight/2);
			}else{
				drawStringAt("2", midX/5+2, midY+fontHeight/2);
				drawStringAt("1", width-midX/5-2-stringWidth("1"), midY+fontHeight/2);
			}
			break;

		case TRANSFORMER:
			drawLine(0, botY, r, botY);

			// External connected port on
			drawLine(0, topY, midX * 2 * 2 / 5, topY); // Left (the primary)
			drawLine(r, topY, midX * 2 * 3 / 5, topY); // Right (the secondary)
			drawLine(midX * 2 * 2 / 5, topY - 2 * vspc, midX * 2 * 2 / 5,
					midY - 3 * vspc); // primary connector
			drawLine(midX * 2 * 3 / 5, topY - 2 * vspc, midX * 2 * 3 / 5,
					midY - 3 * vspc); // secondary connector

			// External reflected port out on
			drawLine(midX * 2 * 2 / 5, botY, midX * 2 * 2 / 5, midY + 3 * vspc);
			drawLine(midX * 2 * 3 / 5, botY, midX * 2 * 3 / 5, midY + 3 * vspc);

			// The coils
			drawHCap(midX, topY - 2 * vspc);
			drawLine(midX * 2 * 2 / 5, topY - 2 * vspc, midX - hspc / 2, topY
					- 2 * vspc);
			drawLine(midX * 2 * 3 / 5, topY - 2 * vspc, midX + hspc / 2, topY
					- 2 * vspc);

			drawVInd(midX * 2 * 2 / 5, midY);
			drawVInd(midX * 2 * 3 / 5, midY);
			drawStringAt("Ll", midX*1*3/5 - 2 - stringWidth("Ll"), midY+fontHeight/2);
			drawStringAt("Lr", midX*2*3/5 + (int)(2*hspc), midY+fontHeight/2);
			drawStringAt("C", midX*2*3/5 + 2, (int)(topY - 1 * vspc));
			break;

		case SERIES_TLINE:
			drawLine(0, botY, r, botY); // lower line
			drawLine(0, topY, midX - 8 * hspc, topY); // left upper line
			drawLine(r, topY, midX + 8 * hspc, topY); // right upper line
			drawHTline(midX, topY);
			drawLine(midX - 3.5 * hspc, topY + 2 * vspc, midX - 3.5 * hspc, botY);
			drawLine(midX + 5 * hspc, topY + 2 * vspc, midX + 5 * hspc, botY);

			break;

		case SERIES_CAP:
			drawLine(0, topY, midX - hspc / 2, topY); // left
			drawLine(r, topY, midX + hspc / 2, topY); // right
			drawLine(0, botY, r, botY);
			drawHCap(midX, topY);
			break;

		case SERIES_IND:
			drawLine(0, topY, midX - 3 * hspc, topY); // left
			drawLine(r, topY, midX + 3 * hspc, topY); // right
			drawLine(0, botY, r, botY);
			drawHInd(midX, topY);
			break;

		case SHUNT_CAP:
			drawLine(0, topY, r, topY);
			drawLine(0, botY, r, botY);
			drawLine(midX, topY, midX, midY - vspc);
			drawLine(midX, botY, midX, midY + vspc);
			drawVCap(midX, midY);
			break;

		case SHUNT_IND:
			drawLine(0, topY, r, topY);
			drawLine(0, botY, r, botY);
			drawLine(midX, topY, midX, midY - 3 * vspc);
			drawLine(midX, botY, midX, midY + 3 * vspc);
			drawVInd(midX, midY);
			break;

		case SERIES_TLINE_OPEN:
			drawLine(0, botY, r, botY);
			drawLine(0, topY, midX, topY);
			drawLine(r, topY, midX + 3.0 * hspc, topY);
			drawLine(midX, topY, midX, midY - 4.5 * vspc);
			drawVTline(midX, midY, true);
			break;

		case SERIES_TLINE_SHORTED:
			drawLine(0, botY, r, botY);
			drawLine(0, topY, midX, topY);
			drawLine(r, topY, midX + 3.0 * hspc, topY);
			drawVTline(midX, midY, false);
			break;

		case SHUNT_TLINE_OPEN:
			drawLine(0, topY, r, topY);
			drawLine(0, botY, r, botY);
			drawShuntTline(true);
			break;

		case SHUNT_TLINE_SHORTED:
			drawLine(0, topY, r, topY);
			drawLine(0, botY, r, botY);
			drawShuntTline(false);
			break;

		case SERIES_PARALLEL_TRAP:
			drawLine(0, botY, r, botY);
			drawLine(0, topY, midX - 4 * hspc, topY);
			drawLine(r, topY, midX + 4 * hspc, topY);

			// Top stub
			drawLine(midX - 3 * hspc, topY - 1 * vspc, midX - 4 * hspc, topY
					- 1 * vspc);
			drawLine(midX + 3 * hspc, topY - 1 * vspc, midX + 4 * hspc, topY
					- 1 * vspc);
			drawHInd(midX, topY - 1 * vspc);
			drawLine(midX - 4 * hspc, topY - 1 * vspc, midX - 4 * hspc, topY + 4
					* vspc); // end the top stub on the left
			drawLine(midX + 4 * hspc, topY - 1 * vspc, midX + 4 * hspc, topY + 4
					* vspc); // end the top stub on the right

			// Cap across
			drawHCap(midX, topY + 4 * vspc);
			drawLine(midX - 1 * hspc, topY + 4 * vspc, midX - 4 * hspc, topY + 4
					* vspc);
			drawLine(midX + 1 * hspc, topY + 4 * vspc, midX + 4 * hspc, topY + 4
					* vspc);
			break;

		case SERIES_SERIES_TRAP:
			drawLine(0, topY, midX * 2 * 1 / 3 - hspc, topY);
			drawHCap(midX * 2 * 1 / 3, topY);
			drawLine(midX * 2 * 1 / 3 + hspc, topY, midX * 2 * 2 / 3 - 3 * hspc,
					topY);
			drawHInd(midX * 2 * 2 / 3, topY);
			drawLine(midX * 2 * 2 / 3 + 3 * hspc, topY, r, topY);
			drawLine(0, botY, r, botY);
			break;

		case SHUNT_SERIES_TRAP:
			drawLine(0, topY, r, topY);
			drawLine(0, botY, r, botY);

			// Cap on top
			drawLine(midX, topY, midX, midY - 3 * vspc - vspc);
			drawVCap(midX, midY - 3 * vspc);
			drawLine(midX, midY - 3 * vspc + vspc, midX, midY + 3 * vspc - 3
					* vspc);

			// Coil on bottom
			drawVInd(midX, midY + 3 * vspc);
			drawLine(midX, botY, midX, midY + 3 * vspc + 3 * vspc);
			break;

		case SHUNT_PARALLEL_TRAP:
			// Multiplying before dividing keeps integer precision. With midX 10, left = 40 / 5 = 8
			// and rght = 60 / 5 = 12, roughly 2/5 and 3/5 of the width.
			int left = midX * 2 * 2 / 5;
			int rght = midX * 2 * 3 / 5;
			drawLine(0, topY, r, topY);

			// Short stub on left
			drawLine(left, topY, left, midY - 1 * vspc);

			// Long stub
			drawLine(rght, topY, rght, midY - 3 * vspc);
			// Connection line and bottom line
			drawLine(left, botY, left, midY + 1 * vspc);
			drawLine(rght, botY, rght, midY + 3 * vspc);
			drawVCap(left, midY);
			drawVInd(rght, midY);
			drawLine(0, botY, r, botY); // The bottom horizontal line
			break;

		case SERIES_RES:
			drawLine(0, topY, midX - 2 * hspc, topY);
			drawLine(r, topY, midX + 2 * hspc, topY);
			drawHRes(midX, topY);
			drawLine(0, botY, r, botY);
			break;

		case SHUNT_RES:
			drawLine(0, topY, r, topY);
			drawLine(midX, topY, midX, midY - 2.5 * vspc);
			drawLine(midX, botY, midX, midY + 2.5 * vspc);
			drawVRes(midX, midY);
			drawLine(0, botY, r, botY);
			break;

		case SERIES_Z:
			drawLine(0, topY, midX - 4 * hspc, topY);
			drawLine(r, topY, midX + 4 * hspc, topY);
			drawLine(0, botY, r, botY);
			drawHZ(midX, topY);
			break;

		case SHUNT_Z:
			drawLine(0, topY, r, topY);
			drawLine(0, botY, r, botY);
			drawLine(midX, topY, midX, midY - 4 * vspc);
			drawLine(midX, botY, midX, midY + 4 * vspc);
			drawVZ(midX, midY);
			break;

		case ISOLATE_Z:
			// Same choice as for the generator: option 0 puts a resistor in the lead, any other
			// value draws a bare wire.
			if(displayOption==0){
				drawLine(0, topY, r/3/4, topY);
				drawHRes(r/3/2, topY);
				drawLine(r/3-r/3/4, topY, r/3, topY);
			}else{
				drawLine(0, topY, r/3, topY);
			}
			drawLine(r/3, topY, r/3, midY-h/6);
			drawOval(r/3-h/6, midY-h/6, (h/6)*2, (h/6)*2);
			drawLine(r/3, botY, r/3, midY+h/6);
			drawLine(r*2/3, topY, r*2/3, midY - 4 * vspc);
			drawVZ(r*2/3, midY);
			drawLine(r*2/3, botY, r*2/3, midY+4*vspc);
			drawLine(r,topY,r*2/3,topY);
			drawLine(0, botY, r, botY);
			break;
		
		case NETWORK:
			/*
			 * Prototypical Form: Two ports in on the left and right side
			 * horizontally, and two ports out on the other side.
			 */

			// External connection firstComponent, on vertical faces.
			drawLine(0, topY, midX / 5, topY);
			drawLine(r, topY, r - midX / 5, topY);
			drawLine(0, botY, midX / 5, botY);
			drawLine(r, botY, r - midX / 5, botY);

			// The box itself, then connectors on the facing side
			g2.drawRect(midX / 5, height/6, width - midX * 2 / 5,
					height - height/6 - height/16);
			
			drawStringAt("P1", midX/5+2, midY+fontHeight/2);
			drawStringAt("P2", width-midX/5-2-stringWidth("P2"), midY+fontHeight/2);

			// Internals
			drawLine(width*7/20, height/4, width*7/20, height-height/6);
			drawLine(width*7/20, height/4, width*13/20, height-height/6);
			drawLine(width*13/20, height/4, width*13/20, height-height/6);
			
			break;

		} // end of switch on prototypes

		/*
		 * After everything is done, draw the border on top to make sure image
		 * boundaries are set.
		 */
		g2.setStroke(new BasicStroke(1.0f));
		// The border is drawn after the switch so it lies on top of any element lines at the
		// edges. Ending at width - 1 and height - 1 keeps its right and bottom edges inside the
		// component.
		g2.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
		if (highlighted) {
			// The highlight is a 2-pixel frame set 2 pixels inside the border. The stroke goes
			// back to 1 afterwards so later drawing on this context starts thin.
			g2.setStroke(new BasicStroke(2.0f));
			g2.drawRect(2, 2, getSize().width - 3, getSize().height - 3);
			g2.setStroke(new BasicStroke(1.0f));
		}

	} // end of paint component

	/**
	 * (Re)set the component's type to the specified value.
	 * 
	 * @param newType
	 *            New type for this component.
	 */
	public void setType(int newType) {
		// Only the code changes here. The drawing follows it on the next paint, and an object
		// already specialized keeps its class.
		type = newType;
	} // end of setType

	/**
	 * Determine if a point in screen coordinates lies within the area of this
	 * component.
	 * 
	 * @param locationOnScreen
	 *            A java Point specifying the location on the screen, typically
	 *            attained from an input device like a mouse. The Point should
	 *            be measured in screen pixels.
	 * @returns Boolean True if the point lies inside, false otherwise.
	 */
	public boolean isInside(Point locationOnScreen) {

		/* All error cases should return false (not connected) */
		if (locationOnScreen == null)
			return false;
		// getLocationOnScreen throws when the component is not showing, so this check must come
		// before it.
		if (!this.isShowing())
			return false;

		int x = locationOnScreen.x;
		int y = locationOnScreen.y;

		int minY = getLocationOnScreen().y;
		int minX = getLocationOnScreen().x;
		// Bounds are inclusive at both ends. A component 20 pixels wide at screen x 100 accepts x
		// from 100 through 119.
		int maxX = minX - 1 + getSize().width;
		int maxY = minY - 1 + getSize().height;

		return minX <= x && x <= maxX && minY <= y && y <= maxY;
	}

	/**
	 * Query the component's type.
	 * 
	 * @return The integer type specifier for this element.
	 */
	public int getType() {
		return (type);
	} // end of getType

	/**
	 * Code to perform a duplication of this component.
	 * 
	 * @return A new component with the same type, size and location as this one.
	 */
	public SmithComponent duplicate() {
		// Only type, size and location are copied. The copy starts with the default highlight, tag
		// color and displayOption.
		SmithComponent dup = new SmithComponent(type);
		dup.setSize(getSize());
		dup.setLocation(getLocation());
		return dup;
	} // end of duplicate

	// Various methods required by the component listener interface.
	public void componentHidden(ComponentEvent e) {
	} // end of componentHidden

	public void componentMoved(ComponentEvent e) {
	} // end of componentMoved

	/**
	 * React to getting resized by resetting the size of the font. Scales so
	 * larger components get larger fonts.
	 */
	public void componentResized(ComponentEvent e) {
		int elementHeight = this.getSize().height;
		// Label size follows the element height: a 60-pixel element gets a 10-point font. Until
		// the first resize event, fontHeight stays 0 and aFont keeps its 24-point default.
		fontHeight = elementHeight / 6; // cosmetic
		aFont = new Font("Dialog", Font.PLAIN, fontHeight);
		GBL.paintThis(this);
	} // end of componentResized

	public void componentShown(ComponentEvent e) {
	} // end of componentShown

	/**
	 * Report the width (in pixels, presumably) of a string in the font attached
	 * to this element.
	 * 
	 * @param lbl
	 *            The string whose width is of interest.
	 * @return The width, in pixels, of the string as it would be drawn if font
	 *         were chosen.
	 */
	public int stringWidth(String lbl) {
		// Widths are measured in aFont, the same font paintComponent installs, so right-aligned
		// labels end where the text really ends.
		FontMetrics metrics = getFontMetrics(aFont);
		return (metrics.stringWidth(lbl));
	} // end of stringWidth method

	/**
	 * Maps a type code to its ComponentBase class, and several codes share one class. Any code not
	 * listed, such as FIRST_UNUSED or the menu-only SPACER, LIBRARY and GARBAGE_CAN, falls to a
	 * plain ComponentBase.
	 */
	public static ComponentBase specialize(SmithComponent sc){
		switch(sc.getType()){
		case FUNCTION:
			return new ComponentF(sc);
		case SCATTERING:
			return new ComponentScattering(sc);
		case TRANSFORMER:
			return new ComponentNewTransformer(sc);
		case SERIES_TLINE:
			return new ComponentTLine(sc);
		case SERIES_CAP:
			return new ComponentCap(sc);
		case SERIES_IND:
			return new ComponentInd(sc);
		case SHUNT_CAP:
			return new ComponentCap(sc);
		case SHUNT_IND:
			return new ComponentInd(sc);
		case SERIES_TLINE_OPEN:
			return new ComponentTLine(sc);
		case SERIES_TLINE_SHORTED:
			return new ComponentTLine(sc);
		case SHUNT_TLINE_OPEN:
			return new ComponentTLine(sc);
		case SHUNT_TLINE_SHORTED:
			return new ComponentTLine(sc);
		case SERIES_PARALLEL_TRAP:
			return new ComponentTrap(sc);
		case SERIES_SERIES_TRAP:
			return new ComponentTrap(sc);
		case SHUNT_SERIES_TRAP:
			return new ComponentTrap(sc);
		case SHUNT_PARALLEL_TRAP:
			return new ComponentTrap(sc);
		case SERIES_RES:
			return new ComponentRes(sc);
		case SHUNT_RES:
			return new ComponentRes(sc);
		case SERIES_Z:
			return new ComponentZ(sc);
		case SHUNT_Z:
			return new ComponentZ(sc);
		case ISOLATE_Z:
			return new ComponentZ(sc);
		case NETWORK:
			return new ComponentF(sc);
		case LOAD:
			return new ComponentZ(sc);
		case GENERATOR:
			return new ComponentGenerator();
		default:
			return new ComponentBase(sc);
		}
	}

	/**
	 * Sets the color used by the tag for this element.
	 * 
	 * @param c
	 *            The new color for this tag.
	 */
	public void setTagColor(Color c) {
		theTagColor = c;
	}

	/**
	 * Retrieves the color used by the tag for this element.
	 * 
	 * @return The color used for this tag.
	 */
	public Color getTagColor() {
		return (theTagColor);
	}

	// @formatter:off
		public static ComponentBase fromXMLLike(XMLLike xmlLike) {
			ComponentBase item = null;
			
			// The type entity must come first. Without it the error is reported to xmlLike and
			// null is returned.
			if(!xmlLike.takeEntityIf("type")){
				xmlLike.exception("expected type");
				return null;
			}
			
			String typeName   = xmlLike.getEscapedTextString();
			String label = "";
			// sweeperLabel is optional and is only looked for right after the type. When it is
			// absent the label stays empty.
			if(xmlLike.takeEntityIf("sweeperLabel")) {
	        	label = xmlLike.getEscapedTextString();
	        }
			
			// The loop index is the type code, so each name's position in typeNames must equal the
			// value of its constant. Reordering either list changes which component a saved name
			// rebuilds.
			for (int type = 0; type < typeNames.length; type++) {
				if (typeName.equals(typeNames[type])) {
					SmithComponent sc = new SmithComponent(type);
					item = specialize(sc);
					item.fromXMLLike(xmlLike);
					break;
				}
			}
			// A type name matching no entry of typeNames leaves item null, and null is returned. A
			// matched item gets a fixed 20 by 60 size and the label read above.
			if(item!=null) {
				item.setSize(20,60);  /* Just some generic pick */
				item.setSweeperLabel(label);
			}
			
			return item;
		} // end of fromXMLLike()
		
		public static ComponentBase create(String[] fields) {
			ComponentBase item = null;
			
			for (int type = 0; type < typeNames.length; type++) {
				// fields[0] must equal one of typeNames exactly. The whole array, including
				// fields[0], is handed to the specialized component's fromFields. Null is returned
				// when nothing matches.
				if (fields[0].equals(typeNames[type])) {
					SmithComponent sc = new SmithComponent(type);
					item = specialize(sc);
					item.fromFields(fields);
					break;
				}
			}
			
			if(item!=null) {
				item.setSize(20,60);  /* Just some generic pick */
				item.setSweeperLabel("?");
			}
			
			return item;
		} // end of create()
		

		/** Generate a component based on a string representation. Return null if the 
		 * string does not have a valid interpretation.
		 * 
		 * @param s The string from which this component has to be constructed.
		 * @return A Component that can be added to the Smith chart.  If the type 
		 * is not recognized, null is returned.
		 */		
		public static ComponentBase fromString(String s) {
			if(s==null)
				return null;
			
			// Runs of whitespace become one space, and none is left at either end.
			s = s.trim().replaceAll("\\s+"," ");
			
			// The split is on single whitespace characters, and create takes fields[0] as the type
			// name.
			String[] fields = s.split("\\s");
			
			return create(fields);
		} // end of fromString()
		
	
		// @formatter:on

	@Override
	public void setSize(Dimension d) {
		// Routes the Dimension form through setSize(int, int), so both forms end up in one place,
		// including any override of the int form.
		setSize(d.width, d.height);
	}
	

	/** The type of element or network. */
	  int type = FUNCTION;
	
	/** (Font )size to draw labels with. */
	Font aFont = new Font("Dialog", Font.PLAIN, 24);

	/** The Y coordinate of the top line drawing */
	int topY;

	/** The Y coordinate of the bottom line drawing */
	int botY;

	/** The center X coordinate of drawing a component's shape. */
	int midX;

	/** The mid Y coordinate of drawing a component's shape. */
	int midY;

	/** The font height, used to place labels. */
	int fontHeight;

	/** Width and height of the unit grid. */
	double hspc;

	double vspc;

	/** Right coordinate of the border */
	int r;

	/**
	 * 2D Graphics, set in paintComponent and used by the drawing helpers.
	 */
	Graphics2D g2;
	
	int result;
} // end of SmithComponent
