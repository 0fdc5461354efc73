/*
 * Shows a complex matrix in a separate, non-focusable Swing window as a grid of labels: one label
 * per entry, plus a name column when names are given. The JFrame is built lazily by makeFrame,
 * whose listeners route closing, resizing and moving to closing, resized and moved, which record
 * the window's location and size. showMatrix replaces the labels, shows the window and lays the
 * cells out through resized. closing drops the JFrame, so the next open, showMatrix or
 * setVisible(true) builds a new one at the remembered place, and toString writes that geometry
 * through XMLLike.
 */
package LinearAlgebra;

import jalnobex.Complex;
import jalnobex.SCMath;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingConstants;

import parameters.SmithLabel;

import utilities.XMLLike;

public class MatrixFrame
{
    /* JFrame specific entries */
    String name;
    Point location = new Point(200,200);
    Dimension size = new Dimension(200,200);
    JFrame matrixFrame = null;
    SmithLabel[][] labels; 
    
    public void makeFrame()
    {
        // Only the creation is conditional; the settings and listeners below are applied every
        // time this runs.
        if(matrixFrame == null)
        matrixFrame = new JFrame("Matrix Internals");
        
        matrixFrame.setFocusableWindowState(false);
        matrixFrame.setFocusable(false);
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        
        // keep the window on the screen
        location.x = Math.min(location.x, screenSize.width - 50);
        // A 1080-pixel-high screen turns y=1100 into 1030; only the right and bottom edges are
        // checked, so negative values pass unchanged.
        location.y = Math.min(location.y, screenSize.height - 50);
        
        matrixFrame.setSize(size);
        matrixFrame.setLocation(location);
        
        matrixFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e){
                closing();
            }
        });     
        matrixFrame.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                resized();
            }
            public void componentMoved(ComponentEvent e) {
                moved();
            }
            public void componentShown(ComponentEvent e) { }
            public void componentHidden(ComponentEvent e) { }
        });
        // The frame starts hidden, and setVisible(true) or showMatrix shows it.
        setVisible(false);
    }
    /*
     * constructor for MatrixFrame.
     */
    public MatrixFrame(String n, JFrame nextTo){
        
        // nextTo must be showing, or getLocationOnScreen throws; a frame at (100,50) that is 400
        // wide puts this one at (500,50).
        int x = nextTo.getLocationOnScreen().x + nextTo.getWidth();
        int y = nextTo.getLocationOnScreen().y;
        
        location = new Point(x,y);
        
        name = n;
        
    }

    /**
     * Added to the frame on each showMatrix but not stored in labels, so resized never places it.
     */
    SmithLabel testLabel = new SmithLabel("test",SwingConstants.CENTER);
    public void moved(){
        // This stores the content pane's screen position, while closing stores the frame's own
        // location.
        location = matrixFrame.getContentPane().getLocationOnScreen();
    }

    public void resized(){
        
        size = matrixFrame.getContentPane().getSize();
        if(labels == null || labels.length == 0) return;
        
        // each cell same size
        int cellHeight = size.height/labels.length;
        // Integer division, with labels[0] standing for every row: a 400x300 pane with 3 rows of 5
        // labels gives 80x100 cells.
        int cellWidth = size.width/labels[0].length;
        
        for(int row = 0; row < labels.length; ++row)
        for(int col = 0; col < labels[row].length; ++col)
        {
            SmithLabel sl = labels[row][col];
            sl.setSize(cellWidth,cellHeight);
            // The cell at row 1, column 2 of that grid is placed at (160,100).
            sl.setLocation(col*cellWidth,row*cellHeight);
        }
    }
    public void closing()
    {
        // remember the location & size for later opening
        location = matrixFrame.getLocation();
        // makeFrame applies this size to the next frame it builds.
        size = matrixFrame.getSize();
        
        // try to release some memory
        matrixFrame = null;
    }
    
    public void showMatrix(String[] names, Complex[][] matrix){
        // The frame is built before the null check, so a null matrix still leaves a hidden frame.
        if(matrixFrame == null) makeFrame();
        
        if(matrix == null) return;
        
        // destroy existing labels
        if(labels != null) for(SmithLabel[] row : labels) 
            for(SmithLabel sl: row) matrixFrame.remove(sl);
        
        int rows = matrix.length;
        // matrix needs at least one row, and every row at least as many entries as the first.
        int cols = matrix[0].length;
        
        // When names is given it needs one entry per matrix row.
        int namesWidth = names == null?0:1;
        
        labels = new SmithLabel[rows][cols + namesWidth];
        
        matrixFrame.add(testLabel);
    
        for(int row = 0; row < rows; ++row){
            for(int col = 0; col < cols;++col){
                labels[row][col] = new SmithLabel(""+format(matrix[row][col]),SwingConstants.LEFT);
                matrixFrame.add(labels[row][col]);
            }
            if(namesWidth != 0){
                labels[row][cols] = new SmithLabel(" "+ names[row], SwingConstants.CENTER);
                matrixFrame.add(labels[row][cols]);
            }
        }
         setVisible(true);
         // The labels are laid out only after the frame is shown.
         resized();
    }
    
    public void close(){
          // Posting WINDOW_CLOSING makes closing run later through the window listener, on the
          // event queue.
          WindowEvent wev = new WindowEvent(matrixFrame, WindowEvent.WINDOW_CLOSING);
          Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
    }
    
    public void open()
    {
        // makeFrame adds the listeners, so an open frame is not made again.
        if(matrixFrame == null) makeFrame();
    }
    
    public boolean
    isVisible()
    {   if(matrixFrame == null) return false;
        return matrixFrame.isVisible();     
    }
    
    public void
    setVisible(boolean visibility)
    {
        if(matrixFrame == null && visibility) makeFrame();
        // A frame that makeFrame has just built is hidden, so this call then shows it.
        if(visibility != isVisible()) matrixFrame.setVisible(visibility);
    }   
    
    @Override
    public String toString(){
        String rval = "";
        // Only the geometry is written, not the name or the matrix.
        rval += XMLLike.encapsulate("x",location.x);
        rval += XMLLike.encapsulate("y",location.y);
        rval += XMLLike.encapsulate("w",size.width);
        rval += XMLLike.encapsulate("h",size.height);
        
        return XMLLike.encapsulate("MatrixFrame",rval);
    }
    
    
    String format(Complex c){
        String rString = SCMath.doubleToEng(c.real(),5,"MatrixFrame1");
        
        String iString =
            "j" + SCMath.doubleToEng(Math.abs(c.imag()),5, "MatrixFrame2");
        
        // A negative imaginary part gets "-", a positive one gets "+" only when the real part is
        // nonzero, so 3-4j gives the real part, a line break and then "-j" with the 4.
        iString = c.imag() < 0 ? "-" + iString:        c.real() != 0?"+"+iString:iString;
        if(c.imag() == 0) return rString;
        if(c.real() == 0) return iString;
        return rString + "\n"+iString;
    }
}
