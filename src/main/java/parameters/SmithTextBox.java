/*
 * A Swing component that shows lines of text in a white box. If its only line is "*" or "O", it
 * draws a star or a circle instead. Position is given as a centre point and clamped to the
 * parent's bounds. layOut must rerun after any change of font, contents, centre or parent size.
 * The constructor sets the font first, because stringWidth and layOut need metrics.
 */
package parameters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JComponent;

import utilities.XY;

public class SmithTextBox extends JComponent
{
	Font aFont;
	FontMetrics metrics;
	Color color = Color.black;
	int margins = 4;
		
	ArrayList<String>contents=new ArrayList<String>();
	public boolean isSplat()
	{
	 if(contents.size()==1 && "*".equals(contents.get(0))) return true;
	 return false;
	}
	public boolean isCircle()
	{
	 if(contents.size()==1 && "O".equals(contents.get(0))) return true;
	 return false;	
	}
	public void setFontSize( int size )
	{
	aFont = new Font("Dialog", Font.PLAIN, size);
	metrics = getFontMetrics(aFont); 
	layOut();
	}
	XY textCenter =new XY(0,0);
	Dimension parentSize;
	int sinOff, cosOff, rad;
	public void getParentSize()
	/*called from layOut to cope with parent resizing*/
	{
		Component parent = this.getParent();
	 // With no parent, a 1×1 size is used for clamping.
	 parentSize = new Dimension(1,1);
	 if(parent==null)return;
	 parentSize = parent.getSize();
	}
	public void layOut() 
	/*call whenever change size or location or font or parent size*/
	
	{
		//set size
		int w=-1;
	 int fh = aFont.getSize();
		w=fh;
	 int h=fh;
	 // Star and circle use a square of one font height with no margins. For text, with font 15,
	 // three lines and a widest line of 40, w = 40 + 8 = 48 and h = 45 + 8 = 53.
	 if(!isSplat() && !isCircle())
	 {
	 h = fh*contents.size(); //total height
		 for(String s:contents) w=Math.max(w,stringWidth(s));
		 w+=margins*2;
		 h+=margins*2;
	 }	
	 setSize(w,h);
	 getParentSize();
	 int x = Math.round(textCenter.x- w/2);
	 int y = Math.round(textCenter.y - h/2);
	 if(x<0) x=0;
	 // The right and bottom clamps run after the left and top ones, so if the parent is smaller
	 // than the box, the box is aligned to the far edge and x or y can go negative.
	 if(x+w>parentSize.width) x= parentSize.width - w;
	 if(y<0) y=0;
	 if(y+h>parentSize.height) y = parentSize.height - h; 
		setLocation(x,y);
	  // Integer division first: height 15 gives radius 5, sinOff = round(2.5) = 3 and cosOff =
	  // round(4.33) = 4. drawSplat uses these for three strokes 60° apart.
	  double radius = getHeight()/3;
	  sinOff = (int)Math.round(Math.sin(Math.PI/6)*radius);  	
	  cosOff = (int)Math.round(Math.cos(Math.PI/6)*radius);
	  rad = (int)Math.round(radius);
	}

 public void setCenter(int x, int y){textCenter = new XY(x,y);layOut();}
 public XY getCenter(){return textCenter;}
 
 public void drawSplat(Graphics2D g2)
 {
	 g2.setColor(Color.black);
	 g2.setStroke(new BasicStroke(2f));
	 Point p = new Point(getWidth()/2,getHeight()/2);
	 g2.drawLine(p.x,p.y+rad, p.x, p.y-rad);
	 g2.drawLine(p.x-cosOff,p.y-sinOff, p.x+cosOff, p.y+sinOff);
	 g2.drawLine(p.x+cosOff,p.y-sinOff, p.x-cosOff, p.y+sinOff); 
 }
	public void paintComponent(Graphics g)
	{
	 Graphics2D g2 = (Graphics2D) g;
	 g2.setStroke(new BasicStroke(2f));	 
	 g2.setColor(Color.black);
	 if(isSplat()){drawSplat(g2); return;}
	 if(isCircle()){
		 int half = getWidth()/2; 
		 
		 // Width equals height for the circle glyph, so getWidth()/2 centres it both ways.
		 g2.drawOval(half-rad,half-rad, 2*rad,2*rad);
		 return;
	 }
	
		g2.setColor(Color.white);
		
		g2.fillRect(margins, margins, getWidth()-margins*2,getHeight()-margins*2);
		Font oldFont = g2.getFont();

		g2.setFont(aFont);
		int fh = aFont.getSize();
		
		g2.setColor(color);
		
	 // Starting at margins minus the descent places each baseline at y + fh, one font height per
	 // line.
	 int xMargin = margins+1, y=margins-metrics.getDescent();
			for(String s:contents)
			{
			 g2.drawString(s, xMargin, y+fh);
			 y+=fh;
			}
		g2.setFont(oldFont);
   
 	}
	
	public SmithTextBox()
	{
	 super();
	 setFontSize(12+3);
	}
	
	public int stringWidth(String lbl){return metrics.stringWidth(lbl);}
	public void set(ArrayList<String>txt)
	{
	 contents.clear();
	 // Contents are copied, so later changes to the caller's list do not affect the box.
	 for(String s:txt)contents.add(s);
	 layOut();	
	}
 public void set(String...strings)
 {
  contents.clear();
  for(String s:strings) contents.add(s);
  layOut();
 }
 public void setMargins(int margin){margins=margin;}

	
}
