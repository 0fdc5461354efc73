/*
 * Shows a text-valued parameter as a clickable button. Depending on the subtype given at
 * construction, the user changes it through a text dialog, a full-window list of options, or file
 * and list choosers. Each route ends the same way: the new text goes through setFieldText, which
 * may shorten what the button displays while keeping the full value, and then the superclass's
 * checkAndAction runs. Options added with addOption feed both the list dialog and the text dialog.
 * checkAndAction(true) reapplies the present text without opening any dialog.
 */
package parameters;

import jalnobex.GBL;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import utilities.TextDialog;

// forward to SmithButton
public class SCTextParam extends SCSimpleParam
{
    /**
     * Takes the place of the superclass's own field in the layout. It holds the full value, while
     * its displayed text may be shortened.
     */
    public SmithButton field=null;
        
       boolean labelIsJustFirstLine=false;// when setFieldText is called only show first line.


    ArrayList<String> options=new ArrayList<String>();
        
        private int subType=0;
        SCDialogs theDialogs=new SCDialogs();
        TextDialog textDialog;
        /**
         * SIMPLETEXT and MENUSELECTION buttons open their own dialogs when clicked. Any other
         * subtype sends its clicks to this object's inherited actionPerformed.
         */
        public SCTextParam(String value, String lbl, SCParamCallBack cb, int st)
        {
            super(value, lbl, cb);
            subType=st;
            field = new SmithButton(value);
            super.removeField();
            add(field);

            if (subType==SCDialogs.SIMPLETEXT)
            {
                textDialog=new TextDialog("TextDialogFor:"+lbl);
                field.addActionListener(new ActionListener()
                    {public void actionPerformed(ActionEvent event)
                        {
                            initiateSimpleTextDialog();
                        }});

            }
            else if (subType==SCDialogs.MENUSELECTION)
            {
                field.addActionListener(new ActionListener()
                    {public void actionPerformed(ActionEvent event)
                        {
                            initiatePopupSelection();
                        }});
                 
            }
            else field.addActionListener(this);
        }
        
        JDialog listDialog;
        JList listList;
        /**
         * Builds a fresh list and dialog on each call from the present options, so options added
         * later appear the next time. The dialog sits 20 pixels in from the top-left corner of the
         * frame's content and is 40 pixels smaller each way: an 800x600 content pane gives a
         * 760x560 dialog.
         */
        public void initiatePopupSelection()
        {
            Object[] data=new Object[options.size()];
            for (int i=0; i<options.size();++i)
            {
                data[i]=options.get(i);
            }
            listList=new JList<Object>(data);
            listList.setFont(new Font("Dialog",Font.PLAIN,15));
            listList.setCellRenderer (new MyCellRenderer());
            listList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // With vertical wrap and a visible row count of -1, entries fill columns top to bottom
            // and wrap into new columns as the list's height allows.
            listList.setLayoutOrientation(JList.VERTICAL_WRAP);
            listList.setVisibleRowCount(-1);
            listList.addListSelectionListener(new ListSelectionListener(){
		   public void valueChanged(ListSelectionEvent e) {
		       // The dialog hides on every selection event, but only the final, non-adjusting
		       // event applies the choice and disposes of it.
		       listDialog.setVisible(false);     
		if (!e.getValueIsAdjusting()) {

		    int rval = listList.getSelectedIndex();
		    listDialog.dispose();
		    concludeListSelection(rval);
		}
		}
		});


	    JScrollPane listScroller = new JScrollPane(listList);
            listDialog=new JDialog(GBL.theFrame);
            listDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            listDialog.setLayout(new BorderLayout());
	    listDialog.setTitle("Data and Equations with Permission from Sam Example (X0XX)");
	    
            Point at =GBL.theFrame.getContentPane().getLocationOnScreen();
            listDialog.setLocation(at.x+20,at.y+20);
            listDialog.add(listScroller,BorderLayout.CENTER);
            Dimension size=GBL.theFrame.getContentPane().getSize();
            listDialog.setSize(size.width-40,size.height-40);
            listDialog.setVisible(true);
	    
        }
        
        /**
         * Highlights the entry equal to the button's present value rather than the list's
         * selection, so the dialog opens showing the current choice.
         */
        class MyCellRenderer extends JLabel implements ListCellRenderer
        {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {   
		String s=value.toString();
		 String presentValue=field.getValue();
                setText(s);
                if (s.equals(presentValue))
                    {
                                setBackground(list.getSelectionBackground());
                                setForeground(list.getSelectionForeground());
                    }
                    else
                    {
                        setBackground(list.getBackground());
                        setForeground(list.getForeground());
                    }
                    setEnabled(list.isEnabled());
                    setFont(list.getFont());
                    setOpaque(true);
                    return this;
            }
        }
        
        /**
         * Calls the superclass's checkAndAction directly, bypassing this class's override that
         * picks a dialog by subtype.
         */
        public void concludeListSelection(int rval)
        {
            field.setValue(options.get(rval));
            super.checkAndAction();
        }
        
        TextDialog.Verifier verifier=null;
        
        public void setVerifier(TextDialog.Verifier foo)
        {
            verifier=foo;
        }
        
        /**
         * Opens the text dialog on the present text, with the verifier and options.
         * concludeSimpleTextDialog runs when the dialog fires the listener given here.
         */
        public void initiateSimpleTextDialog() // subtype 0
        {
            String  present=getFieldText();
            textDialog.popUp(GBL.theFrame,present,verifier,options,new ActionListener() {public void actionPerformed(ActionEvent e) 
            {concludeSimpleTextDialog();}});
        }
        
        public void concludeSimpleTextDialog()
        {            
                // A 'done' command takes the typed text, and 'cancel' keeps the present text. Any
                // other command string is itself used as the new value.
                String value=textDialog.getTerminatingCommand();
                if (value.equals("done"))
                {
                    value=textDialog.getText();
                }
                if (value.equals("cancel"))
                {
                    value=getFieldText();
                }
            setFieldText(value);
            super.checkAndAction();
        }
        
        
        
         /**
          * Duplicates are kept and order is preserved, so an item added twice appears twice in the
          * list dialog.
          */
         public void addOption(String ... items)
       {
            for (String item: items)
            {
                options.add(item);
            }
        }

    
    public String getFieldText()
    {
	return field.getValue();
    }
        
    
    public void setNumChars(int foo)
    {
        super.setNumChars(foo);
        // The button does not exist until the constructor assigns it, so calls made before then
        // change only the superclass.
        if (field!=null)
        field.setNumChars(foo);
    }
    
    // attempt to parse out single line compressed comment
    public String firstLine(String txt)
    {
	String [] parts=txt.split("\n");
	// split drops trailing empty strings, so only text made solely of newlines, such as "\n",
	// gives an empty array, while "" gives one empty part. Example: "//gain\nrest" returns "gain".
	if (parts.length==0) return "//empty";
	if (parts[0].startsWith("//")) return(parts[0].substring(2));
	
	return(parts[0]);
    }
        
        public void setFieldText(String txt)
        {
            field.setValue(txt);
        
           // Only the display is shortened, and getFieldText still returns the full text. For
           // IMPEDANCEFILE the file-name display is applied last and wins: "/data/load.s1p" shows
           // "load.s1p".
           if (labelIsJustFirstLine) field.setDisplayValue(firstLine(txt));
            if (SCDialogs.IMPEDANCEFILE==subType)field.setDisplayValue((new File(txt)).getName());
            
        }
        
    Font requestedFont=null;   

    public void setFont(Font f)
    {
       // Keeps the requested font and passes it both to this component and to the button.
       requestedFont=f;
       super.setFont(f);
        field.setFont(f);
    }
    
     public void layOut()
    {
        super.layOut();
        // Runs after the superclass layout, so the button takes the field position and size the
        // superclass has just worked out.
        field.setLocation(super.getFieldLocation());
        field.setSize(super.getFieldSize());
    }

        
    /**
     * Always returns true. With autoConfirm the present text is reapplied without asking.
     * Otherwise a dialog chosen by subtype supplies the new text. A null result, and every subtype
     * without a branch here, leaves the value unchanged and skips the action.
     */
    public boolean checkAndAction(boolean autoConfirm)
    {
        String newValue=getFieldText();
	
        if (!autoConfirm) {
            
            if (subType==SCDialogs.SIMPLETEXT)
                {
                    newValue=theDialogs.simpleTextUpdate(getLabelText(),getFieldText());
                    
                }
            else if (subType==SCDialogs.IMPEDANCEFILE)
                {      
		    String name=getFieldText();
		    if (name.equalsIgnoreCase("<none>"))
			name=GBL.thePreferencesMenu.getLastImpedanceFileName();
                    newValue=theDialogs.readFileChooser(name,getLabelText());      
                }
                              
            else if (subType==SCDialogs.BACKINGFILE)
            {
                newValue=theDialogs.backingFileChooser(getFieldText(),getLabelText());  
            }
            else if (subType==SCDialogs.LISTSELECTION)
            {
                newValue=theDialogs.listSelection(getFieldText(),options);
                
            }
            else
            {
                newValue=null;
            }
        }
	    
        
        if (null==newValue) return true;
        
        setFieldText(newValue);
	super.checkAndAction();
	return true;
    }
    
    
    public boolean checkAndAction()
    {
        return checkAndAction(false);
    }
    
   /**
    * field is null until the constructor assigns it, so calls arriving before then are skipped.
    */
   public void setF(boolean fill){
       if (field != null)
	   field.setF(fill);}
    
    public boolean doTune(String text)
    {
	// Only impedance-file parameters tune: they pass the text to the generator's tuneMHz and
	// return its answer.
	if (subType==SCDialogs.IMPEDANCEFILE)
	    {
		return GBL.theGenerator.tuneMHz(text);
	    }
	System.out.println("SCTextparam tune stub called");
	return true;
    }

    
    public void buttonLabelFirstLineOnly(boolean only)
    {
	// Reapplies the present text so the button's display switches at once. An unchanged flag does
	// nothing.
	if (labelIsJustFirstLine!=only)
	    {
		labelIsJustFirstLine=only;
		setFieldText(getFieldText());
	    }
    }
}
