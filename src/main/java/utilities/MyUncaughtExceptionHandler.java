package utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.JOptionPane;

/**
 * This class helps to write Exception and Errors that are not caught to a log file so you can see what is going on.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	PrintStream logFileStream;
	String lastSimSmithCircuitName;
	String logFileName;

	/**
	 * start a new UncaughtExceptionHandler
	 * 
	 * @param lastCircuitName
	 *            the name of the last opened circuit
	 * @param logName a name for the log file
	 */
	public MyUncaughtExceptionHandler(String lastCircuitName, String logName) {
		lastSimSmithCircuitName = lastCircuitName;
		// The log goes in the user's home directory. FileOutputStream truncates an existing file,
		// so each run starts with an empty log.
		logFileName = System.getProperty("user.home") + System.getProperty("file.separator") + logName;
		File file = new File(logFileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			logFileStream = new PrintStream(fos);
		} catch (FileNotFoundException e) {
			// If the file can't be opened, logFileStream stays null and println writes to stderr
			// only.
			System.out.println("can't create log file:" + file.getAbsolutePath());
		}
	}

	/**
	 * Implements the method for the UncaughtExceptionHandler interface
	 */
	public void uncaughtException(Thread aThread, Throwable aThrowable) {
		// The trace is written and flushed before the dialog, so it is already in the log while
		// the dialog waits for the operator.
		println("caught Exception:\n" + getStackTrace(aThrowable));
		JOptionPane.showMessageDialog(null,
				"\n Please save '" + logFileName + "' and " + "\n '" + lastSimSmithCircuitName + "'"
						+ "\n and any load files and send" + "\n them to me at maintainer@mail.example",
				"Internal Error", JOptionPane.ERROR_MESSAGE);
		// Status 1 ends the whole process once the dialog is dismissed.
		System.exit(1);
	}

	/**
	 * code to print a stackTrace to a String not a stdError
	 * 
	 * @param aThrowable
	 * @return a String containing the Exceptions StackTrace
	 */
	private String getStackTrace(Throwable aThrowable) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	/**
	 * print a message to the stdErr and the log file
	 * 
	 * @param what
	 */
	public void println(String what) {
		System.err.println(what);
		if (logFileStream != null) {
			logFileStream.println(what);
			// Flushed after every line so nothing is lost when System.exit ends the process.
			logFileStream.flush();
		}
	}
}
