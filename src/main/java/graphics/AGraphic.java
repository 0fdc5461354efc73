/*
 * A resizable panel that draws graphic elements projected through its own Map3Dto2D. Views given
 * to addView are kept in views; each layOut remaps every element and swaps in a freshly built
 * drawList, which paintResizable then renders. Element rendering and remapping each hold the
 * element's lock, so the two never run on one element at once. Position, size and visibility are
 * written to and read from the XMLLike format.
 */
package graphics;

import jalnobex.GBL;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;

import utilities.Resizable;
import utilities.XMLLike;

public class AGraphic extends Resizable {
  Map3Dto2D map = new Map3Dto2D();
  String xmlNameTag;
  int fontHeight = 8;
  private Font theFont = new Font("Dialog", Font.PLAIN, fontHeight);

  public AGraphic(String name) {
    super(name);
    xmlNameTag = XMLLike.nameTagEscape(name);
    map.updateZoom(new Point(0, 0), 25.0);
    layOut();
  }

  ArrayList<ArrayList<GraphicElement>> views = new ArrayList<ArrayList<GraphicElement>>();
  ArrayList<GraphicElement> drawList = new ArrayList<GraphicElement>();

  public void paintResizable(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setFont(theFont);
    ArrayList<GraphicElement> elements;
    // The lock only guards taking the reference: layOut swaps in a new list instead of editing
    // this one, so the loop below iterates a list no one changes.
    synchronized (drawList) {
      elements = drawList;
    }
    for (GraphicElement element : elements) {
      synchronized (element) {
        element.render(g2);
      }
    }
  }

  public void layOut() {
    super.layOut();
    // Font height is one twentieth of the panel height, e.g. 200 px gives 10.
    fontHeight = getHeight() / 20;
    theFont = new Font("Dialog", Font.PLAIN, fontHeight);
    map.setInside(getSize());

    // rebuild the draw list from all views
    ArrayList<GraphicElement> newDrawList = new ArrayList<GraphicElement>();
    for (ArrayList<GraphicElement> elements : views) { // for each view
      for (GraphicElement element : elements) { // element
        synchronized (element) {
          element.doMap(map);
        }
        newDrawList.add(element);
      }
    }
    synchronized (drawList) {
      drawList = newDrawList;
    }
    GBL.paintThis(this);
  }

  public String toString() {
    String rval = "";
    if (isVisible()) {
      rval += XMLLike.encapsulate("visible", "");
    }
    rval += XMLLike.encapsulate("x", getX());
    rval += XMLLike.encapsulate("y", getY());
    rval += XMLLike.encapsulate("width", getWidth());
    rval += XMLLike.encapsulate("height", getHeight());

    rval = XMLLike.encapsulate(xmlNameTag, rval);
    return rval;
  }

  /**
   * Entries not present keep 10 for position and size, unknown entities are skipped, and
   * visibility is only ever turned on, never off.
   */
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

  /**
   * A null view is not stored but still triggers a relayout.
   */
  public void addView(ArrayList<GraphicElement> view) {
    if (view != null) {
      views.add(view);
    }
    layOut();
  }
}
