/*
 * Supports translated BASIC code at run time: line-buffered PRINT output per stream number,
 * comma-separated INPUT parsing, BASIC-style helper functions, and a queue of input lines that one
 * thread fills while the program thread consumes it. run() starts the program at counter 0 on its
 * own thread. Other threads call issueSlaveCommand to queue lines, and promptInput blocks on this
 * object's monitor until a line arrives, then stores it in inputLine for the getInput methods to
 * split. Text from print builds up in fileWriteLines until a bare print or flush writes it out.
 * _farField records gain points into two sorted maps, and getFarFieldArray turns them into
 * polylines.
 */
package milavik;

import graphics.GraphicElement;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import utilities.XYZ;

public class Gasket implements Runnable {

	/**
	 * When this is null, as after the no-argument constructor, promptInput reads standard input
	 * instead of waiting on the command queue.
	 */
	Result result = null;
	BufferedReader	systemIn = new BufferedReader(new InputStreamReader(System.in));
	/**
	 * Typed Object because fileWriters slots hold either a PrintStream or a Logger.
	 */
	Object			systemOut = System.out;

	public Gasket( Result r ) {
		result = r;
		fileReaders[0] = systemIn;
		fileWriters[0] = systemOut;
	}
	/**
	 * Kept apart from theLogger, so console capture and LOGGER.OUT output go to different ring
	 * buffers.
	 */
	Logger	consoleLogger = new Logger( 256 ); 
	public void setConsoleLogger( boolean on ) {
		if ( on ) {
			fileWriters[0] = consoleLogger;
		} else {
			fileWriters[0] = systemOut;
		}
	}
	/**
	 * Body of the thread that runs the program, starting at counter 0 and returning when _execute
	 * returns.
	 */
	public void run() {
		result._execute( this, 0 );
		System.out.println( "SLAVE FINISHED");
	}

//================================================================================================
//
// support for the call item: in B2J
//

    
    int dataItemPointer = 0;
	/**
	 * The second argument only selects the overload. Each call consumes one datum; a number of any
	 * boxed type is converted, as DATA 1 is an Integer, and a String read as a number throws
	 * ClassCastException.
	 */
	double readDatum( Object[] di, double arg ) {
		return ((Number)di[dataItemPointer++]).doubleValue();
	}
	float readDatum( Object[] di, float arg ) {
		return ((Number)di[dataItemPointer++]).floatValue();
	}
	int readDatum( Object[] di, int arg ) {
		return ((Number)di[dataItemPointer++]).intValue();
	}
	String readDatum( Object[] di, String arg ) {
		// Reading past the last datum throws ArrayIndexOutOfBoundsException, because
		// dataItemPointer is never reset or checked.
		return (String)di[dataItemPointer++];
	}
//=================================================================================
// IF support

	static boolean myIf( int val ) {
		if ( val != 0 ) {
			return true;
		}
		return false;
	}
	/**
	 * NaN is not equal to 0.0, so a NaN condition counts as true.
	 */
	static boolean myIf( double val ) {
		if ( val != 0.0 ) {
			return true;
		}
		return false;
	}

//================================================================================================
//  misc unknown items
//
	
    static int cmpLT( double a, double b ) {return a < b ? -1 : 0;}
    /**
     * Like cmpLT above, each comparison yields -1 for true and 0 for false, the BASIC truth
     * values, so results combine bitwise and feed myIf(int).
     */
    static int cmpLE( double a, double b ) {return a <= b ? -1 : 0;}
    static int cmpEQ( double a, double b ) {return a == b ? -1 : 0;}
    static int cmpNE( double a, double b ) {return a != b ? -1 : 0;}
    static int cmpEN( double a, double b ) {return a != b ? -1 : 0;} /* equivalent ops*/
    static int cmpGE( double a, double b ) {return a >= b ? -1 : 0;}
    static int cmpGT( double a, double b ) {return a > b ? -1 : 0;}

    /**
     * String comparisons ignore case, so cmpEQ("abc", "ABC") gives -1.
     */
    static int cmpLT( String a, String b ) {return a.compareToIgnoreCase(b) <  0 ? -1 : 0;}
    static int cmpLE( String a, String b ) {return a.compareToIgnoreCase(b) <= 0 ? -1 : 0;}
    static int cmpEQ( String a, String b ) {return a.compareToIgnoreCase(b) == 0 ? -1 : 0;}
    static int cmpNE( String a, String b ) {return a.compareToIgnoreCase(b) != 0 ? -1 : 0;}
    static int cmpEN( String a, String b ) {return a.compareToIgnoreCase(b) != 0 ? -1 : 0;} /* equivalent ops*/
    static int cmpGE( String a, String b ) {return a.compareToIgnoreCase(b) >= 0 ? -1 : 0;}
    static int cmpGT( String a, String b ) {return a.compareToIgnoreCase(b) >  0 ? -1 : 0;}


    /**
     * sqr returns the square root, so sqr(9) is 3.0.
     */
    static double sqr( double a )       {return Math.sqrt( a  );}
    static double log( double a )       {return Math.log( a  );}
    static double sin( double a )       {return Math.sin( a  );}
    static double cos( double a )       {return Math.cos( a  );}
    static double abs( double a )       {return Math.abs( a  );}
    /**
     * For 0 and NaN both tests fail, so the result is 0.
     */
    static double sgn( double a )       {
    	if ( a < 0 ) return -1;
    	if ( a > 0 ) return 1;
    	return 0;
    }
    static double atn( double a )       {return Math.atan( a  );}
    /**
     * Math.round rounds halves upward, so round(2.5) is 3 and round(-2.5) is -2.
     */
    static int    round( double a )     {return (int) Math.round( a  );}
    /**
     * Text that is not a number throws NumberFormatException here, unlike cvi and cvs, which
     * return 0.
     */
    static double val( String a )           {return Double.parseDouble(a);}
    /**
     * A negative a with a whole b gives a real result, (-2)^2 is 4; with a fractional b it gives NaN.
     */
    static double power( double a, double b )   {return Math.pow( a, b );};
    /**
     * Only whole decimal text parses, so "12" gives 12 while "1.5" or "" gives 0.
     */
    static int cvi( String a ) {
    	int rval = 0;
    	try {
    		rval = Integer.parseInt(a);
    	} catch ( NumberFormatException e ) {};
    	return rval;
    }
    
    static float cvs( String a ) {
    	float rval = 0;
    	try {
    		rval = Float.parseFloat(a);
    	} catch ( NumberFormatException e ) {};
    	return rval;
    }    
	/**
	 * Uses Java's string conversion, so 3.0 gives "3.0" and int 3 gives "3", with no leading sign
	 * space.
	 */
	static String str_s( double arg ) {
		return "" + arg;
	}
	static String str_s( float arg ) {
		return "" + arg;
	}
	static String str_s( int arg ) {
		return "" + arg;
	}  
	static String str_s( String arg ) {
		return "" + arg;
	}
	/**
	 * The count is truncated toward zero, so right_s("HELLO", 2.9) gives "LO". A count above the
	 * length returns the whole string, and a negative count makes substring throw.
	 */
	static String right_s( String a, double fn ) {
		String rval;
		int n = (int)fn;
		if ( n > a.length() ) {
			rval = a;
		} else if ( n == 0 ) {
			rval = "";
		} else {
			rval = a.substring( a.length() - n );
		}
		return rval;
	}
	/**
	 * left_s("HELLO", 2) gives "HE". A count over the length returns the whole string.
	 */
	static String left_s( String a, double fn ) {
		String rval;
		int n = (int)fn;
		if ( n > a.length() ) {
			rval = a;
		} else if ( n == 0 ) {
			rval = "";
		} else {
			rval = a.substring( 0, n );
		}
		return rval;
	}
	/**
	 * Positions start at 1, so mid_s("HELLO", 2, 3) takes substring(1, 4), which is "ELL". A range
	 * running past the end throws instead of clipping.
	 */
	static String mid_s( String a, int n, int m ) {
		return a.substring( n - 1, (n - 1) + m );
	}
	static String mid_s( String a, int n ) {
		return a.substring( n - 1 );
	}
	/**
	 * The cast keeps only the low 16 bits of a, so chr_s(65) gives "A".
	 */
	static String chr_s( int a ) {
		char[] achar = new char[1];
		achar[0] = (char)a;
		return new String( achar );
	}
	/**
	 * Continues while the counter has not passed the limit in the step's direction. A zero step
	 * counts as ascending. With is 5, to 1 and step -1, the loop runs until is drops below 1.
	 */
	static boolean forContinue( double is, double to, double step ) {
		if ( step < 0 ) {
			if ( is >= to ) {
				return true;
			}
			return false;
		}
		if ( is <= to ) {
			return true;
		}
		return false;
	}
//================================================================================================
//
// support for the PRINT statement
//

	static class TabObject {
		/**
		 * -1 means advance to the next 14-column print zone rather than to a fixed column.
		 */
		int to = -1;
		public TabObject( int t ) {to = t;}
		public TabObject() {to = -1;}
	}
	static TabObject tab( int t ) {return new TabObject( t );}
	
	/**
	 * ON K GOTO 100,200 with K = 1 picks 100. K of 0 or more than the number of targets throws.
	 */
	static int
	computedGoto( int index, int... args ) {
		// ON K GOTO counts its targets from 1
		return args[index - 1];
	}
	
	/**
	 * Prints each program counter and its hit count, highest count first, by selection sort on
	 * (counter, count) pairs. Printing stops after the first zero count, since every later pair is
	 * also zero.
	 */
	public void doProfile() {
		int[]	counters = result._counters;
		Point[] pairs = new Point[counters.length];
		for( int i = 0; i < pairs.length; i++ ) pairs[i] = new Point( i, counters[i] );
		for( int i = 0; i < pairs.length; i++ ) {
			
			// Each swap leaves the largest count seen so far at position i, so after this loop
			// pairs[i] holds the largest remaining count.
			for ( int j = i; j < pairs.length; j++ )  {
				if ( pairs[j].y > pairs[i].y )  {
					Point tmp = pairs[j];
					pairs[j] = pairs[i];
					pairs[i] = tmp;
				}
			}
			System.out.println( "" + pairs[i].x + " " + pairs[i].y );
			if ( pairs[i].y == 0 ) return;
		}
	}
	
	/**
	 * Indexed by stream number 0 to 9. Slot 0 is the console, set by both constructors.
	 */
	BufferedReader[]	fileReaders = new BufferedReader[10];
	Object[]	fileWriters = new Object[10]; // a pain, PrintStream or Logger.
	/**
	 * Text printed to each stream but not yet written, kept until a bare print or flush.
	 */
	String[]	fileWriteLines = {"","","","","","","","","",""};
	/**
	 * Program counter of the field-reading routine that executeGet runs for each stream.
	 */
	int[]		getFieldRoutines = new int[10];
	String[]	getLinesGotten = new String[10];
	String inputLine = "";


//------------------------------------------
//  a logger is an object that has a print 
//   method so it can be a print argument.
//
	
	class Logger {
		/**
		 * Ring buffer: after lines.length prints, each new line overwrites the oldest. ins is the
		 * next slot, and count keeps rising, so it can exceed the buffer size.
		 */
		String[] lines = new String[128];
		int ins = 0;
		int count = 0;
		public Logger ( int num ) {
			lines = new String[num];
			count = 0;
			ins = 0;
		}
		public void print( String s ) {
			lines[ins] = s;
			ins = (ins+1)%lines.length;
			count++;
		}
	}
	/**
	 * Target of streams opened as LOGGER.OUT.
	 */
	Logger theLogger = new Logger( 256 );


    public Gasket() {
		fileReaders[0] = systemIn;
		fileWriters[0] = systemOut;
 	}

	/**
	 * Each non-overlapping pair of spaces becomes one, so three spaces become two and four become
	 * two. Runs shrink but are not cut to a single space.
	 */
	String stripSpaces( String foo ) {
		return foo.replaceAll( "  ", " ");
	}
	/**
	 * Zero until the first input completes, so the first elapsed-time report shows the full epoch
	 * milliseconds.
	 */
	long startTime;

	/**
	 * With no objects, writes the pending line plus a newline and clears it. With one object,
	 * appends its formatted text. With several, appends each in turn and leaves the line pending.
	 */
	void print( int stream, Object... objs ) {
		if ( objs.length == 0 ) {
			if ( fileWriters[stream] instanceof PrintStream ) {
				PrintStream	out = (PrintStream)fileWriters[stream];
				out.println( fileWriteLines[stream] );
			} else if ( fileWriters[stream] instanceof Logger ) {
				Logger	out = (Logger)fileWriters[stream];
				out.print( fileWriteLines[stream] );
			}
			fileWriteLines[stream] = "";
		} else if ( objs.length == 1 ) {
			Object obj = objs[0];
			if ( obj instanceof TabObject ) {
				String line = fileWriteLines[stream];
				int to = ((TabObject)obj).to;
				// With 5 characters pending, the zone target is (5/14 + 1) * 14 = 14. With exactly
				// 14 pending, it jumps to 28.
				if ( to == -1 ) {
					to = ( (line.length() / 14) + 1);
					to *= 14;
				}
				while ( line.length() < to ) {
					line = line + " ";
				}
				fileWriteLines[stream] = line;
			} else if ( obj instanceof String ) {
				fileWriteLines[stream] = fileWriteLines[stream] + (String)obj;
			} else if ( obj instanceof Double ) {
				Double num = (Double)obj;
				double arg = (double)num;
				// Whole values such as 3.0 print like the integer 3. Magnitudes beyond int range
				// fail this test, because the cast saturates, and fall through to the checks
				// below.
				if ( arg == (int) arg ) {
					print( stream, (int) arg );
				} else if ( printFits( arg, 1e7 ) ) {
					print( stream, stripSpaces( String.format( "%- 7f ", arg ) ));
				} else {
					print( stream, String.format( "%- 12e ", arg ) );
				};
			} else if ( obj instanceof Float ) {
				Float num = (Float)obj;
				float arg = (float)num;
				if ( arg == (int) arg ) {
					print( stream, (int) arg );
				} else if ( printFits( arg, 1e10 ) ) {
					print( stream, stripSpaces( String.format( "%- 7f ", arg ) ));
				} else {
					print( stream, String.format( "%- 15e ", arg ) );
				};
			} else if ( obj instanceof Integer ) {
				// Positive numbers get a leading space for the sign. Printing 2 formats as " 2"
				// plus five spaces, which stripSpaces cuts to three.
				print( stream, stripSpaces( String.format( "%- 6d ", (Integer) obj ) ) );
			} else {
				// Any other object, null included, is appended by string concatenation.
				print( stream, "" + obj );
			}
		} else {
			for ( Object obj: objs ) {
				print( stream, obj );
			}
		}
	}

    /**
     * True for magnitudes in [0.1, max). NaN fails both comparisons.
     */
    static boolean printFits( double arg, double max ) {
        double tmp = Math.abs(arg);
        if (0.1 <= tmp && 
        		tmp < max) return true;
        return false;
    }

	/**
	 * Writes the pending text without a newline. A slot with no writer, such as a closed stream,
	 * discards the text.
	 */
	void flush( int stream ) {
		if ( fileWriters[stream] instanceof PrintStream ) {
			PrintStream	out = (PrintStream)fileWriters[stream];
			out.print( fileWriteLines[stream] );
		}
		if ( fileWriters[stream] instanceof Logger ) {
			((Logger)fileWriters[stream]).print( fileWriteLines[stream] );
		}
		fileWriteLines[stream] = "";
	}
 
	/**
	 * Leaves the stream's reader unchanged and only reports on the console.
	 */
	void openForRead( int streamNumber, String s, int len ) {
		print( 0, "NO READ YET IMPLEMENTED\n" );
	}
	/**
	 * SCRN: and LOGGER.OUT match in any case. Any other name is a file under the user's home
	 * directory, and if opening fails the slot becomes null, so later output to it is dropped.
	 */
	void openForWrite( int streamNumber, String s ) {
		if ( s.equalsIgnoreCase("SCRN:") ) {
			fileWriters[streamNumber] = systemOut;
			return;
		}
		if ( s.equalsIgnoreCase("LOGGER.OUT") ) {
			fileWriters[streamNumber] = theLogger;
			return;
		}
		s = System.getProperty("user.home") + System.getProperty("file.separator") + s;
		PrintStream	rval = null;
		try {
			rval = new PrintStream( new File(s) );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		fileWriters[streamNumber] = rval;
	}
	
	void setGetFieldRoutine( int stream, int entry ) {
		getFieldRoutines[stream] = entry;
	}
	
	/**
	 * start is 0-based within the line that executeGet last read for stream from. The first
	 * argument only selects the overload.
	 */
	double getField( double to, int from, int start, int width ) {
		return Double.parseDouble( getLinesGotten[from].substring( start, start + width ) );
	}
	int getField( int to, int from, int start, int width ) {
		return Integer.parseInt( getLinesGotten[from].substring( start, start + width ) );
	}
	float getField( float to, int from, int start, int width ) {
		return Float.parseFloat( getLinesGotten[from].substring( start, start + width ) );
	}
	String getField( String to, int from, int start, int width ) {
		return getLinesGotten[from].substring( start, start + width );
	}

	/**
	 * Shared between the issuing thread and the program thread and guarded by this object's
	 * monitor. slaveIsWaiting is true only while promptInput waits with the queue empty.
	 */
	ArrayList<String>	slaveCommands = new ArrayList<String>();
	boolean slaveIsWaiting = false;
	
    /**
     * Commands queue in argument order, and notify wakes a thread blocked in promptInput or
     * waitForSlaveToComplete.
     */
    public synchronized void issueSlaveCommand( String... cmds ) {
    	for ( String cmd: cmds ) {
    		slaveCommands.add( cmd );
    	}
    	// The slave has work again, so it no longer counts as idle until it waits once more.
    	slaveIsWaiting = false;
    	notify();
    }
    /**
     * Queues steps + 1 evenly spaced frequencies, including both ends. From 10 to 20 in 2 steps
     * gives 10, 15 and 20, each followed by the lines c and n.
     */
    public void issueFrequencySweep( double from, double to, double steps ) {
    	for ( int i = 0; i <= steps; i++ ){
    		double freq = from + ((to - from) * i) / steps;
    		issueSlaveCommand( "f", "" + freq, "c", "n" );
    	}
    }
	/**
	 * Splits the straight wire into numseg equal segments and queues five lines for each. Two
	 * segments from (0,0,0) to (1,0,0) give 0..0.5 and 0.5..1. A numseg of zero or less queues
	 * nothing.
	 */
	public void issueWire( int numseg, double x1, double y1, double z1, 
			double x2, double y2, double z2, double radius ) {
		double deltax = x2 - x1;
		double deltay = y2 - y1;
		double deltaz = z2 - z1;
		for ( int i = 0; i < numseg; i++ ) {
			double ratio = (double) i / (double)numseg;
			double ratio1 = (double) (i+1) / (double)numseg;
			issueSlaveCommand( "1", 
					"" + (x1 + deltax * ratio) + "," + (y1 + deltay * ratio) + "," + (z1 + deltaz * ratio) ,
					"" + (x1 + deltax * ratio1) + "," + (y1 + deltay * ratio1) + "," + (z1 + deltaz * ratio1) ,
					"" + radius,
					"n"	);
		}
	}
    /**
     * Waits in 20-second slices, which release the monitor so the program thread can take
     * commands. Returns true once the queue is empty or the program is waiting for input. Returns
     * false if a slice ends with no command consumed.
     */
    public synchronized boolean waitForSlaveToComplete() {
    	int size = slaveCommands.size();
    	while ( ! slaveIsWaiting && slaveCommands.size() !=0 ) {
    		try {
				notify();
				wait( 20000 );
				int left = slaveCommands.size();
				if ( left != size ) {
					size = left;
				} else {
					return false;
				}
			} catch (InterruptedException e) {
				print( 0, "SLAVE STALLED\n" );
			}
    	}
    	return true;
    }
	/**
	 * Reports elapsed time, shows the prompt, then takes the next queued line, or a line from
	 * standard input when result is null. Queued lines are echoed to the console so the output
	 * reads like a typed session.
	 */
	synchronized void promptInput( String p ) {
		long now = (new Date()).getTime();
		print( 0, "Elapsed Time:" + (now-startTime) + "\n" );
		print( 0, p );
		flush( 0 );
		try {
			if ( result != null ) {
				// The loop re-checks after each wake-up, because notify from
				// waitForSlaveToComplete can arrive while the queue is still empty.
				while ( slaveCommands.size() == 0 ) {
					try {
						slaveIsWaiting = true;
						wait();
					} catch ( InterruptedException e ) {
						print( 0, "Gasket Interrupted\n");
					}
				}
				slaveIsWaiting = false;
				inputLine = slaveCommands.get( 0 );
				slaveCommands.remove( 0 );
				// Wakes the thread in waitForSlaveToComplete so it sees that the queue has shrunk.
				notify();
				flush( 0 );
				print( 0, inputLine + "\n" );
			} else {
				inputLine = fileReaders[0].readLine();
			}
			// Restarted after input, so the next elapsed time covers only computation, not the
			// wait.
			startTime = (new Date()).getTime();
		} catch (IOException e) {
			e.printStackTrace();
		} 		
	}
	
	/**
	 * Takes the next field off inputLine. A leading quote returns the text up to the next quote,
	 * dropping a comma right after it, and an unclosed quote empties the line and returns "".
	 * Otherwise this returns the text up to the next comma, untrimmed. parseDouble and parseFloat
	 * ignore surrounding spaces, but Integer.parseInt throws on them.
	 */
	String getInputField() {
		String rval = "";
		if ( inputLine.length() == 0 ) {
			return "";
		} 
		if ( inputLine.charAt(0) == '"' ) {
			inputLine = inputLine.substring( 1 );
			int i = inputLine.indexOf( "\"" );
			if ( i < 0 ) {
				inputLine = "";
			} else {
				rval = inputLine.substring( 0, i );
				inputLine = inputLine.substring( i + 1 );
				if ( inputLine.startsWith( "," ) ) inputLine = inputLine.substring( 1 );
			}
		} else {
			// The input 1, 2 yields "1" first and leaves " 2", whose leading space parseDouble
			// accepts.
			int i = inputLine.indexOf( "," );
			if ( i < 0 ) {
				rval = inputLine;
				inputLine = "";
			} else {
				rval = inputLine.substring( 0, i );
				inputLine = inputLine.substring( i + 1 );
			}
		}
		return rval;
	}
	double getInput( double arg ) {
		return Double.parseDouble( getInputField() );
	}
	float getInput( float arg ) {
		return Float.parseFloat( getInputField() );
	}
	int getInput( int arg ) {
		return Integer.parseInt( getInputField() );
	}
	String getInput( String arg ) {
		String rval = getInputField();
		if ( rval.length() != 0 && '"' == rval.charAt(0) ) {
			rval = rval.substring(1, rval.length() - 1);
		}
		return rval;
	}
    /**
     * A record number other than -1 only prints a message, and reading goes on. After the line is
     * stored, the stream's registered field routine runs at its program counter.
     */
    void executeGet( Result rslt, int streamNumber, int recordNumber ) {
		if ( recordNumber != -1 ) {
			print( 0, "file read failed\n" );
		} 
		try {
			if ( fileReaders[streamNumber] == null ) return;
			getLinesGotten[streamNumber] = fileReaders[streamNumber].readLine();
			rslt._execute( this, getFieldRoutines[streamNumber] );
		} catch (IOException e) {
			print( 0, "file reader failed\n" );
		}
    }
    /**
     * With no arguments, closes streams 1 to 9 and then loops over nothing. Stream 0 is never
     * closed that way. A slot with a reader has only the reader closed, and its writer is closed
     * only when no reader is present. Both slots are then cleared.
     */
    void closeFile( int... nums ) {
    	if ( nums.length == 0 ) {
    		// close EVERY file
    		for ( int num = 1; num < fileReaders.length; num++ ) {
    			closeFile( num );
    		}
    	}
    	for ( int num: nums ) {
    		try {
    			flush( num );
    			// don't close things if they are system in or out.
    			if ( fileReaders[num] != systemIn ) {
    				if ( fileReaders[num] != null ) {
    					fileReaders[num].close();
    				} else if ( fileWriters[num] != systemOut ) {
    					if ( fileWriters[num] instanceof PrintStream ) {
    						((PrintStream)fileWriters[num]).close();
    					}
    				}
    			}
    			fileReaders[num] = null;
    			fileWriters[num] = null;
    		} catch ( IOException e ) {}
    	}
    }
    /**
     * Local time on a 24-hour clock, as HH:mm:ss.
     */
    static String getTime() {
    	String rval = "hh:mm:ss";

    	SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss" );
      	rval = sdf.format( Calendar.getInstance().getTime() );
    	return rval;
    }
    /**
     * A 'd' anywhere in fmt, even in literal text, selects integer formatting. So "%5d" with 3.7
     * gives "    3" after truncation, while "%6.2f" gets the value as a double.
     */
    static String formatNumber( String fmt, float arg ) {
    	if ( fmt.indexOf( (int)'d' ) < 0 ) {
    		return String.format( fmt, (double)arg );
    	}
    	return String.format( fmt, (int)arg );
    }
    static String formatNumber( String fmt, double arg ) {
    	if ( fmt.indexOf( (int)'d' ) < 0 ) {
    	   	return String.format( fmt, arg );
    	}
    	return String.format( fmt, (int)arg );
    }
    static String formatNumber( String fmt, int arg ) {
    	if ( fmt.indexOf( (int)'d' ) < 0 ) {
    	   	return String.format( fmt, (double)arg );
    	}
    	return String.format( fmt, arg );
    }
    /**
     * Prints straight to System.out, bypassing stream 0, then writes any pending stream-0 text
     * after that line.
     */
    public void _impedance( int source, double f, double real, double imag ) {
    	System.out.println( "IMPEDANCE FOR SOURCE " + source + ":" + f + ":" + real + "+j" + imag );
    	flush( 0 );
    }
    public void _current( int wire, int segment, double cReal, double cImag, double cMag, double cDeg ) {
    	System.out.println( "CURRENT wire:" + wire + " segment:" + segment + " C:" + cReal + "+j" + cImag + 
    			" mag:" + cMag + " phz:" + cDeg );
    }
    /**
     * One far-field sample. getFarFieldArray fills its x, y and z coordinates.
     */
    class GainPoint extends XYZ {
		double zen;
		double az;
		double h;
		double v;
		double c;
		public GainPoint( double zen_, double az_, double h_, double v_, double c_ ) {
			super();
			zen = zen_;
			az = az_;
			h = h_;
			v = v_;
			c = c_;
		}
		@Override
		public String toString() {
    		return "zen:" + zen + " az:" + az + " h:" + h + " v:" + v + " c:" + c;
    	}
    }
    /**
     * byZenPoints maps zenith to a map of azimuth to point. byAzPoints is the transpose, and both
     * share the same GainPoint objects, so coordinates set through one show in the other. A
     * repeated zenith and azimuth pair replaces the earlier point.
     */
    public TreeMap<Double,Map<Double,GainPoint>> byZenPoints = new TreeMap<Double,Map<Double,GainPoint>>();
    public TreeMap<Double,Map<Double,GainPoint>> byAzPoints = new TreeMap<Double,Map<Double,GainPoint>>();
    public  ArrayList<ArrayList<GainPoint>> gainPointArray = null;
    public void _farField( double zenith, double azimuth, double powerVdB, double powerHdB, double powerCombineddB ) {
    	Gasket.GainPoint	gp = new GainPoint( zenith, azimuth, powerVdB, powerHdB, powerCombineddB );
    	TreeMap<Double,GainPoint>	row = null;
    	row = (TreeMap<Double, GainPoint>) byZenPoints.get( gp.zen );
    	if ( row == null ) {
    		row = new TreeMap<Double,GainPoint>();
    		byZenPoints.put(gp.zen, row );
    	}
    	row.put( gp.az , gp );
    	row = null;
    	row = (TreeMap<Double, GainPoint>) byAzPoints.get( gp.az  );
    	if ( row == null ) {
    		row = new TreeMap<Double,GainPoint>();
    		byAzPoints.put( gp.az , row );
    	}
    	row.put( gp.zen , gp );
    }
/**
 * Converts degrees to radians before taking the sine, so sinDegrees(90) is 1.
 */
public double sinDegrees( double val ) {
	return Math.sin( (val/360.0) * 2 * Math.PI );
}
public double cosDegrees( double val ) {
	return Math.cos( (val/360.0) * 2 * Math.PI );
}

    /**
     * The first pass places every point on the unit sphere and finds the peak combined gain. The
     * second pass scales the points against that peak, so the order matters. Because the first
     * pass resets coordinates each time, repeated calls give the same result.
     */
    public ArrayList<GraphicElement> getFarFieldArray() {
        ArrayList<GraphicElement> rval = new ArrayList<GraphicElement>();
        // Starts below any finite gain, so the first point always becomes the provisional peak.
        double peakCombined = -Double.MAX_VALUE;
        double peakGainZen = 0;
        double peakGainAz = 0;
        for ( Map<Double,GainPoint>  row: byZenPoints.values() ) {
        	GraphicElement	e = new GraphicElement( GraphicElement.POLYLINE );
        	for ( GainPoint gp: row.values() ) {
        		if ( gp.c > peakCombined  ) {
        			peakCombined = gp.c;
        			peakGainZen = gp.zen;
        			peakGainAz = gp.az;
        		}
        		double radius = 1;
        		gp.x = sinDegrees(gp.zen) * cosDegrees(gp.az) * radius;
        		gp.y = sinDegrees(gp.zen) * sinDegrees(gp.az) * radius;
        		gp.z = cosDegrees(gp.zen) * radius;
        		e.add( gp );
        	}
        	rval.add( e );
        }
        double area = 0;
        double lastAzRadians = 0;
        for ( Map<Double,GainPoint>  row: byAzPoints.values() ) {
        	GraphicElement	e = new GraphicElement( GraphicElement.POLYLINE );
        	double azRadians = 0;
        	double lastZenRadians = 0;
        	for ( GainPoint gp: row.values() ) {
        		azRadians = (gp.az / 360.0) * 2 * Math.PI;
        		double zenRadians = (gp.zen/360.0) * 2 * Math.PI;
        		double zenSin = Math.sin( zenRadians );
        		// Adds sin(zen) * dzen * daz, an estimate of solid angle, using the previous
        		// zenith in this column and the previous azimuth column. The first column measures
        		// azimuth from 0. The printed fraction compares the sum with 4π.
        		double	deltaArea = (zenRadians - lastZenRadians) * (azRadians - lastAzRadians) * zenSin;
        		if ( deltaArea < 0 ) System.out.println( "deltaArea < 0" + deltaArea );
        		area += deltaArea;
        		lastZenRadians = zenRadians;
        		double gain = gp.c - peakCombined;
        		// Gain is in dB at or below the peak. The peak maps to radius 1, -10 dB to 0.5 and
        		// -20 dB to about 0.33.
        		double radius = 1.0 / (1.0 - gain/10.0);
        		gp.x = gp.x * radius;
        		gp.y = gp.y * radius;
        		gp.z = gp.z * radius;
        		e.add( gp );
        	}
        	rval.add( e );
        	lastAzRadians = azRadians;
        }
        System.out.println( "Area total:" + area + " fraction:" + (area/(4*Math.PI)) );
        // The angle printed as zenith is 90 minus the stored zenith, so a peak at zenith 90 prints
        // as 0.
        System.out.println( "peakGain:" + peakCombined + " at zenith:" + (90.0 - peakGainZen) + " azimuth:" + peakGainAz );
        return rval;
    }
}
