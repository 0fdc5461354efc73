/*
 * Keeps reference impedance files overlaid on the chart, each shown as an Import label in the
 * right half of this panel that holds the impedances read from one file. Files arrive through the
 * "add" menu item's file chooser, through drag and drop, or from saved CHARTIMPORTS markup. Each
 * Import constructor reads its file and registers the label in both the imports list and the
 * component tree. A one-second Swing timer polls every visible label, so a changed file is re-read
 * and a deleted one is removed. A label can be picked up by pointer and put back at its old list
 * position; after each add or removal, colors are reassigned in list order and the chart is asked
 * to redraw.
 */
package jalnobex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import parameters.Fitters;
import parameters.SmithLabel;

import utilities.FileReloadState;
import utilities.Resizable;
import utilities.XMLLike;

/* import reference data */

public class ChartImports extends Resizable implements ActionListener {
  
  /**
   * Self reference for use inside the inner Import class, where plain this means the Import;
   * adding to theseImports puts a label into this panel's component tree.
   */
  ChartImports theseImports = this;
  
  /**
   * Colors that recolor hands out in list order; the sixth import wraps back to blue.
   */
  Color[] theColorWheel = {
    Color.BLUE,
    Color.MAGENTA,
    Color.RED,
    Color.ORANGE,
    Color.BLACK,
  };
  
  public JMenu importMenu;
  
  /**
   * Shared by the constructor, removal code and the timer; the constructor and timerFired lock on
   * it.
   */
  ArrayList<Import> imports = new ArrayList<Import>();
  
  Timer timer;
  
  public JMenuItem addMenuItem;
  
  class Import extends SmithLabel {
    Import thisImport;
    
    String fileName;
    
    Impedances impedances;
    
    FileReloadState fileReloadState;

/**
 * Index in imports at the moment findSelected picked this label up; droppedOutsideGarbageCan
 * reinserts at it when it is not negative.
 */
int locationWhenTaken;
    
    /**
     * A duplicate path, or a file that reads as null, leaves this object built but never listed or
     * shown, so it is simply dropped.
     */
    public Import(String path) {
      super(path, SwingConstants.RIGHT);
locationWhenTaken = 0;
      
      // Duplicates are matched on the exact path string given.
      for (Import im: imports) {
        if (path.equals(im.fileName)) {
          GBL.doDialog("File already being shown:" + path);
          return;
        }
      }
      
      File f = new File(path);
      String name = f.getName();
      this.setValue(name);
      
      thisImport = this;
      this.fileName = path;
      this.fileReloadState = new FileReloadState(path);
      
      this.impedances = myFileStuff.readImpedancesFile(path);
      if (impedances == null) {
        return;
      }
      impedances.setName(path);
      
      // The label is listed and added to the panel together under the lock, so timerFired's copy
      // never holds a half-registered label.
      synchronized (imports) {
        imports.add(this);
        theseImports.add(this);
      }
      recolor();
      GBL.updateChart("ChartImports 1");
    };
    
    /**
     * Called about once a second from timerFired. A "Gone" answer removes this label through
     * removeImp, which is why timerFired iterates over a copy.
     */
    public void poll() {
      if (!this.isVisible()) return;
      String msg = fileReloadState.poll();
      if (msg.equals("Nop")) {
        return;
      }
      if (msg.equals("Reload")) {
        // A file that reads as null (e.g. half-written) keeps the impedances read before.
        Impedances reread = myFileStuff.readImpedancesFile(fileName);
        if (reread != null) {
          reread.setName(fileName);
          impedances = reread;
        }
      } else if (msg.equals("Gone")) {
        removeImp(this);
      } else {
        System.out.println("ChartImports: Import: weird poll answer" + msg);
      }
GBL.updateChart("ChartImports");
    }
  }
  
  @Override
  public void layOut() {
    // Labels fill the right half of the panel: for a panel 400 pixels wide the area starts at x
    // 200 and is 200 wide, split into one column of 30 rows, with import i in row i.
    Rectangle mArea = new Rectangle(getWidth() / 2, 0, getWidth() / 2, getHeight());    
    Dimension mGrid = new Dimension(1, 30);
    for ( int i = 0; i < imports.size(); i++ ) {
      Fitters.placeAtInGrid(imports.get(i), 0.0, i, mGrid, mArea,  1.0, 1);
    }
  }
  
  
  public ChartImports(String name) {
    super(name);
    importMenu = new JMenu("references");
    {
      addMenuItem = new JMenuItem("add");
      addMenuItem.addActionListener(this);
      importMenu.add(addMenuItem);
    }
    GBL.theJMenuBar.add(importMenu);
   // The Swing timer fires on the event thread every 1000 ms for as long as the panel exists.
   timer = new javax.swing.Timer(1000, new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        timerFired();
      }
    });

    timer.setDelay(1000);
    timer.start();
  }

  @Override
  public String toString() {
    // Each import is saved only as its escaped path inside an import element; its impedances are
    // re-read from the file on load.
    String rval = "";
    for (Import im: this.imports) {
      String foo = "";
      foo += XMLLike.encapsulate("name",XMLLike.escape(im.fileName));
      rval += XMLLike.encapsulate("import",foo);
    }
    return XMLLike.encapsulate("CHARTIMPORTS",rval);
  }
  
  /**
   * Existing imports are cleared first, and each name then goes through the Import constructor, so
   * duplicate or unreadable files are skipped here without an error; the method returns true
   * whenever it finishes.
   */
  public boolean fromXMLLike(XMLLike xmlLike) {
    this.clear();
    while(xmlLike.continueUntilEnd("CHARTIMPORTS")) {
      if (xmlLike.takeTagIf("import")) {
        xmlLike.takeEntityIf("visible");  // ignored
        if (! xmlLike.takeEntityIf("name")) {
          xmlLike.exception("expected import name");
        }
        String fileName = xmlLike.getEscapedTextString();
        new Import(fileName);
        xmlLike.mustEnd("import");
      } else if (xmlLike.takeEntityIf("name")) {  // old style
        String fileName = xmlLike.getEscapedTextString();
        new Import(fileName);
      } else {
        xmlLike.discardEntity();
      }
    }
    return true;
  }
  
  public Impedances getImpedancesOf(Import im) {
    return im.impedances;
  }
  /**
   * One chooser is kept for the panel, so it reopens in the folder last used.
   */
  JFileChooser fc = new JFileChooser();
  File chosenFile = null;

  public boolean readFileChooser() {
    chosenFile = null;
    int rval = fc.showDialog(GBL.theFrame,"Import File");
    if (rval == JFileChooser.APPROVE_OPTION) {
      chosenFile = fc.getSelectedFile();
    } else if (rval == JFileChooser.CANCEL_OPTION) {
      return false;
    }
    // An approved file must be readable and not a folder; on a dialog error chosenFile is still
    // null, so the message below is shown.
    if (chosenFile == null) {
      
    } else if ( ! chosenFile.canRead())  {
      
    }  else if ( chosenFile.isDirectory())  {
      
    } else {
      return true;
    }
    GBL.doDialog("Can't open or can't read file");
    return false;
  }
  
  FileStuff myFileStuff = new FileStuff();
  
  public void addFile() {
    if (! readFileChooser()) return;
    // The absolute path is what is stored, compared for duplicates and saved.
    new Import(chosenFile.getAbsolutePath());
    layOut();
    GBL.updateChart("ChartImports add");
    GBL.paintThis(this);
  }
  
  /**
   * Both edges are inclusive: a label 100 pixels wide at screen x 50 covers x 50 through 149. A
   * null point, or a label not on screen, gives false.
   */
  public boolean isInside(JComponent what, Point locationOnScreen) {
    if (locationOnScreen == null) return false;
    if (! what.isShowing()) return false;
    int x = locationOnScreen.x;
    int y = locationOnScreen.y;
    
    Point whatsLoc = what.getLocationOnScreen();
    int minY = whatsLoc.y;
    int minX = whatsLoc.x;
    int maxX = minX+what.getWidth()-1;
    int maxY = minY+what.getHeight()-1;
    
    Boolean rval = ((x >= minX) && (x <= maxX)) &&
        ((y >= minY) && (y <= maxY));
    return rval;
  }
  
  /**
   * When several labels contain the point, the last in list order wins. The hit label is taken out
   * of the list and the panel before it is returned; with no hit, null is returned and nothing
   * changes.
   */
  public Import findSelected(Point locationOnScreen) {
    Import rval = null;
    for (Import im: imports) {
      if (isInside(im,locationOnScreen)) {
        rval = im;
rval.setJustification(SwingConstants.LEFT);
// remember where we pulled it from
rval.locationWhenTaken = imports.indexOf(im);
      }
    }
    removeImp(rval);
    return rval;
  }
  
  /**
   * Puts a picked-up label back at the index it had when taken, with right justification restored.
   */
  public void droppedOutsideGarbageCan(Import what) {
what.setJustification(SwingConstants.RIGHT);
add(what);
if (what.locationWhenTaken >= 0) {
  imports.add(what.locationWhenTaken,what);
}
    layOut();
recolor();
    GBL.paintThis(this);
  }
  
  public void removeImp(Import im) {
    if (im == null) return;
    // Removed from both the list and the panel, then recolored, so the remaining labels keep wheel
    // order.
    imports.remove(im);
    theseImports.remove(im);
recolor();
layOut();
    GBL.updateChart("ChartImports remove");
  }
  
  public void clear() {
    // Iterates a copy because removeImp shrinks imports.
    ArrayList<Import> copy = new ArrayList<Import>(imports);
    for (Import im : copy) {
      removeImp(im);
    }
  }
  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("add")) {
      addFile();
    }
  }
  public void recolor() {
    int i = 0;
    for (Import im : imports) {
      Color c = theColorWheel[i++];
      im.setColor(c);
      // Wraps i after each use, so the fifth import takes index 4 and the sixth restarts at 0.
      i %= theColorWheel.length;
    }
  }
  
  public void timerFired() {
    // Polling is skipped entirely while the panel is hidden.
    if (! isVisible()) return;
    synchronized(imports) {
    
    ArrayList<Import> copy = new ArrayList<Import>(imports);
      for (Import im : copy) {
        im.poll();
      }
    }
  }
public void dragDropHandler(String fileName) {
new Import(fileName);
 layOut();
}  
}
