/*
 * Shows a library of circuit components in a grid and serves them to drag operations: a click
 * yields a configured copy, or with removeIt the original itself. Contents load from an XML-like
 * file with a version 1 or 2 root, or from a one-component-per-line format. Removals are written
 * straight back to the file. A menu item toggles between opening a library and closing it.
 * GBL.theJMenuBar must be assigned before construction, since the constructor adds the menu to it.
 */
package jalnobex;

import components.ComponentBase;
import components.SmithComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import parameters.SCDialogs;
import parameters.SCSimpleParam;

import utilities.FileUtilities;
import utilities.XMLLike;

public class LibraryDesktop extends JComponent implements ActionListener {
	Graphics2D g2 = null;
	ArrayList<ComponentBase> components;

	int width, height;
	int elementSize;
	JMenu library;
	JMenuItem libraryMenuItem;
	/**
	 * Runs on every component resize, so the grid follows the panel's size.
	 */
	public void resize() {
		width = getWidth();
		height = getHeight();
		assignSizeAndLocation();
	}
	
	String libraryFileName="<none>";
	public LibraryDesktop() {
		library=new JMenu("library");
		libraryMenuItem=new JMenuItem("Open");
		libraryMenuItem.addActionListener(this);
		setFileName("<none>");//this will set the menu item text
		library.add(libraryMenuItem);
		GBL.theJMenuBar.add(library);
		 
		elementSize=75;
		components = new ArrayList<ComponentBase>();	
		
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				resize();
			}
		});
		resize();
	}
	public void setFileName(String name){
		libraryFileName=name;
		if("<none>".equals(name)){
			libraryMenuItem.setText("open");
			if(GBL.theElementMenu!=null)GBL.theElementMenu.menuLibraryIcon.setVisible(false);
		}else{
			if(libraryMenuItem!=null) {
				libraryMenuItem.setText("Close: "+name);
				if(GBL.theElementMenu!=null)GBL.theElementMenu.menuLibraryIcon.setVisible(true);
			}
		} 
	}
	int margin=5;
	/**
	 * Shrinks the cell width one pixel at a time from height/3 until rows*columns holds every
	 * component, stopping at 0 on a desktop too small for them. The decrement follows the fit
	 * test, so cells are laid out one pixel smaller than the size that fit. With an empty list
	 * nothing is placed.
	 */
	public void assignSizeAndLocation() {//based on width height and list length
		height = getHeight();
		width = getWidth();
		
		int numfit=0;
		int newSize = height/3;
		int rows=0;
		int columns=0;
		while (numfit<components.size()&&newSize>0){
			// Each cell is newSize wide and three times as tall. For 505x305 with three
			// components: at 101, 0 rows fit; at 100, 1×5=5 cells fit, and newSize ends at 99.
			// Cells become 94x292 at x=c·99+5.
			rows=(height-margin)/(newSize*3);
			columns=(width-margin)/(newSize);
			numfit=rows*columns;
			newSize--;
		}
		
		for(int r=0;r<rows;r++) {
			for(int c=0;c<columns;c++) {
				int index=r*columns+c;
				if(index<components.size()) {
					components.get(index).setSize(newSize-margin, newSize*3-margin);
					components.get(index).setLocation(c*newSize+margin, r*newSize*3+margin);
				}

			}
			
		}
	
	}
	/**
	 * Re-runs the layout on each paint, then fills the panel white and draws a 2-pixel black
	 * border.
	 */
	public void paintComponent(Graphics g) {
		width=getSize().width;
		height=getSize().height;
		assignSizeAndLocation();
		g2 = (Graphics2D) g;
		g2.setColor(Color.white);
		g2.fillRect(0, 0, width-1,height-1);
		g2.setColor(Color.black);
		Stroke pen=new BasicStroke(2);
		g2.setStroke(pen);
		g2.drawRect(1, 1, width-2, height-2);

		return;
	}
	/**
	 * Removes each child from the Swing container and from the list. The file name is left
	 * unchanged.
	 */
	public void clear() {
		for(ComponentBase cb:components) {
			remove(cb);
		}
		components.clear();

	}
	
	public void readOldFormat(String name) {//old format
		BufferedReader br = FileStuff.getInputBufferedReader(new File(name));
		
		if( br == null){
			GBL.doDialog("ERROR: Cant Read: "+name);
			setFileName("<none>");
			
			return;
		}
			
		try(br){
			 read(br);
		}catch(IOException e){
			GBL.doDialog("ERROR: Can't Read: "+name);
			setFileName("<none>");
			return;
		}
		setFileName(name);
		GBL.updateChart("Library readOldFormat");
	}
	public void read(BufferedReader br) throws IOException {
		// Clearing first makes the file replace the library instead of adding to it.
		clear();
		String line;
		while((line = br.readLine()) != null){
			fromString(line);
		}  
		resize();
	}
	
	public void addIt(ComponentBase cb) {
		
		String label=cb.getSweeperLabel();
		System.out.println("library adding cb:"+label);
		// Non-removable components are dropped silently. Accepted ones lose their sweeper label.
		if(cb.isRemovable()) {
			
			add(cb);
			cb.setSweeperLabel("");//don't return this to the original
			components.add(cb);//remember if resize before component exists
		}
		return;
		
	}

	/**
	 * The file is rewritten at once, so the removal persists. A library name must be set, or
	 * writeLibrary shows an error dialog.
	 */
	public void removeIt(ComponentBase cb) {
		if(cb!=null) {
			components.remove(cb);
			remove(cb);
			writeLibrary();
		}
		
	}	
	
	public void fromString(String line) {
		if( line  == null) {
			return;}
		// Runs of whitespace become one space, and none is left at either end, so no field is empty.
		line = line.trim().replaceAll("\\s+", " ");
		String[] fields  = line.split("\\s");//Splitting the line into an array with words
		ComponentBase  cb = SmithComponent.create(fields);
		
		if(cb!=null)addIt(cb);
		
	}
	//swaps label?
	public  ComponentBase findSelected(Point locationOnScreen,boolean removeIt) {
		// Iterates a copy because removeIt changes components during the loop.
		for(ComponentBase cb:new ArrayList<ComponentBase>(components)) {
			// Components that are not visible are skipped and logged.
			if(cb.getSmithComponent().isVisible()){
				
			
				if(cb.getSmithComponent().isInside(locationOnScreen)) {
					// Drag-out case: the original leaves the library and the file, the grid is
					// re-laid, and the component itself is returned.
					if(removeIt) {
						removeIt(cb);
						assignSizeAndLocation();
						GBL.paintThis(this);
						return cb;//drag from library to chart
					}
					// Otherwise the library stays unchanged. The returned copy points back to its
					// source, has a 75x225 size and a "?" label, and all sweep parameters are
					// deactivated.
					ComponentBase copy = cb.makeCopy();
					copy.libraryPrototype=cb;
					copy.setSize(elementSize, elementSize*3);//go to 3 to 1 ratio
					copy.setSweeperLabel("?");
					for(SCSimpleParam p:copy.getParamList()) {
						if(p.sweepParam!=null)p.sweepParam.setActive(false);
					}
					return copy;				
				}
			}else {
				System.out.println("LibraryDesktop: item not visible:"+cb);
			}
		}
		
		return null;
	}
		/**
		 * Writes one line per component, using each component's toString.
		 */
		public void write(Writer output) throws IOException {
		for(ComponentBase item:components) {
			String s=(item+"\n");
			output.write(s);
		}
	}
	public boolean into(Point locationOnScreen) {
		// Both edges are inclusive, so a point on the right or bottom border counts. A hidden
		// panel never matches.
		if(this.isVisible()&&this.getLocationOnScreen().x<=locationOnScreen.x&&locationOnScreen.x<=this.getLocationOnScreen().x+this.getSize().width&&
		this.getLocationOnScreen().y<=locationOnScreen.y&&locationOnScreen.y<=this.getLocationOnScreen().y+this.getSize().height) {
			return true;
		}
		return false;
	}
	
	public String libraryContentString() {
	String rval="";
	for(ComponentBase item:components) {
		rval+=item.toString();
	}
	// Each component's text is concatenated and wrapped in a CIRCUIT tag, the block
	// contentsFromXMLLike reads back.
	rval=XMLLike.encapsulate("CIRCUIT",rval);
	return rval;
	}
	
 public void contentsFromXMLLike(XMLLike xmlLike) {
	 // Accepts only element entries up to the closing CIRCUIT. Anything else raises through
	 // xmlLike.exception.
	 while(xmlLike.continueUntilEnd("CIRCUIT")) {
		 if (xmlLike.takeTagIf("element")) {
			 ComponentBase cb = SmithComponent.fromXMLLike(xmlLike);
			 if(cb!=null)addIt(cb);//could put error message here unless already given
			 continue;
		 }
		 xmlLike.exception("expected circuit element");
	 }
 }
	public void actionPerformed(ActionEvent e) {
		String cmd=e.getActionCommand();
		if(cmd==null)return;
		if(cmd.equals("open")) {
			readLibrary(null);//null lets the user choose the library file
		} 
		if(cmd.equals(libraryMenuItem.getText())) {
			readLibrary("<none>");
		}
		
	}
	/*************************
	 * writeLibrary
	 */
	String simSmithLibraryString_v1="SimSmithLibrary_version_1";
	String simSmithLibraryString_v2="SimSmithLibrary_version_2";
	String libraryString=simSmithLibraryString_v2;
	/**
	 * Always writes the version 2 root around the CIRCUIT block, even if a version 1 file was
	 * read.
	 */
	public void writeLibrary(){
		String name=libraryFileName;
		if(name.equals("<none>")) {
			FileStuff.doDialog("INTERNAL ERROR: library file name is uninitialized, contact KX0XMP");
			return;
		}
		Writer output = null;
		File file = new File(name);

		try {

			output = new BufferedWriter(new FileWriter(file));
			output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
			output.write( "<"+libraryString+">\n");
			 
			String val=libraryContentString()+"\n";
			output.write(val);
		 
			output.write("</"+libraryString+">");
			output.close();

		} catch ( IOException e ) {
			GBL.doDialog("Can't write file:"+name);
			e.printStackTrace();
		}


	}

	SCDialogs theDialogs=new SCDialogs();
	public void readLibrary(String name) {
		// Because the library and name are reset first, any failed read leaves an empty library
		// with no file. A null name asks the user through a file chooser.
		clear();//clear the existing library no matter how this goes
		setFileName("<none>");
		if(name==null){
			name=theDialogs.backingFileChooser("", "library");
		}
		
		if(!name.equals("<none>")&&!name.equals("<null>")) {
			File file = new File(name);
			if(!file.exists()) {
				FileStuff.doDialog("ERROR: can't read library file"+name);
				return;
			}
			String str=FileUtilities.readEntireFileToString(file);
			XMLLike xmlLike=new XMLLike(str);
			String libString=null;
			// Content that is not XML is handed to the line-based reader.
			if(!xmlLike.isXML()) {
				readOldFormat(name);
				return;
			}
			if(xmlLike.takeTagIf(simSmithLibraryString_v1)) {
				libString=simSmithLibraryString_v1;
			}else if(xmlLike.takeTagIf(simSmithLibraryString_v2)) {
				libString=simSmithLibraryString_v2;
			}else { 
				GBL.doDialog("ERROR: unsupported library file format");
				return;
			}
			// After the version root, a CIRCUIT block must follow. The matching root end tag is
			// then required.
			if(!xmlLike.takeTagIf("CIRCUIT")){xmlLike.exception("ERROR MISSING <CIRCUIT>");}
			contentsFromXMLLike(xmlLike);
			xmlLike.mustEnd(libString);
		}
		setFileName(name);
		GBL.updateChart("Library readLibrary");
	}
	
	@Override
	public String toString() {
		// Only the file name is saved inside LIBRARY, so a saved circuit reloads its library by
		// name through fromXMLLike.
		String rval="";
		rval= XMLLike.encapsEscaped("file", libraryFileName);
		rval= XMLLike.encapsulate("LIBRARY", rval);
		return rval;
	}
	public void fromXMLLike(XMLLike xmlLike) {
		while(xmlLike.continueUntilEnd("LIBRARY")) {
			// Each file entity triggers a full readLibrary, so the last one read wins.
			if(xmlLike.takeEntityIf("file")) {
				readLibrary(xmlLike.getEscapedTextString());
				continue;
			}
			xmlLike.exception("expected file");
		}
	}
}
