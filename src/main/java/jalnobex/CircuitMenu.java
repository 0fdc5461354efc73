/*
 * Holds the simulated circuit as an ordered list of components, kept with the load first and the
 * generator last, and lays them out side by side in slots sized from the panel height and a user
 * scale. updatePaths runs the simulation for one sweep point: every component builds its ABCD
 * matrix, voltage and current are carried right and scaled to the generator, then carried left and
 * scaled to the load, and traced sweep points record the cascaded matrix. Components are moved by
 * findSelected, paintComponent (which finds the insert gap under the floating point) and doInsert.
 * Circuits load from line text or XML-like markup; both replace placeholder load and generator
 * objects and then restore the end terminals. Adding, inserting and picking up a component all
 * refresh tag colors and one-letter sweeper labels.
 */
package jalnobex;

import components.ComponentBase;
import components.ComponentGenerator;
import components.ComponentZ;
import components.SmithComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import parameters.SCSimpleParam;

import misaNex.ABCD;
import misaNex.VI;

import utilities.PngSupport;
import utilities.XMLLike;
import utilities.XY;

/**
 * Displays the simulated circuit, from the load on the left to the generator on the right.
 */
public class CircuitMenu extends javax.swing.JComponent {

    /**
     * Tag colors are counted from the right: the generator gets dark gray, the component left of
     * it blue, and so on, repeating every four.
     */
    Color theColorWheel[] = {
        Color.DARK_GRAY,
        Color.BLUE,
        Color.RED,
        Color.MAGENTA,
    };

    Graphics2D g2;

    ArrayList<ComponentListener> listeners = new ArrayList<ComponentListener>();

    /**
     * Screen point of a component being dragged, or (-1, -1) before any drag; paintComponent tests
     * the items against it to open an insert gap.
     */
    Point floatingLocation;

    /**
     * Index where a dropped component goes. A value of 0 means none was found, since the load slot
     * at 0 is never a target; it is reset by each paint and after a successful insert.
     */
    int insertIndex;

    /**
     * Width scale of each slot relative to one third of the panel height; it is saved in the scale
     * element.
     */
    double scaleW = 1.0;

    double scaleH = 1.0;

    /**
     * Slot size set by resize; workingWidth is also the pitch that getPitch reports.
     */
    int workingWidth,  workingHeight;

    Font aFont;

    ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    /*
     * Search circuit menu items for the first parameter that wants the focus.
     */
    public SCSimpleParam seekFocus() {
        SCSimpleParam rval = null;
        for (ComponentBase item : items) {
            rval = item.seekFocus();
            if (rval != null) {
                break;
            }
        }
        return rval;
    }

    /*
     * get SC param(s) to modify for a DCT operation.
     * The full list is searched because there can be a selected tuned component
     * anywhere in the circuit.
     * The count of components contributing parameters is limited by the drag tune depth preference.
     */
    public ArrayList<SCSimpleParam> gatherDragTuneParams(boolean setRanges) {

        ArrayList<SCSimpleParam> rval = new ArrayList<SCSimpleParam>();

        Vector<ComponentBase> scan = items;

        /*
         * skip to the drag tune component, searching from right to left.
         */
        int i;
        // If the drag tune component is not in the list, i ends at -1 and nothing is gathered.
        for (i = scan.size() - 1; i >= 0; i--) {
            if (scan.get(i) == GBL.theRoundChart.dragTuneComponent) {
                break;
            }
        }

        int depth = GBL.thePreferencesMenu.getDragTuneDepth();


        // Walks left starting from the drag tune component itself, and only components with a
        // non-empty parameter list use up depth. With depth 2, if the component to the left of the
        // tuned one has no parameters, the one two places left is the second contributor.
        for (; (i >= 0) && (depth > 0); i--) {
            ArrayList<SCSimpleParam> params = scan.get(i).getDragTuneParameters();
            if (params == null) {
                continue;
            }
            if (params.size() == 0) {
                continue;
            }
            depth--;

            for (SCSimpleParam param : params) {
                rval.add(param);
            }
        }
        if (setRanges) {
            for (SCSimpleParam sp : rval) {
                sp.setRange();
            }

        }
        return rval;
    }
    /*
     * Array of ABCD parameters for earlier sweeps
     */
    public ArrayList<Complex[]> abcdList = new ArrayList<Complex[]>(50);

    /**
     * Each traced sweep point adds one entry, the cascaded matrix flattened to Complex values; the
     * list grows until clearABCDList.
     */
    public ArrayList<Complex[]> getABCDList() {
        return abcdList;
    }

    public void clearABCDList() {
        abcdList.clear();
    }

    /**
     * The order of passes matters: matrices first, then a rightward pass from zero voltage and
     * current, scaling from right to left toward the generator, a leftward pass, and finally load
     * scaling from left to right. Each scaling call receives the value returned by its neighbour,
     * starting from null.
     */
    public void updatePaths(int t) {

        Vector<ComponentBase> lst = items;

        for (ComponentBase cb : lst) {
            cb.generateABCD();
        }

        VI tmpVI = new VI(Complex.ZERO, Complex.ZERO);
        for (ComponentBase cb : lst) {
            tmpVI = cb.propRight(tmpVI);
        }

        Complex scale = null;
        for (int i = lst.size() - 1; i >= 0; i--) {
            scale = lst.get(i).scaleToGeneratorVoltage(scale);
        }

        tmpVI = new VI(Complex.ZERO, Complex.ZERO);

        for (int i = lst.size() - 1; i >= 0; i--) {
            tmpVI = lst.get(i).propLeft(tmpVI);
        }

        scale = null;
        for (ComponentBase cb : lst) {
            scale = cb.scaleToLoadVoltage(scale);
        }

        if (ComponentBase.traceItemP(t)) {
            for (ComponentBase cb : lst) {
                cb.tracePath();
            }
        }

        if (ComponentBase.traceSweepP(t)) {
            for (ComponentBase cb : lst) {
                cb.addToSweepPaths();
            }
        }

        /*
         * Save the cascaded abcd parameters of this sweep point for chain matrix processing.
         */

        if (ComponentBase.traceSweepP(t)) {
            ABCD soFar = new ABCD();
            // Indices 1 to size minus 2 leave out the end terminals. For a five-element list only
            // 1, 2 and 3 are cascaded, left to right, and the loop stops early at an inner
            // generator or isolation element.
            for (int i = 1; i < lst.size() - 1; i++) {  // skip terminals
                int scType = lst.get(i).getSmithComponent().getType();
                // stop at these component types
                if (scType == SmithComponent.GENERATOR) {
                    break;
                }
                if (scType == SmithComponent.ISOLATE_Z) {
                    break;
                }
                soFar = soFar.cascade(lst.get(i).abcd);
            }
            // An empty cascade still adds the matrix from the ABCD constructor.
            abcdList.add(soFar.asArrayOfComplex());
        }
    }

    /*
     * Called by DragTune to see what the modified component looks like
     *
     */
    public Complex computeDragTuneValue() {
        // Recomputes all paths in the NOTRACEn mode, then reads the impedance seen looking right
        // from the drag tune component.
        updatePaths(ComponentBase.NOTRACEn);
        ComponentBase cb = GBL.theRoundChart.getDragTuneComponent();
        return cb.getImpedanceLookingIntoRight();
    }

    /**
     * Appends at the end, after any generator; fromString then relies on ensureGeneratorAndLoad to
     * move the generator back.
     */
    public void addIt(ComponentBase cc) {
        this.add(cc);
        items.add(cc);
        ensureSweeperLabels();
    }

    /**
     * A drop with no gap found falls back to the restore index saved by findSelected. If both are
     * 0, nothing is inserted, only the sweeper menu is rebuilt, and false is returned.
     */
    public boolean doInsert(ComponentBase cc) {
        /*
         * if no insert location was found, use the index the component was taken from
         */
        if (insertIndex == 0) {
            insertIndex = cc.getRestoreIndex();
        }
        if (insertIndex != 0) {
            cc.libraryPrototype = null;
            items.add(insertIndex, cc);
            ensureSweeperLabels();
            this.add(cc);
            // Both indices are reset so the next drop starts fresh.
            insertIndex = 0;
            cc.setRestoreIndex(0);
            cc.componentGetFocus();
            resize();
            GBL.updateChart("Circuit Menu doInsert");
            ScreenImage.layOut();
            cc.setSize(workingWidth, workingHeight);
            if (GBL.theChartControl != null) {
                ScreenImage.resizeChart();
            }
            GBL.theSweeperMenu.doRebuild();
            return true;
        }
        GBL.theSweeperMenu.doRebuild();
        return false;
    }

    /*
     * tell listeners that the circuit layout changed
     */
    public void notifyListeners() {
        for (ComponentListener cl : listeners) {
            // A synthetic resize event lets listeners re-read the slot layout; in this class it is
            // sent after every resize.
            cl.componentResized(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
        }
    }

    public void resize() {
        // For a panel 300 high at scale 1, slots are 300 high and 100 wide (integer height/3 times
        // scaleW), and the font is 12 (300/3/6-4). With 250 pixels of width and 3 items, the width
        // is then cut to 83; the max with 1 avoids dividing by zero on an empty list.
        workingHeight = (int) (this.getSize().height * scaleH);
        workingWidth = (int) ((this.getSize().height / 3) * scaleW);

        int fontWidth = workingHeight / 3 / 6 - 4;
        aFont = new Font("Dialog", Font.PLAIN, fontWidth);

        /* fit all items into the available width */
        workingWidth = Math.min(workingWidth, this.getSize().width / Math.max(items.size(),1));

        int xloc = 0;
        for (ComponentBase item : items) {
            item.setSize(workingWidth, workingHeight);
            item.setLocation(xloc, 0);
            xloc += workingWidth;
        }
        notifyListeners();
    }

    public void affectChartSize(XY locationInContent) {
        // Shifted by this panel's location before being handed to each item.
        locationInContent = locationInContent.add(this.getLocation());
        for (ComponentBase item : items) {
            item.affectChartSize(locationInContent);
        }
    }

    public CircuitMenu() {
        // items must exist before initializeCircuit walks it; the floating point starts off every
        // component.
        floatingLocation = new Point(-1, -1);
        items = new Vector<ComponentBase>();
        initializeCircuit();

        // Any size change of the panel recomputes the slot sizes.
        this.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                resize();
            }
        });
    }

    /*
     * draw the items
     */
    @Override
    public void paintComponent(Graphics g) {
        g2 = (Graphics2D) g;

        // Rebuilt on every paint, so it reflects only the latest floating position.
        insertIndex = 0;

        g2.setStroke(new BasicStroke(1F));

        g2.setBackground(GBL.thePreferencesMenu.getBackgroundColor());

        int index = 0;
        for (ComponentBase item : items) {
            // Slots step by workingWidth minus 1, so neighbours share a one-pixel border. When the
            // floating point lies over a non-load item, that item and all after it shift one slot
            // right, and its index becomes insertIndex. For example, hovering over item 2 of 4
            // places the items at slots 0, 1, 3 and 4.
            item.setLocation(index * (workingWidth - 1), 0);
            if (item.isInside(floatingLocation) && (item != items.get(0))) {
                /* found a possible insert location */
                insertIndex = items.indexOf(item);
                index++;
                item.setLocation(index * (workingWidth - 1), 0);
            }
            index++;
        }
    }
    /*
     * called on mouse down.
     * when an item is selected to be moved, we remember its sequence number.
     * The item is physically removed from the display list when we pick it up.
     */

    public ComponentBase findSelected(Point locationOnScreen, Boolean removeIt) {
        if (!this.isVisible()) {
            return null;
        }
        // The removeIt flag only turns on the isRemovable check: a non-removable hit then returns
        // null and stays put. Otherwise a hit item is taken out of the list and the panel in
        // either case, with its index saved for doInsert.
        for (ComponentBase cc : items) {
            if (cc.isInside(locationOnScreen)) {
                cc.componentGetFocus();
                if (!removeIt) {
                    System.out.println("circuitmenu: removeit is false");
                }
                if (removeIt && !cc.isRemovable()) {
                    return null;
                }
                cc.setRestoreIndex(items.indexOf(cc));
                items.remove(cc);
                remove(cc);
                ensureSweeperLabels();
                return cc;
            }
        }
        return null;
    }

    public void setFloatingLocation(Point p) {
        floatingLocation = p;
    }

    @Override
    public String toString() {
        String rval = "";
        for (ComponentBase item : items) {
            rval += item.toString();
        }
        // Items are written in list order, followed by a scale element holding w and h.
        String scaleStr = XMLLike.encapsulate("w", this.scaleW);
        scaleStr += XMLLike.encapsulate("h", this.scaleH);
        rval += XMLLike.encapsulate("scale", scaleStr);
        return XMLLike.encapsulate("CIRCUIT", rval);
    }

    /**
     * Placeholders made by clearCircuit. read and fromXMLLike compare against them by identity to
     * tell whether the input supplied its own generator and load. theLoad starts null because
     * dummyLoad is still null when fields initialize.
     */
    ComponentGenerator dummyGenerator = null;
    ComponentBase dummyLoad = null;
    ComponentBase theLoad = dummyLoad;

    public void clearCircuit() {
        for (ComponentBase item : items) {
            remove(item);
        }
        items.clear();

        // Fresh placeholders are made on each call, and the shared GBL.theGenerator reference is
        // replaced too.
        theLoad = dummyLoad = new ComponentZ(new SmithComponent(SmithComponent.LOAD));
        GBL.theGenerator = dummyGenerator = new ComponentGenerator();
    }

    /*
     * This initializes the circuit to a default load and generator
     */
    public void initializeCircuit() {
        // onDeletion runs on the old components before the list is cleared.
        for (ComponentBase cb : this.items) {
            cb.onDeletion();
        }

        this.clearCircuit();

        this.addIt(theLoad);
        this.addIt(GBL.theGenerator);
        GBL.theSweeperMenu.doRebuild();
    }


    /* 
     * read a circuit description, one line per element
     */
    public void read(BufferedReader br) throws IOException {
        // Each line goes through fromString. Placeholders still present after the last line mean
        // no load or generator line was recognized.
        clearCircuit();
        String line;
        while ((line = br.readLine()) != null) {
            fromString(line);
        }

        if ((GBL.theGenerator == dummyGenerator) || (theLoad == dummyLoad)) {
            GBL.doDialog("This does not appear to be a circuit description\n" +
                    "Using Default Circuit Elmements");
            ensureGeneratorAndLoad();
        }
        for (ComponentBase cb : items) {
            cb.makeConsistent();
        }
        GBL.updateChart("Circuit Menu Read");
        GBL.paintThis(this);
        resize();
    }

    public void getScale(XMLLike xmlLike) {
        // Any entity other than w or h in the scale element raises exception.
        while (xmlLike.continueUntilEnd("scale")) {
            if (xmlLike.takeEntityIf("w")) {
                scaleW = xmlLike.getDouble();
            } else if (xmlLike.takeEntityIf("h")) {
                scaleH = xmlLike.getDouble();
            } else {
                xmlLike.exception("Expected scale declaration");
            }
        }
    }

    public boolean fromXMLLike(XMLLike xmlLike) {
        clearCircuit();
        while (xmlLike.continueUntilEnd("CIRCUIT")) {
            if (xmlLike.takeTagIf("element")) {
                // A later load or generator element replaces the earlier one in both the list and
                // the panel, so the last of each wins.
                ComponentBase cb = SmithComponent.fromXMLLike(xmlLike);
                if (cb.getSmithComponent().getType() == SmithComponent.LOAD) {
                    items.remove(theLoad);
                    this.remove(theLoad);
                    theLoad = cb;
                }
                if (cb instanceof ComponentGenerator) {
                    items.remove(GBL.theGenerator);
                    this.remove(GBL.theGenerator);
                    GBL.theGenerator = (ComponentGenerator) cb;
                }
                if (cb != null) {
                    this.addIt(cb);
                }

            } else if (xmlLike.takeTagIf("scale")) {
                getScale(xmlLike);
            } else {
                xmlLike.exception("Expected element or scale");
            }
        }

        if ((GBL.theGenerator == dummyGenerator) || (theLoad == dummyLoad)) {
            GBL.doDialog("NEW: THIS ISN'T A CIRCUIT FILE\n" +
                    "Using Default Circuit Elmements");
        }

        // Runs unconditionally here, whereas read calls it only after showing the warning.
        ensureGeneratorAndLoad();

        for (ComponentBase cb : items) {
            cb.makeConsistent();
        }

        ensureSweeperLabels();

        GBL.theSweeperMenu.doRebuild();

        GBL.updateChart("CircuitMenu fromXML");
        resize();
        return true;
    }

    public void fromString(String line) {
        if (line == null) {
            return;
        }

        // Runs of whitespace collapse to one space so that split gives one field per word, e.g. "
        // A   B " yields A and B; blank lines are ignored.
        line = line.trim().replaceAll("\\s+", " ");
        if (line.equals("")) {
            return;
        }
        String fields[] = line.split("\\s");
        if (fields.length == 0) {
            return;
        }
        // CONTROLLER lines go to the controller, if one exists, and add no component.
        if (fields[0].equals("CONTROLLER")) {
            if (GBL.theController != null) {
                GBL.theController.fromFields(fields);
            }
        } else {
            ComponentBase cb = SmithComponent.create(fields);

            // After a clear, the first load read becomes the load.
            if (dummyLoad == theLoad && cb != null && cb.getType() == SmithComponent.LOAD) {
                theLoad = cb;
            }

            // A generator line replaces the current generator instead of adding a second one.
            if (cb instanceof ComponentGenerator) {
                items.remove(GBL.theGenerator);
                this.remove(GBL.theGenerator);
                GBL.theGenerator = (ComponentGenerator) cb;
            }
            if (cb != null) {
                this.addIt(cb);
            }
        }
        // Runs after every line that left components, so the generator is moved back to the end as
        // new components are appended after it; placeholders are not made before the first one.
        if (!items.isEmpty()) {
            ensureGeneratorAndLoad();
        }
    }
    /*
     * make sure we are consistent with input and output port requirements, if the user hasn't 
     * done something silly -- like connect two generators or connect two loads.
     */

    public void ensureGeneratorAndLoad() {
        // An empty list first gets fresh placeholders, so that the load and generator used below
        // exist.
        if (items.isEmpty()) {
            this.clearCircuit();
        }
        // The load goes in front only when the first item is not a load; the generator is moved to
        // the end only when the last item is not a generator.
        if (items.isEmpty() || items.get(0).getType() != SmithComponent.LOAD) {
            items.add(0, theLoad);
            this.add(theLoad);
        }
        if (items.lastElement().getType() != SmithComponent.GENERATOR) {
            items.remove(GBL.theGenerator);
            items.add(GBL.theGenerator);
            this.add(GBL.theGenerator);
        }

    }

    /*
     * widen the component to fit all items, capture the image,
     * then restore the original width
     */
    public BufferedImage captureImage() {
        int oldWidth = getWidth();
        // Widens to every slot plus two pixels, so the capture of the shared circuit menu holds
        // the whole circuit even when the panel is narrower; the old width is restored afterward.
        setSize(workingWidth * items.size() + 2, getHeight());
        BufferedImage bi = PngSupport.captureImage(GBL.theCircuitMenu);
        setSize(oldWidth, getHeight());
        return bi;
    }

    public Point getSpriteLocation() {
        // Handle point at the right edge of the first slot, one third of the way down.
        XY xy = new XY(this.getLocation()).add(workingWidth, workingHeight / 3);
        return xy.asPoint();
    }

    /*
     * set scaling so that the far corner of the sprite is thru
     * to the specified location
     *
     */
    public void setSpriteLocation(Point p) {
        // Maps the dragged handle to a width scale. On a panel 300 high, a point 150 pixels right
        // of the panel gives scaleW 1.5 and slots 150 wide before the fit-to-width cap; the height
        // scale ends at 1.0 whatever the point.
        XY xy = new XY(p).sub(this.getLocation());

        double newScaleW = xy.x / (this.getHeight() / 3.0);
        double newScaleH = xy.y / (this.getHeight() / 3.0);

        scaleW = newScaleW;
        scaleH = Math.min(1.0, newScaleH);

        scaleH = 1.0;

        resize();

    }

    public void addListener(ComponentListener listener) {
        listeners.add(listener);
    }

    public Dimension getWorkingSize() {
        return new Dimension(workingWidth, workingHeight);
    }

    public ComponentBase findComponentByLabel(String name) {
        for (ComponentBase cb : items) {
            // The first component whose label matches wins.
            if (cb.getSweeperLabel().equals(name)) {
                return cb;
            }
        }
        return null;

    }
    /**
     * Pool of one-letter labels, tried in this order for components still labelled "?".
     */
    String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public void ensureSweeperLabels() {
        // Labels in use are collected once, before any new label is handed out.
        String used = "";
        for (ComponentBase cb : items) {
            // Position counted from the right, so colors stay anchored at the generator end: in a
            // four-item list the load gets index 3, which is magenta.
            int index = items.size() - 1 - items.indexOf(cb);
            cb.setTagColor(theColorWheel[index % theColorWheel.length]);
            used += cb.getSweeperLabel();
        }
        // Slot 0 is labelled L and every generator G, whatever label they had before.
        items.get(0).setSweeperLabel("L");
        for (ComponentBase cb : items) {
            if (cb instanceof ComponentGenerator) {
                cb.setSweeperLabel("G");
            } else {
                String tmp = cb.getSweeperLabel();
                if (tmp.equals("?")) {
                    // Picks the first pool letter not found among the collected labels.
                    for (int j = 0; j < letters.length(); j++) {
                        String candidate = "" + letters.charAt(j);
                        if (used.indexOf(candidate) < 0) {
                            cb.setSweeperLabel(candidate);
                            break;
                        }
                    }
                }
            }
        }

        // The chart control's plot menu receives a fresh copy of the list.
        if (GBL.theChartControl != null) {
            GBL.theChartControl.updatePlotMenu(getItems());
        }

    }

    public SCSimpleParam findSCParamByName(String name) {
        if (name == null) {
            return null;
        }
        // Names take the form of a one-letter label, a dot and a parameter part, so they have at
        // least three characters. For "B.xy", the component labelled B is asked for the whole
        // name.
        if (name.length() < 3) {
            return null;
        }
        if (!name.substring(1, 2).equals(".")) {
            return null;
        }
        ComponentBase cb = findComponentByLabel(name.substring(0, 1));
        if (cb == null) {
            return null;
        }
        return cb.findParamByName(name);
    }

    /**
     * Collects every component's sweep parameters in circuit order.
     */
    public ArrayList<SCSimpleParam> findSweepParams() {
        ArrayList<SCSimpleParam> rval = new ArrayList<SCSimpleParam>();
        for (ComponentBase comp : items) {
            ArrayList<SCSimpleParam> params = comp.findSweepParams();
            for (SCSimpleParam p : params) {
                rval.add(p);
            }
        }
        return rval;
    }

    public void addChangeListener(ChangeListener who) {
        changeListeners.add(who);
    }

    public void notifyChangeListeners() {
        for (ChangeListener listener : changeListeners) {
            listener.stateChanged(new ChangeEvent(this));
        }
    }

    public ArrayList<ComponentBase> getItems() {
        // return a copy of the vector
        ArrayList<ComponentBase> rval = new ArrayList<ComponentBase>();
        for (ComponentBase cb : items) {
            rval.add(cb);
        }
        return rval;
    }

    public int getPitch() {
        return workingWidth;
    }

    /**
     * Re-runs makeConsistent on every component, then rebuilds the sweeper menu.
     */
    public void makeAllConsistent() {
        for (ComponentBase comp : items) {
            comp.makeConsistent();
        }
        GBL.theSweeperMenu.doRebuild();
    }

    /**
     * Holds the load at index 0 and the generator last once ensureGeneratorAndLoad has run; this
     * one order serves display, simulation and saving.
     */
    Vector<ComponentBase> items;
}
