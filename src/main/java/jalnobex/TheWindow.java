/*
 * Acts as the background pane of the main window and the hub for its mouse and key input: a press
 * picks one thing to drag, a drag moves it, and a release drops it. The dragged item is held in
 * floater, which setCursor sets and clearCursor clears, and processMousePressed,
 * locateFloatingComponent and processMouseReleased each branch on its type. Every handler reads
 * the pointer from lastWME, so processMouseEvent stores each event there before dispatching.
 * setView switches which shared panels reached through GBL are visible, and toString and
 * fromXMLLike save and load the delete-tip opt-out flag.
 */
package jalnobex;

import components.ComponentBase;
import components.SmithComponent;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JComponent;

import parameters.SCSimpleParam;
import parameters.SCSweepParam;

import utilities.FileUtilities;
import utilities.KeyEventHandler;
import utilities.KeyEventHolder;
import utilities.MouseEventHandler;
import utilities.MouseEventHolder;
import utilities.XMLLike;
import utilities.XY;

public class TheWindow extends JComponent  {

	
    /**
     * The item being dragged, or null when nothing is. It may be a sprite, a library or circuit
     * component, a sweep parameter, an import, the notes pane or the chart control itself.
     */
    JComponent floater=null;
    
    /**
     * Most recent mouse event, replaced at the start of processMouseEvent. The press, drag,
     * release, delete and wheel handlers all take the pointer position from it rather than from a
     * parameter.
     */
    MouseEventHolder lastWME=new MouseEventHolder();
    
    Sprite circuitMenuSprite;

    // NB NB NB, remember to change TheWindow.setView(int) !
    // if you change any of these
    public final static int VIEWCHART=0, VIEWLIBRARY=1, VIEWSWEEPER=2, VIEWPREFERENCES=3, VIEWREPORTER=4;
    
    /**
     * Makes comp the dragged item. The chart control and the notes pane stay where they are,
     * because dragging them only forwards events or resizes. Anything else is added to the frame
     * at index 0, which Swing paints last, so it stays above the other children while it follows
     * the pointer.
     */
    public void setCursor(JComponent comp){
        
        floater=comp;
        
        if ( comp == GBL.theChartControl){
        } else
        if ( comp == GBL.theNotes){
        }else 
            GBL.theFrame.add(comp,0);
    }
    /**
     * Ends a drag. Components, sweep parameters and imports are taken off the frame again, and the
     * circuit menu and scatter gun are told there is no floating location. floater is null
     * afterwards, which the pressed handler relies on when it tests floater==null.
     */
    public void clearCursor(){
        if (floater==null) return;
        if (floater instanceof ComponentBase){
        GBL.theFrame.remove(floater);
        }
        GBL.theCircuitMenu.setFloatingLocation(null);
        GBL.theScatterGun.setFloatingLocation(null, null);
        if (floater instanceof SCSweepParam) 
            GBL.theFrame.remove(floater);
        if (floater instanceof ChartImports.Import) 
            GBL.theFrame.remove(floater);
        floater=null;
    }
    
    /**
     * Keeps the circuit menu's sprite at the point the circuit menu reports; the resize listener
     * added in the constructor calls this.
     */
    public void circuitMenuChanged(){
        java.awt.Point spriteAt=GBL.theCircuitMenu.getSpriteLocation();
        circuitMenuSprite.setLocation(spriteAt);
        
    }
    
    public TheWindow(){
       setName("theWindow");
       floater=null;
       
       GBL.theCircuitMenu.addListener(new ComponentAdapter(){
           public void componentResized(ComponentEvent e){
               circuitMenuChanged();
           }
       });
     
       
       // key and mouse listeners
       new KeyEventHolder(this, new KeyEventHandler(){
           public void keyEventHandler(KeyEventHolder keh){
               processKeyEvent(keh);
           }
       }
       );
       // Mouse events from this window and, below, from the notes pane go to the same handler, so
       // a press on the notes can start a corner resize.
       new MouseEventHolder(this, new MouseEventHandler(){
           public void mouseEventHandler(MouseEventHolder meh){
               processMouseEvent(meh);
           }
       }
       );
       this.addKeyListener(new KeyEventHolder());
       // The sprites are children of this window so they can be hit-tested and dragged; setView
       // shows or hides them.
       circuitMenuSprite=new Sprite(20,20);
       add(circuitMenuSprite);
       add(GBL.controlPanelSprite);
       new MouseEventHolder(GBL.theNotes, 
               new MouseEventHandler(){
           public void mouseEventHandler(MouseEventHolder meh){
               processMouseEvent(meh);
           }
       }
       );
       }
    
    /**
     * Only the background is painted here, in the colour chosen in the preferences menu; the child
     * panels paint themselves on top.
     */
    public void paintComponent(Graphics g) {
        Graphics2D g2=(Graphics2D)g;
        g2.setColor(GBL.thePreferencesMenu.getBackgroundColor());
        g2.fillRect(0,0,getWidth(), getHeight());
        
    }
    
    /**
     * Each case sets the visibility of the same eleven items, so a new panel has to be added to
     * every case; an unknown view number changes nothing. The chart and sweeper views differ only
     * in the chart control, the sweeper menu and the circuit sprite, and the sweeper menu is
     * rebuilt before it is shown.
     */
    public void setView(int view){
        switch(view){
            case VIEWCHART: {
                    GBL.theLibraryDesktop.setVisible(false);
                    GBL.theChartControl.setVisible(true);
                    GBL.theController.setVisible(true);
                    GBL.theElementMenu.setVisible(true);
                    GBL.theCircuitMenu.setVisible(true);
                    GBL.theSweeperMenu.setVisible(false);
                    GBL.theScatterGun.setVisible(true);
                    GBL.controlPanelSprite.setVisible(true);
                    GBL.thePreferencesMenu.setVisible(false);
                    GBL.theReporter.setVisible(false);
                    circuitMenuSprite.setVisible(true);
                    break;
            }
            case VIEWLIBRARY: {
                    GBL.theLibraryDesktop.setVisible(true);
                    GBL.theChartControl.setVisible(false);
                    GBL.theController.setVisible(false);
                    GBL.theElementMenu.setVisible(false);
                    GBL.theCircuitMenu.setVisible(false);
                    GBL.theSweeperMenu.setVisible(false);
                    GBL.theScatterGun.setVisible(false);
                    GBL.controlPanelSprite.setVisible(false);
                    GBL.thePreferencesMenu.setVisible(false);
                    GBL.theReporter.setVisible(false);
                    circuitMenuSprite.setVisible(false);
                    break;
            }
            case VIEWSWEEPER: {
                    GBL.theSweeperMenu.doRebuild();
                    GBL.theLibraryDesktop.setVisible(false);
                    GBL.theChartControl.setVisible(false);
                    GBL.theController.setVisible(true);
                    GBL.theElementMenu.setVisible(true);
                    GBL.theCircuitMenu.setVisible(true);
                    GBL.theSweeperMenu.setVisible(true);
                    GBL.theScatterGun.setVisible(true);
                    GBL.controlPanelSprite.setVisible(true);
                    GBL.thePreferencesMenu.setVisible(false);
                    GBL.theReporter.setVisible(false);
                    circuitMenuSprite.setVisible(false);
                    break;
            }
            case VIEWPREFERENCES: {
                    GBL.theLibraryDesktop.setVisible(false); 
                    GBL.theChartControl.setVisible(false);
                    GBL.theController.setVisible(false);
                    GBL.theElementMenu.setVisible(false);
                    GBL.theCircuitMenu.setVisible(false);
                    GBL.theSweeperMenu.setVisible(false);
                    GBL.theScatterGun.setVisible(false);
                    GBL.controlPanelSprite.setVisible(false);
                    GBL.thePreferencesMenu.setVisible(true);
                    GBL.theReporter.setVisible(false);
                    circuitMenuSprite.setVisible(false);
                    break;
            }
            case VIEWREPORTER: {
                    GBL.theLibraryDesktop.setVisible(false);
                    GBL.theChartControl.setVisible(false);
                    GBL.theController.setVisible(false);
                    GBL.theElementMenu.setVisible(false);
                    GBL.theCircuitMenu.setVisible(true);
                    GBL.theSweeperMenu.setVisible(false);
                    GBL.theScatterGun.setVisible(false);
                    GBL.controlPanelSprite.setVisible(false);
                    GBL.thePreferencesMenu.setVisible(false);
                    GBL.theReporter.setVisible(true);
                    circuitMenuSprite.setVisible(true);
                    break;
            }
            default:{};
        }
    }
    
    /**
     * Moves the dragged item to follow the pointer, which is given in this window's coordinates,
     * with one branch for each kind of item.
     */
    public void locateFloatingComponent(java.awt.Point locationInWindow){
        // The chart control handles its own dragging, so it receives the raw event.
        if (floater == GBL.theChartControl){
            GBL.theChartControl.forwardMouseEvent(lastWME);
            return;   
        }
        if (floater instanceof Sprite){ 
            Sprite sprite=(Sprite)floater;
            // Moving a sprite also moves what it anchors: ScreenImage records the new point and
            // lays out the screen again.
            if (sprite==circuitMenuSprite){
                GBL.theCircuitMenu.setSpriteLocation(locationInWindow);
                ScreenImage.setCircuitSpriteLocation(locationInWindow);
                ScreenImage.layOut();
            } else if (sprite==GBL.controlPanelSprite){
                ScreenImage.setControlPanelSpriteLocation(locationInWindow);
                ScreenImage.layOut();
            }
            return;
        }
        // The notes pane is resized rather than moved, with the drag corner kept inside this
        // window's bounds.
        if (floater == GBL.theNotes){
            GBL.theNotes.resizableDragCorner(locationInWindow, 
                    new Rectangle(GBL.theWindow.getLocation(),
                            GBL.theWindow.getSize()));
            return;
        }
        // Unlike the other branches this one has no return, so the type tests below also run for
        // an import.
        if (floater instanceof ChartImports.Import){
            GBL.updateChart("floater is import");
            ((ChartImports.Import)floater).setLocation(locationInWindow.x, locationInWindow.y); 
        }
        if (floater instanceof SCSweepParam){
           SCSweepParam swpr=(SCSweepParam)floater;
            GBL.theScatterGun.setFloatingLocation(swpr, locationInWindow);
            GBL.updateChart("Window sweepParam floater");
            return;
        }
        // A component is centred on the pointer using half of its Smith component's size. With a
        // size of 40 by 20 and the pointer at (100, 50), it is placed at (80, 40). The circuit
        // menu receives the screen position, while the item itself is placed in window
        // coordinates.
        if (floater instanceof ComponentBase){
            ComponentBase cb=(ComponentBase)floater;
            if (cb.getSmithComponent()!=null){
                cb.setLocation(locationInWindow.x-cb.getSmithComponent().getSize().width/2,
                    locationInWindow.y-cb.getSmithComponent().getSize().height/2);
            }else
                System.out.println("Window component missing smithcomponent"+cb);
            Point locationOnScreen=lastWME.getLocationInThis(null);
            GBL.theCircuitMenu.setFloatingLocation(locationOnScreen);
        } else
            GBL.theCircuitMenu.setFloatingLocation(null);
    }
    
    /**
     * Chooses what a press picks up. A hit on a notes corner wins outright. The later tests run in
     * turn, and each hit calls setCursor again, so a later hit replaces an earlier one as floater.
     * The element menu, the library icon, the circuit menu and the chart control are tried only
     * while nothing has been picked.
     */
    public void processMousePressed(){
        Point locationOnScreen=lastWME.getLocationInThis(null); // null means screen
        // Any item left over from an earlier drag is dropped first, so each press starts with
        // floater null.
        clearCursor();
        requestFocusInWindow();
        if (GBL.theNotes.resizableFindSelectableCorner(locationOnScreen)){
            setCursor(GBL.theNotes);
            return;
        }
        
        if (circuitMenuSprite.findSelected(locationOnScreen)){
            setCursor(circuitMenuSprite);
        }
        if (GBL.controlPanelSprite.findSelected(locationOnScreen)){
            setCursor(GBL.controlPanelSprite);
        }
        // A press anywhere while the library is shown returns to the chart view, whether or not a
        // component was picked; the sweeper menu below does the same.
        if (GBL.theLibraryDesktop.isVisible()){
            ComponentBase cb= 
                GBL.theLibraryDesktop.findSelected(locationOnScreen ,false);
            if(cb!=null) {
            	setCursor(cb);
            }
            setView(VIEWCHART);
        }
        if (GBL.theScatterGun.isVisible()){
            
            SCSimpleParam param=GBL.theScatterGun.findSelected(locationOnScreen, true);
            if (param!=null)
                setCursor(param.sweepParam);
        }
        if (GBL.theImports.isVisible()){
            ChartImports.Import imp=GBL.theImports.findSelected(locationOnScreen);
            if (imp!=null) 
                setCursor(imp);
        }
        if (GBL.theSweeperMenu.isVisible()){
            SCSimpleParam swpr=GBL.theSweeperMenu.findSelected(locationOnScreen);
            if(swpr!=null) {
            	GBL.theScatterGun.formatFloater(swpr);
            	setCursor(swpr.sweepParam);
            GBL.paintThis(swpr);
            }
            setView(VIEWCHART);
        }
        if (floater==null){
            // SmithComponent obtained from element menu
            SmithComponent sc = GBL.theElementMenu.findSelected(locationOnScreen);
            // A component taken from the element menu is a new specialized instance, sized to the
            // circuit menu's working size before it floats.
            if (sc != null) {
            	ComponentBase cc = SmithComponent.specialize(sc);
                Dimension wSize=GBL.theCircuitMenu.getWorkingSize(); //************** this might not be the size I want;
                cc.setSize(wSize);
                setCursor(cc);
            }
        }
        if(floater==null){
        	// Pressing the library icon when nothing has been picked opens the library view.
        	if (GBL.theElementMenu.menuLibraryIcon.into(locationOnScreen)){
        		setView(VIEWLIBRARY);
        	}
        	
        }
        if (floater==null){
            ComponentBase cc=GBL.theCircuitMenu.findSelected( locationOnScreen, true);
            if (cc!=null){
                setCursor(cc);
            }
        }
        
        // The chart control is the fallback, so a press on the chart that hits nothing else drags
        // the chart.
        if (floater==null &&
               GBL.theChartControl!=null && XY.isInside(GBL.theChartControl, locationOnScreen))
            setCursor(GBL.theChartControl);
     
        
       // The item is placed at once, so it appears under the pointer before any drag event
       // arrives.
       locateFloatingComponent(lastWME.getLocationInThis(this));
        if (floater!=null){
            GBL.paintThis(floater);
        }
            
    }
    /**
     * Each hit on the garbage can icon also counts toward the delete tip in remindDelete, so this
     * is called only when a drop is being decided.
     */
    public boolean intoGC(Point locationOnScreen){
        boolean rval = GBL.theElementMenu.garbageCanIcon.into(locationOnScreen);
        if (rval) remindDelete();
        return rval;
    }
    /**
     * Drops the dragged item. floater is copied first because clearCursor sets it to null.
     */
    public void processMouseReleased()
    {
    	Point locationOnScreen = lastWME.getLocationInThis(null); // null means screen
    			JComponent thingToInsert = floater;
    			clearCursor();
    			// An import dropped on the garbage can gets no further call; dropped anywhere
    			// else, the import list is told about it.
    			if (thingToInsert instanceof ChartImports.Import) {
    				if (!intoGC(locationOnScreen)) {
    					GBL.theImports.droppedOutsideGarbageCan((ChartImports.Import) thingToInsert);
    				}
    			}
    			if (thingToInsert instanceof ComponentBase) {
    				ComponentBase cb = (ComponentBase) thingToInsert;
    				// On the library icon, a copy is added to the library, the library is written
    				// out, and the dragged component is deleted. On the garbage can, the component
    				// is deleted and its library prototype removed. Anywhere else, it goes into
    				// the circuit. The garbage can test runs only when the library test fails.
    				if (GBL.theElementMenu.menuLibraryIcon.into(locationOnScreen)) {
    					ScreenImage.layOut();
    					GBL.updateChart("Window release in library");          
    					GBL.theLibraryDesktop.addIt(cb.makeCopy());
    					GBL.theLibraryDesktop.writeLibrary();
    					cb.onDeletion();
    				} else if (intoGC(locationOnScreen)) {
    					cb.onDeletion();
    					ScreenImage.layOut();
    					GBL.updateChart("Window release into GC");
    					GBL.theLibraryDesktop.removeIt(cb.libraryPrototype);
    				} else {
    					GBL.theCircuitMenu.doInsert(cb);
    				}
    			} 
    			else if (thingToInsert instanceof SCSweepParam)
    			{
    				// A sweep parameter dropped on the garbage can reaches the scatter gun as null
    				// in place of the parameter.
    				if (intoGC(locationOnScreen)) {
    					thingToInsert = null;
    				}
    				GBL.theScatterGun.doInsert(locationOnScreen, thingToInsert);
    				GBL.theScatterGun.unStickNeeded();
    				ScreenImage.layOut();
    			} 
    			else if (thingToInsert == GBL.theChartControl) {
    				// A release on the chart control is forwarded so the chart can end its own
    				// drag.
    				GBL.theChartControl.forwardMouseEvent(lastWME);
    			}  
    			// Runs after every release, whatever was dropped.
    			GBL.theSweeperMenu.doRebuild();  
    			GBL.paintThis(this);
    }
    
    /**
     * Times of recent garbage can drops in milliseconds, oldest first, with at most nine kept
     * after each call to remindDelete.
     */
    ArrayList<Long> remindTimes=new ArrayList<Long>();
    boolean neverRemindMe=false;
    
    /**
     * Shows a tip when three drops into the garbage can fall within six seconds. With drops at 0,
     * 2000 and 4500 ms, the oldest of the last three is 4500 ms before the newest, which is under
     * 6000, so the tip appears. Each later drop is checked again against the drop two before it.
     * Only an answer of 1 from the dialog turns the tip off for good.
     */
    public void remindDelete(){
        Date date=new Date();
        long time = date.getTime();
        remindTimes.add(time);
        if (!neverRemindMe && remindTimes.size()>=3){
            Long oldTime=remindTimes.get(remindTimes.size()-3);
            Long diff=(time-oldTime);
            if (diff<6000){
                int answer = FileUtilities.makeChoice(-1, "TIP !" ,
                        "You can hold down\n'control' and left-click the\nmouse to delete things",
                        "Ok", "Never Remind Me");
                neverRemindMe=(answer==1);
                
            }
            
        }
        // Only the last three times are ever read, so older ones are trimmed.
        while (remindTimes.size()>=10)
            remindTimes.remove(0);
    }

    String encapsString="GLOBALWINDOW";
    /**
     * The flag is written only when it is set, so with the flag clear the GLOBALWINDOW entity is
     * empty.
     */
    public String toString(){
        String rval="";
        if (neverRemindMe)
            rval+=XMLLike.encapsulate("neverRemindMeOfDelete",neverRemindMe);
        return XMLLike.encapsulate(encapsString, rval);
    }
    /**
     * Reads entities until the end of GLOBALWINDOW. The presence of the flag entity alone sets
     * neverRemindMe: its value is not read, and if the entity is absent the field keeps its
     * current value. Any other entity is skipped.
     */
    public void fromXMLLike(XMLLike xmlLike){
        while (xmlLike.continueUntilEnd(encapsString)){
            if (xmlLike.takeEntityIf("neverRemindMeOfDelete")) 
                neverRemindMe=true; 
            else
                xmlLike.discardEntity();
        }
        
    }

    /**
     * Only typed keys count. Control-z or meta-z undoes, and control-y or meta-y redoes, both
     * through the shared Undo.
     */
    public void processKeyEvent(KeyEventHolder keh){
        if (!keh.typedP())
            return;
        char ch=keh.getKeyChar();
        if (keh.isCtrl('z')) GBL.theUndo.doUndo();
        if (keh.isCtrl('y')) GBL.theUndo.doRedo();
        if ((ch=='z') && keh.metaP()) GBL.theUndo.doUndo();
        if ((ch=='y') && keh.metaP()) GBL.theUndo.doRedo();
    }
    
    /**
     * Handles a control-click by trying imports, the library, the scatter gun and the circuit menu
     * in that order, each only while visible and only while nothing has been found. The scatter
     * gun branch also inserts null at the pointer and unsticks whenever it runs, whether or not it
     * found anything. Layout and a chart update follow in every case.
     */
    public void processDeletePressed(){
        Object deleted = null;
        if (deleted==null && GBL.theImports.isVisible())
            deleted= GBL.theImports.findSelected(lastWME.getLocationInThis(null));
        if (deleted==null && GBL.theLibraryDesktop.isVisible())
            deleted= GBL.theLibraryDesktop.findSelected(lastWME.getLocationInThis(null), true);
        if (deleted==null && GBL.theScatterGun.isVisible()){
            deleted= GBL.theScatterGun.findSelected(lastWME.getLocationInThis(null), true);
            GBL.theScatterGun.doInsert(lastWME.getLocationInThis(null), null);
            GBL.theScatterGun.unStickNeeded();
        }
        if (deleted==null && GBL.theCircuitMenu.isVisible())
            deleted= GBL.theCircuitMenu.findSelected(lastWME.getLocationInThis(null), true);
        ScreenImage.layOut();
        GBL.updateChart("Window delete");
    }

    /**
     * Wheel events reach the chart control only when the pointer is inside it; other wheel events
     * are ignored.
     */
    public void processWheel(MouseEventHolder meh){
        XY los = meh.getLocationInThis(null); 
        if (los.isInside(GBL.theChartControl))
            GBL.theChartControl.forwardMouseEvent(meh);

    }
    
    /**
     * Stores the event, then dispatches in this order: wheel, control-click with button 1, press,
     * release, drag. The control-click returns before press handling, so it never starts a drag.
     */
    public void processMouseEvent(MouseEventHolder meh){
        lastWME=meh;
        if (meh.wheelP()){
            processWheel(meh);
            return;
        }
        
        if (meh.ctrlP() && meh.pressedP() && meh.btn1P()){
            processDeletePressed();
            return;
        }
        if (meh.pressedP())
            processMousePressed();
        else if (meh.releasedP())
            processMouseReleased();
        else if (meh.draggedP()) {
            // A drag moves the dragged item and repaints the whole window.
            locateFloatingComponent(lastWME.getLocationInThis(this));
            GBL.paintThis(this);
        }
         
    }
   
    
}
