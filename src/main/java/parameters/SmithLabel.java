/*
 * Draws a text label whose font scales to fit: the text is shown in the largest table font that
 * fits the component. It can be drawn over a filled or outlined rectangle or oval and a horizontal
 * centre line. Two strings are kept: a working value returned by getValue, and the display text
 * actually painted, which subclasses may shorten. Changes go through layOut, which only marks the
 * font for refitting, and the next paintResizable picks the font and text offsets before drawing.
 * Display text with several lines is split on newlines and drawn one line per font height.
 */
package parameters;

import jalnobex.GBL;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.LineMetrics;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import utilities.Resizable;
import utilities.XY;

public class SmithLabel extends Resizable
{
    Graphics2D g2;
    public static enum Shape{RECTANGLE,OVAL};

       	/**
       	 * The text actually painted, which may differ from workingValue.
       	 */
       	String displayValue="";
        int justification=SwingConstants.CENTER;
        Color textColor=Color.black;
        String workingValue;

        Color fillColor=Color.white;
        Shape shape =Shape.RECTANGLE;

	/**
	 * While fitting, fonts whose one-line height exceeds this are skipped, however much space
	 * there is.
	 */
	int maxFontHeight=50;
	 /**
	  * Ordered from largest to smallest, so the first entry that fits is the largest that fits.
	  */
	 public static Font[] fonts =
         {
	     new Font("Dialog", Font.PLAIN, 150),
	     new Font("Dialog", Font.PLAIN, 100),
	     new Font("Dialog", Font.PLAIN, 90),
	     new Font("Dialog", Font.PLAIN, 80),
	     new Font("Dialog", Font.PLAIN, 70),
	     new Font("Dialog", Font.PLAIN, 60),
	     new Font("Dialog", Font.PLAIN, 55),
	     new Font("Dialog", Font.PLAIN, 50),
	     new Font("Dialog", Font.PLAIN, 45),
	     new Font("Dialog", Font.PLAIN, 41),
	     new Font("Dialog", Font.PLAIN, 37),
	     new Font("Dialog", Font.PLAIN, 33),
	     new Font("Dialog", Font.PLAIN, 29),
	     new Font("Dialog", Font.PLAIN, 26),
	     new Font("Dialog", Font.PLAIN, 25),
	     new Font("Dialog", Font.PLAIN, 24),
	     new Font("Dialog", Font.PLAIN, 23),
	     new Font("Dialog", Font.PLAIN, 22),
	     new Font("Dialog", Font.PLAIN, 21),
	     new Font("Dialog", Font.PLAIN, 20),
	     new Font("Dialog", Font.PLAIN, 19),
	     new Font("Dialog", Font.PLAIN, 18),
	     new Font("Dialog", Font.PLAIN, 17),
	     new Font("Dialog", Font.PLAIN, 16),
	     new Font("Dialog", Font.PLAIN, 15),
	     new Font("Dialog", Font.PLAIN, 14),
	     new Font("Dialog", Font.PLAIN, 13),
	     new Font("Dialog", Font.PLAIN, 12),
	     new Font("Dialog", Font.PLAIN, 11),
	     new Font("Dialog", Font.PLAIN, 10),
	     new Font("Dialog", Font.PLAIN, 9),
	     new Font("Dialog", Font.PLAIN, 8),
	     new Font("Dialog", Font.PLAIN, 7),
	     new Font("Dialog", Font.PLAIN, 6),
	     new Font("Dialog", Font.PLAIN, 5),
	     new Font("Dialog", Font.PLAIN, 4),
	     new Font("Dialog", Font.PLAIN, 3),
	     new Font("Dialog", Font.PLAIN, 2),
	 };
 	Color color=Color.black;
    private boolean doFflag =false;
    // want to do a border?
    private boolean doB=false;
    //want an X base line
    private boolean doX=false;

    
    /**
     * Set by layOut and cleared by the next paint, which refits the font.
     */
    public boolean needsRefit=true;
    @Override
    public void layOut()
     {  
         needsRefit=true;    
     }
    
    public void setFont(Font font)
    {
	System.out.println("SmithLabel Set Font Called");
    }
     private Font fittingFont= new Font("Dialog", Font.PLAIN, 8);// some fit value to get started

	private Font defaultFont= new Font("Dialog", Font.PLAIN, 8);
     /**
      * Text offsets computed in pickNewFont and used by paintResizable to place the text.
      */
     private int vOff=1;
     private FontMetrics metrics;
     private int hOff=1;
     // largest font in the table whose text fits the component
     public Font pickNewFont(Font oldFont, Graphics g)
   {
       // Keeps oldFont when nothing in the table fits, and hOff has already been reset to 1 so
       // that case draws from the left edge. A component under 2 pixels in either direction gets
       // the 8-point default.
       Font rval=oldFont;
            String[] parts=displayValue.split("\n");
		// Leaves a 5% margin: a 200-pixel-wide label allows lines under 190 pixels.
		int width = (19*getWidth())/20;
		int height = getHeight();
                
		if (width<2) return defaultFont;
		if (height<2) return defaultFont;
		hOff=1;
                for (Font aFont : fonts)
                    {
                        metrics = this.getFontMetrics(aFont);
			// find overall size of string in that font
			int maxWidth=0;
			int maxHeight=0;
			for (int p=0;p<parts.length;++p)
			{
			    String part=parts[p];
			    Rectangle bounds =   metrics.getStringBounds(part, g).getBounds();
			    maxWidth=Math.max(maxWidth,bounds.width);
			    maxHeight=Math.max(maxHeight,bounds.height);
			}
			if (maxHeight>maxFontHeight) continue; // go to smaller font
			// The line count comes from newlines, so a trailing newline counts as an extra line
			// even though split drops it: "a\n" needs two line heights.
			int lineCount=countLines(displayValue);
			maxHeight*=lineCount;
                        if( maxWidth < width && maxHeight<=height)
                        {
                            LineMetrics lineMetrics=metrics.getLineMetrics(displayValue, g);
                            double ascent=lineMetrics.getAscent();
                            double descent=lineMetrics.getDescent();
                            // Half the gap between ascent and descent, rounded and then halved as
                            // an integer: ascent 12.5 and descent 3.2 give 9.3, which rounds to 9
                            // and halves to 4.
                            vOff=(int)(Math.round(ascent-descent)/2);
                            rval=aFont;
			    // Example: a width of 200 and a text width of 120 give hOff 40 when centred and 78
			    // when right-aligned.
			    if (justification==SwingConstants.CENTER) hOff=(getWidth()-maxWidth)/2;
			    else if (justification==SwingConstants.RIGHT) hOff=getWidth()-maxWidth-2;
                            else hOff=1;
			    return aFont;
                        }
                    }
                
                return rval;
   }

    public int countLines(String in)
    {
	// null counts as one line, and "a\nb" gives 2.
	int rval=1;
	if (in==null) return rval;
	for (int i=0;i<in.length();++i)
	    {
		if ('\n'==in.charAt(i)) ++rval;
	    }

	return(rval);
    }

    /**
     * Draws in layers, fill then centre line then border then text, so the fill never hides the
     * border or the text.
     */
    public void paintResizable(Graphics g)
    {
	g2=(Graphics2D)g;
        if (needsRefit)
        {
            fittingFont=pickNewFont(fittingFont,g2);
            needsRefit=false;
        }
        g2.setFont(fittingFont);
        g2.setStroke(new BasicStroke(1.0f));
	if (doFflag){	
		g2.setColor(fillColor);
		if( shape==Shape.RECTANGLE)g2.fillRect(0,0,getWidth()-1,getHeight());
		else g2.fillOval(0, 0, getWidth()-1, getHeight());
	}

	if (doX)
	    {
		g2.setColor(Color.BLACK);
		g2.drawLine(0,getHeight()/2,getWidth(),getHeight()/2);
	    }

 	g2.setColor(color);
	if (doB)
	    {
 		if (shape==Shape.RECTANGLE)
		    g2.drawRect(0,0,getWidth()-1,getHeight()-1);
		else
		    g2.drawOval(0, 0, getWidth()-1, getHeight()-1);
	    }

        g2.setColor(textColor);

	if (countLines(displayValue)>1)
	{
	    
	    // Each line's baseline sits one font height further down, raised by the descent: a height
	    // of 20 and a descent of 4 give baselines at 16 and 36.
	    FontMetrics metrics = this.getFontMetrics(fittingFont);
	    int vPitch = metrics.getHeight();
	    // inital loc is at at 1 line work out in cur font
	    vOff=-metrics.getDescent();
	    // hOff works still
	    String[] lines = displayValue.split("\n"); 
	    for (int line=0; line<lines.length; ++line)
	    {
		int atY=vPitch * (line+1);
		g2.drawString(lines[line],hOff,atY+vOff);
	    }
	    return;
	}

	else
	    g2.drawString(displayValue,hOff,getHeight()/2+vOff);
	
    }
    
   
        
    public SmithLabel(String name,  int just)
    {
       super(name);
            if("".equals(name))
            {
                System.out.println("name is empty!");
            }
       justification=just;
       // The working value and the display value both start as the name.
       workingValue=name;
       displayValue=name;
       layOut();
    }
    
    public String getValue()
    {
        return workingValue;
    }
    public String getText()
    {
	System.out.println("SMITHLABEL OR SMITHBUTTON GET TEXT");
	return "SMITH LABEL GET TEXT";
    }
    public boolean isInside(JComponent what, Point locationOnScreen)
    {
        return(XY.isInside(what,  locationOnScreen));
    }

     /**
      * Changes only the display text and marks it for refitting, without requesting a repaint as
      * setDisplayValue does.
      */
     public void setText(String what)
    {
	System.out.println("SMITHLABEL or SMITHBUTTON SET TEXT");
        displayValue=what;
        layOut();
    }
     // doesn't set working value
    public void setDisplayValue(String s)
    {
	// An unchanged display text returns early, avoiding a refit and a repaint.
	if (displayValue.equals(s)) return;
	
	displayValue=s;
	layOut();
	GBL.paintThis(this);
    }
    
   public void setValue(String value)
    {	
	// An equal value returns early without refitting or repainting. Otherwise the display is reset
	// to the full value, dropping any shortened form.
	if (value.equals(workingValue)) return;
	
        workingValue=value;
	
        displayValue=value;
        layOut();
        GBL.paintThis(this);
    }
   
  
   /**
    * Like setF and setB, repaints only when the flag actually changes.
    */
   public void setX(boolean val)
   {
       if (val != doX)
	   {
	       doX = val;
	       GBL.paintThis(this);
	   }
   }
      public boolean getXFlag() {return doX;}

   public void setF(boolean val)
   {
       if (val != doFflag)
	   {
	       doFflag = val;
	       GBL.paintThis(this);
	   }
   }
    public void setB(boolean val)
   {
       if (val != doB)
	   {
	       doB = val;
	       GBL.paintThis(this);
	   }
   }
      public boolean getB() {return doB;}

    /**
     * Sets both the text colour and the border colour, while getColor reports the text colour.
     */
    public void setColor(Color c)
    {
        textColor= c;
        color=c;
    }
    public Color getColor()
    {
	return textColor;
    }
    /**
     * Neither setter repaints or refits, so the change shows on the next paint.
     */
    public void setFillColor(Color clr){fillColor=clr;}
    public void setShape(Shape s){shape=s;}
    
        
    public String  toString()
    {
        return "SmithLabel:"+ getValue();
    }
    public Font getFittingFont()
    {
        return(fittingFont);
    }
    
    /**
     * Only a real change triggers a refit, which recomputes hOff for the new alignment.
     */
    public void setJustification(int just)
    {
        if (justification!=just)
        {
            justification=just;
            layOut();
        }
    }
}
