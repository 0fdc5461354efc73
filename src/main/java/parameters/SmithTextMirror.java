/*
 * A right-aligned label that mirrors the text of a JTextComponent. When auto is set, it registers
 * as a document listener, so every insert, remove or change copies the component's full text into
 * the label. paintResizable gives the mirrored component a font chosen by pickNewFont and paints
 * the label only when getB() is true.
 */
package parameters;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class SmithTextMirror extends SmithLabel implements DocumentListener
{
 JTextComponent mirrorOf;
 Font fontForMirror;
 public void paintResizable(Graphics g)
{
	
 Graphics2D g2 = (Graphics2D) g;	
 if(mirrorOf==null)return;
 Font newFont = pickNewFont(mirrorOf.getFont(), g2); 
 // This is a reference comparison, so setFont runs only when pickNewFont returns a different Font
 // object.
 if(newFont != mirrorOf.getFont()){
	 mirrorOf.setFont(newFont);
 }
 if(getB()) super.paintResizable(g2);
}
public SmithTextMirror(String tag,String val, JTextComponent what, boolean auto)

	{
		super(tag,SwingConstants.RIGHT); 	
		setValue(val);
	 	mirrorOf = what;
	 	if(auto) what.getDocument().addDocumentListener(this);
	}
	
	public void setValue(String val){super.setValue(val);}
	
	public void changedUpdate(DocumentEvent ev){setValue(mirrorOf.getText());}
	
	public void insertUpdate(DocumentEvent ev){setValue(mirrorOf.getText());}
	public void removeUpdate(DocumentEvent ev){setValue(mirrorOf.getText());}
		
}
