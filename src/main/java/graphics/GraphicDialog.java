/*
 * A dialog showing a rotatable 3D view: a white Pallette hosts a red-axes AGraphic layer and a
 * user AGraphic layer, and passes its mouse events to handleMouseEvent. Events over the trackball
 * or zoom slider go to them; otherwise a button-1 drag rotates both layers, a button-3 drag pans
 * the user layer and the wheel zooms the user layer, each followed by a relayout of both layers.
 * Resizing fits both layers, the trackball and the slider to the dialog. Geometry is saved in the
 * XMLLike format only while the dialog is visible.
 */
package graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import utilities.MenuMaintenance;
import utilities.MouseEventHandler;
import utilities.MouseEventHolder;
import utilities.XMLLike;
import utilities.XY;

public class GraphicDialog extends JDialog {
  AGraphic userGraphic;
  AGraphic axesGraphic;
  String xmlNameTag;
  TrackBall trackBall = new TrackBall("dialog");
  Slider zoomSlider = new Slider("dialog");

  class Pallette extends JComponent implements MouseEventHandler {
    public Pallette(String name) {
      new MouseEventHolder(this, this);
    }

    public void mouseEventHandler(MouseEventHolder meh) {
      handleMouseEvent(meh);
    }

    public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      g2.setFont(theFont);
      g2.setColor(Color.WHITE);
      int w = getWidth(), h = getHeight();
      g2.fillRect(0, 0, w, h);
    }

  }

  Pallette pallette = new Pallette("pallette");
  private Font theFont = new Font("Dialog", Font.PLAIN, 8);
  int fontHeight = 8;

  public GraphicDialog(String name, JFrame inside) {
    super(inside);
    xmlNameTag = XMLLike.nameTagEscape(name);

    // Each resize passes the content pane size to resizedTo, which sizes both layers and the
    // pallette.
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        resizedTo(getContentPane().getSize());
      }
    });
    
    userGraphic = new AGraphic("userGraphic");
    axesGraphic = new AGraphic("axesGraphic");
    pallette.add(userGraphic);
    pallette.add(axesGraphic);
    add(pallette);

    axesGraphic.addView(VariousShapes.makeAxes(1.0, Color.RED));

    setVisible(true);
    setSize(300, 300);
    setLocation(100, 100);

    // The listener only prints the chosen command; the nested arrays give the menu structure to
    // MenuMaintenance.
    JMenuBar jMenuBar = MenuMaintenance.makeMenuBar(new ActionListener() {

      public void actionPerformed(ActionEvent event) {
        System.out.println("actionListener:" + event.getActionCommand());
      }

    },
        new Object[] {
            "view", "zoomIn", "zoomOut" },
        new Object[] {
            "level1",
            "choice",
            new Object[] {
                "level3",
                "choice" }
        },
        new Object[] {
            "amenu",
            new JMenu("menua") }
        );
    setJMenuBar(jMenuBar);
  }
  /**
   * Controls size from the dialog width, not the content size: a 400 px wide dialog gives an axes
   * scale of 50, a 50 by 50 trackball at the top-left and a 50 by 16 slider just below it.
   */
  public void resizedTo(Dimension size) {
    fontHeight = getHeight() / 20;
    theFont = new Font("Dialog", Font.PLAIN, fontHeight);
    axesGraphic.setSize(size);
    userGraphic.setSize(size);
    axesGraphic.map.setScale(size.width / 8);
    pallette.setSize(size);
    trackBall.setLocation(0, 0);
    trackBall.setSize(getWidth() / 8, getWidth() / 8);
    zoomSlider.setLocation(0, getWidth() / 8);
    zoomSlider.setSize(getWidth() / 8, (getWidth() / 8) / 3);
  }

  public String toString() {
    String rval = "";
    // When hidden only the empty tag is written, so reading it back yields 10 for every coordinate
    // and size.
    if (isVisible()) {
      rval += XMLLike.encapsulate("visible", "");
      rval += XMLLike.encapsulate("x", getX());
      rval += XMLLike.encapsulate("y", getY());
      rval += XMLLike.encapsulate("width", getWidth());
      rval += XMLLike.encapsulate("height", getHeight());
    }
    rval = XMLLike.encapsulate(xmlNameTag, rval);
    return rval;
  }

  public boolean fromXMLLike(XMLLike xmlLike) {
    xmlLike.takeTagIf(xmlNameTag);
    double newX = 10, newY = 10, newW = 10, newH = 10;

    while (xmlLike.continueUntilEnd(xmlNameTag)) {
      if (xmlLike.takeEntityIf("visible")) {
        setVisible(true);
      } else if (xmlLike.takeEntityIf("x")) {
        newX = xmlLike.getDouble();
      } else if (xmlLike.takeEntityIf("y")) {
        newY = xmlLike.getDouble();
      } else if (xmlLike.takeEntityIf("width")) {
        newW = xmlLike.getDouble();
      } else if (xmlLike.takeEntityIf("height")) {
        newH = xmlLike.getDouble();
      } else {
        xmlLike.discardEntity();
      }
    }

    setLocation((int) newX, (int) newY);
    setSize((int) newW, (int) newH);
    return true;
  }

  public void updateDrawing() {
    userGraphic.layOut();
    axesGraphic.layOut();
  }
  public XY previousMouseLocation = new XY(0, 0);
  public XY pressedPoint = new XY(0, 0);

  public void handleMouseEvent(MouseEventHolder meh) {
    XY location = new XY(meh.getLocationInThis(pallette));
    // The hit tests use the location from getLocationInThis(null), while rotation and panning use
    // pallette coordinates.
    if(XY.isInside(trackBall, meh.getLocationInThis(null))){
      trackBall.mouseEventHandler(meh);
      return;
    }
    if(XY.isInside(zoomSlider, meh.getLocationInThis(null))){
      zoomSlider.mouseEventHandler(meh);
      return;
    }
    
    if (meh.pressedP()) {
      pressedPoint = new XY(meh.getLocationInThis(pallette));
    }
    if (meh.draggedP() && meh.btn1P()) {
      // Vertical motion drives the first angle and horizontal motion the second, at 100 px per
      // unit: dragging 50 px upward gives 0.5.
      userGraphic.map.updatePhiAndTheta(((double) previousMouseLocation.y - location.y) / 100.0, ((double) previousMouseLocation.x - location.x) / 100.0);
      axesGraphic.map.updatePhiAndTheta(((double) previousMouseLocation.y - location.y) / 100.0, ((double) previousMouseLocation.x - location.x) / 100.0);
      updateDrawing();
    }
    if (meh.draggedP() && meh.btn3P()) {
      // Pan follows the pixel movement with no depth change, on the user layer only, so the axes
      // stay centred.
      userGraphic.map.updateOffset(location.x - previousMouseLocation.x, location.y - previousMouseLocation.y, 0.0);
      updateDrawing();
    }
    if (meh.wheelP()) {
      // Zoom is about the mouse location, one wheel unit giving 0.01.
      userGraphic.map.updateZoom(location, meh.wheelAmount() / 100.0);
      updateDrawing();
    }
    // Events taken by the trackball or slider return before this line, so after leaving them the
    // first drag delta is measured from the last point seen outside them.
    previousMouseLocation = location;

  }

  public void addView(ArrayList<GraphicElement> view) {
    userGraphic.addView(view);
    updateDrawing();
  }

}
