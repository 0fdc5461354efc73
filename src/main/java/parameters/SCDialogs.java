package parameters;

import jalnobex.FileStuff;
import jalnobex.GBL;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

// This class contains some javax.swing dialogs

public class SCDialogs {
	
	public static final int SIMPLETEXT    = 0;
	public static final int IMPEDANCEFILE = 1;
	public static final int SAVEFILE      = 2;
	public static final int BACKINGFILE   = 3;
	public static final int LISTSELECTION = 4;
        public static final int MENUSELECTION = 5;
	
	File aFile = null;
	
	public String simpleTextUpdate(String name, String presentVal) {
		String s;
		// JOptionPane returns null when the box is cancelled, so callers receive null in that
		// case.
		s = (String)JOptionPane.showInputDialog(
				GBL.theFrame,null, name,
				JOptionPane.PLAIN_MESSAGE,null,null,presentVal);
		return(s);
	}

	public String returnNull() {
		aFile = null;
		return("<none>");
	}
	


	
	
	/**
	 * Prints the container tree recursively, indenting four more spaces per level.
	 */
	public void dumpContainers(String prefix, Container cont) {
		Component[] components;

		System.out.println(prefix+"container:"+cont);
		components = cont.getComponents();
		for (Component comp:components) {
			if (comp instanceof Container) {
				dumpContainers("    "+prefix,(Container) comp);
			}
		}
		return;
	}
	
	public String readFileChooser(String oldName, String fieldName) {
		String newName;
		
		aFile = null;
		JFileChooser fc = GBL.thePreferencesMenu.makeFileChooser(oldName);
		int rval = fc.showOpenDialog(GBL.theFrame);

		if (rval == JFileChooser.APPROVE_OPTION) {
			aFile = fc.getSelectedFile();
		}
		if (rval ==JFileChooser.CANCEL_OPTION) {
			if (!oldName.equals("<none>") &&
					GBL.confirmDialog("Clear "+fieldName+" Field?"))
				return "<none>";
			else
				return oldName;
		}
			    
		// Any other outcome, such as an error or a file that is unreadable or a directory, shows a
		// dialog and keeps the old name.
		if (aFile != null && aFile.canRead() && !aFile.isDirectory()) {
			newName = aFile.getAbsolutePath(); 
		} else {
			GBL.doDialog("Can't open or can't read file");
			newName = oldName;
		}
		return(newName);
	}

	public String backingFileChooser(String oldName, String fieldName) {
		String newName;
		
		aFile = null;
		JFileChooser fc = GBL.thePreferencesMenu.makeFileChooser(oldName);
		int rval = fc.showDialog(GBL.theFrame,"Open");
		if (rval == JFileChooser.APPROVE_OPTION) {
			aFile = fc.getSelectedFile();
		}
		if (rval ==JFileChooser.CANCEL_OPTION) {
			if (GBL.confirmDialog("Clear "+fieldName+" Field?\n")) 
				return("<none>");
			else
				return(oldName);
		}
		if (aFile == null) {
	                GBL.doDialog("UNEXPECTED aFILE == null (sorry)");
			return oldName;
		}
                // A file that does not exist is created empty, so that the read/write check below
                // can succeed for a new backing file.
                if (!aFile.exists()) {
                    try {
                        aFile.createNewFile();
                    } catch (IOException e) {
                        GBL.doDialog("Can't create file");
                        return oldName;
                    }
                }
		if (aFile.canRead() && aFile.canWrite() && !aFile.isDirectory()) {
			newName = aFile.getAbsolutePath(); 
		} else {
			GBL.doDialog("Can't open read/write file");
			newName = oldName;
		}
		return(newName);
	}
		
	public String saveFileChooser(String oldName, String extension) {
		String name;
		aFile = null;
		
		JFileChooser fc = GBL.thePreferencesMenu.makeFileChooser(oldName);		
		int rval = fc.showSaveDialog(GBL.theFrame);
		if (rval == JFileChooser.APPROVE_OPTION) {
			aFile = fc.getSelectedFile();
		}
		if (rval ==JFileChooser.CANCEL_OPTION) {
			// Cancelling returns null here, whereas the other choosers return the old name.
			return(null);
		}
		if (aFile == null) {
			return(returnNull());
		}
		String ext;
		name = aFile.getAbsolutePath(); 
		ext = FileStuff.getExtension(name);
		// The name is kept as chosen when it equals the old name, when no extension is requested,
		// or when the extension matches case-insensitively. A name without an extension gets one
		// appended: "out" with "s2p" becomes "out.s2p". A different extension is kept after a
		// warning.
		if (oldName.equals(name)) return(name);
		if (extension == null) return(name);
		if (ext.equalsIgnoreCase(extension)) return(name);
		if (ext.equalsIgnoreCase("")) {
			name+="."+extension;
			aFile = new File(name);
			fc.setSelectedFile(aFile);
			return(aFile.getAbsolutePath());
		}
		GBL.doDialog("WARNING: file extension '"+extension+"' is recommended");
		return(name);
	}
	
        // Cycle to the next possible value from the given list!  
	public String listSelection(String value,
		ArrayList<String> options) {
		// Matching ignores case and wraps around: with options lin, log, the value "log" matches
		// index 1, moves to 2 % 2 = 0 and returns "lin". An unknown value gives the first option,
		// and an empty list returns the value unchanged.
		String rval = value;
		if (options.size() == 0) return(rval);
		
		for (int i = 0; i < options.size(); i++) {
			if (rval.equalsIgnoreCase(options.get(i))) {
				i++;
				i = i%options.size();
				return(options.get(i));
			}
		}
		return(options.get(0));
	}
	
		
	
	
}
