/*
 * Draws a trash-can outline scaled to the component's current size: an elliptical rim, a
 * half-ellipse base, tapered sides and four ribs. into reports whether a screen point falls on the
 * component.
 */
package jalnobex;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;

import utilities.XY;

public class GarbageCan  extends JComponent {


			Graphics2D g2;
			int penWidth;
			BasicStroke pen;
			JButton abutton;
			/**
			 * Uses the g2 and pen that paintComponent sets just before, so it is only valid when
			 * called from there. For a 60x80 component: midX=30, topW=40, botW=30, topY=20,
			 * botY=69, topH=20 and botH=15.
			 */
			public void drawGCan(){


				int midX=getSize().width/2;
				int topW=getSize().width*4/6;
				int botW=topW*3/4;
				int topY=getSize().height/4;
				int botY=getSize().height-1-topY/2;
				int topH=topY;
				int botH=topY*3/4;

				g2.setPaint(getForeground().darker());
				
				g2.setStroke(pen);				
				g2.drawArc(midX-topW/2, topY-topH/2, topW,topH,0,360);
				
				// Only the lower half (180° to 360°) is drawn, forming the rounded bottom below
				// the sides.
				g2.drawArc(midX-botW/2, botY-botH/2, botW,botH,180,180);
				
				g2.drawLine(midX-topW/2, topY,midX-botW/2,botY);
				g2.drawLine(midX+topW/2, topY,midX+botW/2,botY);
				
				// The centre rib starts one pen width below the rim's lower edge so it does not
				// touch the rim.
				g2.drawLine(midX,topY+topH/2+penWidth,midX,botY+botH/2);
			 
				g2.drawLine(midX-topW*1/6,topY+topH*5/10,midX-botW*1/6,botY+botH*5/10);
				g2.drawLine(midX-topW*2/6,topY+topH*4/10,midX-botW*2/6,botY+botH*4/10);

				g2.drawLine(midX+topW*1/6,topY+topH*5/10,midX+botW*1/6,botY+botH*5/10);
				g2.drawLine(midX+topW*2/6,topY+topH*4/10,midX+botW*2/6,botY+botH*4/10);
				
			}
			public void paintComponent(Graphics g){
				//must be in this relative order
				g2=(Graphics2D)g;

				// The pen is 1/40 of the smaller side, with a floor of 1. A 60x80 component gets
				// 60/40=1.
				penWidth=Math.max(1,Math.min(getSize().width,getSize().height)/40);
				pen=new BasicStroke(penWidth);
				drawGCan();

			}
			public boolean into(Point locationOnScreen) {
				return XY.isInside(this, locationOnScreen);
			}
}
