/*
 * Paints a Swing container into an ARGB image, optionally with a date line under it, and saves
 * images as PNG files the operator picks. writeFile drives the save: fileChooser supplies a name,
 * an existing file needs confirmDialog, and the written name goes back to the preferences to be
 * suggested next. The static yesAlways flag keeps an "always overwrite" answer for the rest of the
 * process.
 */
package utilities;

import jalnobex.FileStuff;
import jalnobex.GBL;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class PngSupport {

  /**
   * When the preferences ask for a date, the image is 15 pixels taller than the container and the
   * date is drawn in that strip. For example, a 400x300 container gives a 400x315 image.
   */
  public static BufferedImage captureImage(Container content) {
	  BufferedImage bi = null;
		int dateHeight = 0;
		if (GBL.thePreferencesMenu.showDate())
			dateHeight = 15;
		int width = content.getWidth();
		int height = content.getHeight();
		bi = new BufferedImage(width,
				height + dateHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D ig2 = bi.createGraphics();
		if (dateHeight != 0) {
			Date dateTime = new Date();
			String dateString = DateFormat.getDateTimeInstance().format(dateTime);
			ig2.setColor(Color.black);
			ig2.drawString(dateString, 0, height + dateHeight);
		}
		content.paintComponents(ig2);
		return bi;
	}

  /**
   * show a file chooser and allow the operator to pick a file
   * @param oldName a name that is put into the file chooser
   * @param extension if not null, the required extension; it is appended when the chosen name has none
   * @return the operator's file suggestion, or null
   */
	public static String fileChooser(String oldName, String extension) {
		// Create a file chooser
		  File file = null;
	      JFileChooser fc = GBL.thePreferencesMenu.makeFileChooser(oldName);
	      int rval = fc.showSaveDialog(GBL.theFrame);
	        // Approve takes the chosen file and cancel returns null. Any other result leaves file
	        // null, so the next check also returns null.
	        if(rval == JFileChooser.APPROVE_OPTION) {
	        file = fc.getSelectedFile();
	        }
	        if(rval == JFileChooser.CANCEL_OPTION) {
	          return null;
	        }
	       if (file == null) return null;
           String name = file.getAbsolutePath();
           String ext = FileStuff.getExtension(name);
           // A null extension accepts the name as it is. With "png", the name "plot" becomes
           // "plot.png", "plot.PNG" is kept, and "plot.jpg" gives null.
           if (extension == null) return name;
           if (ext.equalsIgnoreCase(extension))  return name;
           // no extension: append the requested one; a different extension is rejected
           if (ext.equalsIgnoreCase("")) {
        	   file = new File(name + "." + extension); 
        	   fc.setSelectedFile(file);
        	   return file.getAbsolutePath(); 
           } else {
        	   return null;
           }
	      }

  static Object[] options = { "Yes, Always Overwrite Files", "Yes", "No" };
  static boolean yesAlways = false;

/**
 * Offers Yes-always, Yes and No, with No as the default. Closing the dialog gives a negative
 * index, which counts as No. The first button sets yesAlways, so later calls return true without
 * asking.
 */
public static boolean confirmDialog(String title, String message) {
        if (yesAlways)
            return true;
        int rslt = JOptionPane.showOptionDialog(GBL.theFrame, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
        		null, options, options[2]);
        if (rslt < 0) { return false; }
        if ("Yes".equals(options[rslt])) { return true; }
        if ("No".equals(options[rslt])) { return false; }
        yesAlways = true;
        return true;
    }

  /**
   * implement PNG image write menu item
   */
  public static void writeFile(BufferedImage bi) {
	  if (bi == null) { FileStuff.doDialog("NO IMAGE TO WRITE"); return;}
	    String oldName = GBL.thePreferencesMenu.getLastImageFileName();
	    String name = null;
	    // Repeats until a name is usable. A new file ends the loop, and an existing writable file
	    // ends it only when overwrite is confirmed. A read-only file shows an error and asks
	    // again, and cancelling leaves without writing.
	    do {
	    	name  = fileChooser(oldName,"png");
	    	if (name == null) return;
	    	File file = new File(name);
	    	if (file.exists()) {
	    		if (file.canWrite()) {
	    			boolean yes = confirmDialog("File Exists:",name + " already exists... Overwrite?");
	    			if (yes) break;
	    			else name = null; // do it again
	    		} else {
	    			doDialog("NOT WRITABLE:" + name);
	    			name = null;
	    		}
	    	} else break;
		} while (name == null);
		System.out.println("tring to write:" + name);
		try {
			ImageIO.write(bi, "PNG", new File(name));
			// The stored suggestion is either the written name or FileUtilities.incrementFileName
			// of it. After a write failure the stored name stays as it was.
			if (GBL.thePreferencesMenu.getIncrementImageNames())
				name = FileUtilities.incrementFileName(name);
			GBL.thePreferencesMenu.setLastImageFileName(name);
		} catch (IOException e) {
			doDialog("Failure to write:" + name);
			return;
		}
	}

	/**
	 * Error dialogs are skipped entirely while GBL.noWarnings is set.
	 */
	private static void doDialog(String message) {
		if (GBL.noWarnings) return;
		JOptionPane.showMessageDialog(GBL.theFrame, message, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
