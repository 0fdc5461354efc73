/*
 * Paints seven outlined rectangles standing on a common baseline, like books on a shelf. Their
 * positions and sizes are given in sixteenths of the component. into reports whether a screen
 * point falls on it.
 */
package jalnobex;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;

import utilities.XY;

public class LibraryIcon  extends JComponent {
			Graphics2D g2;
			int penWidth;
			BasicStroke pen;
			JButton abutton;
			
			/**
			 * x, w and h are in sixteenths. For a 33x32 component, drawBook(2,4,12) draws x=4,
			 * width 8, height 24, top at 7, so every book sits at height−1.
			 */
			public void drawBook(int x,int w,int h) {
				int width=getWidth()-1;
				int height=getHeight()  ;
				int bookHeight=h*height/16;
				
				g2.drawRect(x*width/16, height-1-bookHeight, w*width/16, bookHeight);
			}
			public void drawLibrary(){
				drawBook(2,4,12);
				drawBook(4,2,8);
				drawBook(6,1,13);
				drawBook(7,1,11);
				drawBook(8,3,10);
				drawBook(11,2,6);
				drawBook(13,3,14);
				
			}
			public void paintComponent(Graphics g){
				//must be in this relative order
				g2=(Graphics2D)g;
				// The pen is 1/40 of the smaller side, at least 1. It is set before drawLibrary,
				// which relies on it.
				penWidth=Math.max(1,Math.min(getSize().width,getSize().height)/40);
				pen=new BasicStroke(penWidth);
				g2.setPaint(getForeground().darker());
				
				g2.setStroke(pen);
				
				drawLibrary();

			}
			public boolean into(Point locationOnScreen) {
				return XY.isInside(this, locationOnScreen);
			}
}
