/*
 * Turns a label into a push button. A press starts optional auto-repeat, and each release stops it
 * and sends one action event to every registered listener, with the full value as the event's
 * command. setValue stores the full value and derives a shorter display text, cutting long file
 * paths to their last component or showing only a parenthesised part. A separate option list can
 * be stepped through in a cycle with getNextOption.
 */
package parameters;

import jalnobex.GBL;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.Timer;

import utilities.MouseEventHandler;
import utilities.MouseEventHolder;

public class SmithButton extends  SmithLabel  implements MouseEventHandler
{
    private boolean doRepeat=false;
    int numChars=100;
    public void setNumChars(int count){numChars=count;layOut();}
    

    public boolean doTrimToParened=false;
    public void trimToParened()
    {
	if (!doTrimToParened) return;
	// Shows the text from the first "(" through the next ")" inclusive: "Load (50 ohm) A" shows
	// "(50 ohm)". A missing "(" starts at 0, and a missing ")" runs to the end.
	String text=workingValue;
	int lParen=text.indexOf("(");
	int rParen=text.indexOf(")",Math.max(lParen,0));
	if (lParen<0) lParen=0;
	if (rParen<0) rParen=text.length();
	else rParen++;
	String shortForm=text.substring(lParen,rParen);
	displayValue=shortForm;
	layOut();

    }
    public void trimFileName()
    {
	String text=workingValue;
	if (text.length()>numChars)
	{
	    	
	    // Only text longer than numChars is cut to what follows the last separator, and a
	    // separator at the very end leaves the text whole. Example: with numChars 10,
	    // "/a/b/longname.txt" shows "longname.txt".
	    int i=text.lastIndexOf(System.getProperty("file.separator"));
	    if (i>=0 && i<(text.length()-1))
		{
		    text=text.substring(i+1);
		}
	}
	displayValue=text;
	layOut();
    }


    public void setValue(String value)
    {
     	workingValue=value;
	// Both trims start from workingValue, so when paren trimming is on, its result replaces the
	// file-name trim.
	trimFileName();
	trimToParened();
	layOut();
        GBL.paintThis(this);
    }
    
public SmithButton(String name)
    {
        super(name, JLabel.CENTER);
	trimFileName();
	trimToParened();
        setB(true);
        setF(true);
        new MouseEventHolder(this,this);
        
         int delay = 1000; //milliseconds
          ActionListener taskPerformer = new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                  deliverActionEvents();
              }
          };
        // The 1000 ms given here is replaced at once: the first repeat fires 500 ms after a press,
        // then every 100 ms until release.
        repeater=new Timer(delay,taskPerformer);
         repeater.setDelay(100);
         repeater.setInitialDelay(500);
       
    }
     ArrayList<ActionListener> actionListeners=new ArrayList<ActionListener>();
        public void addActionListener(ActionListener al)
        {
            // Removing first keeps each listener registered once, and moves a re-added listener to
            // the end of the delivery order.
            actionListeners.remove(al);
            actionListeners.add(al);
        }
        
        public void deliverActionEvents()
        {
            ActionEvent ae=new ActionEvent (this,1,workingValue);
            for (ActionListener al :actionListeners)
            {
                al.actionPerformed(ae);
            }
        }
        
         public void setRepeatable(boolean val){doRepeat=val;}
    
    ArrayList <String> options=new ArrayList<String>();
    String optionValue;
    public void addOption(String ... opts)
    {
        if (optionValue==null) optionValue=getValue();
        for (String opt: opts)
        {
            
            // The first option ever added becomes the current one, replacing the value taken from
            // getValue above.
            if (options.size()==0) optionValue=opt;
            options.add(opt);
        }
    }
    
    public String getNextOption()
    {
        if (options.size()==0)
        {
            return "";
        }
        // Advances to the next option and wraps at the end: with A, B, C and current C, the result
        // is A. An unknown current value gives index -1, so the first option is chosen after the
        // message is printed.
        int i=options.indexOf(optionValue);
        if (i==-1) System.out.println("OptionValueInvalid:"+optionValue);
        i=(i+1)%options.size();
        optionValue=options.get(i);
        return optionValue;
    }
    public void setOptionValue(String option){optionValue=option;}
    public String getOptionValue(){return optionValue;}


          Timer repeater;
          public void mouseEventHandler(MouseEventHolder meh)
    {      
        if(meh.pressedP())
        {
            if (doRepeat) repeater.start();
       
        }
        if (meh.releasedP())
        {
            repeater.stop();
            deliverActionEvents();
        }
     }
}
