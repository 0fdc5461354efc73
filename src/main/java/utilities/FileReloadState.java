package utilities;

import jalnobex.GBL;

import java.io.File;

import javax.swing.JOptionPane;

/**
 * Tracks one file's last seen modification time and length so poll() can report changes. The
 * constant strings also serve as the dialog's button labels, so renaming one changes what the user
 * sees.
 */
public class FileReloadState {
    public static final String WATCHERALWAYS = "Always Reload";
    public static final String WATCHERRELOAD = "Reload";
    public static final String WATCHERIGNORE = "Ignore";
    public static final String WATCHERGONE = "Gone";
    public static final String WATCHERNOP = "Nop";
    String path;
    long lastModified;
    long lastLength;
    Boolean running = false;
    // running is replaced on each change, so the polls lock this object instead
    final Object runningLock = new Object();
    Boolean autoReload = false;
    Boolean knownGone = false;
    Boolean ignore = false;
    public FileReloadState(String fileName) {
        if (fileName == null) return;
        if (fileName == "") return;
        path = fileName;
        File file = new File(path);
        // Zero means a file that is missing now is treated as changed once it exists and its real
        // time or length differs.
        lastModified = 0;
        lastLength = 0;
        if (!file.exists()) return;
        lastModified = file.lastModified();
        lastLength = file.length();

        return;
    }
    // "Nop" - no change, or changes are being ignored
    // "Reload" - reload the file
    // "Gone"    - the file has gone missing
    public String poll() {
        // Once the user picks Ignore, every later poll returns Nop and no more dialogs are shown.
        if (ignore) return WATCHERNOP;
        synchronized (runningLock) {
            // A poll that arrives while another is still running, for example while its dialog is
            // open, returns Nop instead of stacking a second dialog.
            if (running) {return WATCHERNOP;} else running = true;
        }
        String tmp = doPoll();
        synchronized (runningLock) {
          running = false;
        }
        return tmp;
    }

    private String doPoll() {
      File file = new File(path);
      if (!file.exists()) {
          // Warns only once for each disappearance. Later polls stay quiet until the file returns.
          if (knownGone) return WATCHERNOP;
          knownGone = true;
          this.doDialog("WARNING:"+path + " has disappeared");
          return WATCHERGONE;
      }
      // File's back!
      if (knownGone) {
          knownGone = false;
          // Reports a reload as soon as the file reappears, without comparing time or length, and
          // keeps its time and length so the next poll doesn't report it again.
          lastModified = file.lastModified();
          lastLength = file.length();
          return WATCHERRELOAD;
      }

      long modified = file.lastModified();
      long length = file.length();

      // Both time and length must match for no change.
      if (modified == lastModified && length == lastLength) return WATCHERNOP;
      lastModified = modified;
      lastLength = length;
      if (autoReload) return WATCHERRELOAD;

      String options[] = {WATCHERIGNORE,WATCHERRELOAD,WATCHERALWAYS};
      int choice = -1;
      // makeChoice returns -1 when the dialog is closed without a button, so the user must pick
      // one of the three options.
      while (choice < 0) {
          choice = FileUtilities.makeChoice(JOptionPane.ERROR_MESSAGE, "File Changed",
                  file.getPath(), options);
      }

      String action = options[choice];
      ignore = action.equals(WATCHERIGNORE);
      if (ignore) {
          return WATCHERNOP;
      }
      autoReload = (action.equals(WATCHERALWAYS));
      return WATCHERRELOAD;
    }
    private void doDialog(String message) {
        JOptionPane.showMessageDialog(GBL.theFrame,message,"Error",JOptionPane.ERROR_MESSAGE);
    }
}
