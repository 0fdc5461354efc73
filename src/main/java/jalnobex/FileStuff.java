package jalnobex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import misaNex.SPRM;

import utilities.FileUtilities;
import utilities.XMLLike;

/**
 * This class does all file IO, file format conversion  and exception handling
 * A few methods use JFileChoosers; most don't.  
 * 
 * there are quite a few methods here that eventually can be promoted
 * to utility classes
 *
 */
public class FileStuff extends JComponent {
	/**
	 * The chooser for opening files is kept as a field, so each open dialog starts in the
	 * directory where the last one ended; save dialogs use a separate chooser and keep their own
	 * directory.
	 */
	JFileChooser fc = new JFileChooser();
	
	JFileChooser savefc = new JFileChooser();
	/**
	 * Shows the save dialog and returns the chosen file, or null after a cancel or when an
	 * existing file is not writable; the file is not created here.
	 */
	public File saveAFile() {
		File file = null;
		int rval = savefc.showSaveDialog(this);
		if (rval == JFileChooser.APPROVE_OPTION) {
			file = savefc.getSelectedFile();
		    // canWrite is false for a path that does not exist yet, so it is asked only of an
		    // existing file; a new name is returned for the caller to create.
		    if (file == null || (file.exists() && !file.canWrite())){
		    	doDialog("Can't open or can't write file ");
		    	return null;
		    }
		    
		}
		else {
			return null;
		}
		return file;
	}
	/**
	 * Returns the chosen file, or null after a cancel or when the file can't be read; canRead is
	 * false for a missing path, so a typed name that doesn't exist is refused.
	 */
	public File chooseAFile() {
		File file = null;
		int rval = fc.showOpenDialog(this);
		if (rval == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();
		    if (file == null || !file.canRead()){
		    	doDialog("Can't open or can't read file");
		    	return null;
		    }
		}
		else {
			return null;
		}
		return file;
	}
	
	/**
	 * Returns a reader that the caller owns and must close; a null file gives null with no dialog,
	 * and a missing file gives null after a dialog.
	 */
	public static BufferedReader getInputBufferedReader(File file) {
		BufferedReader br = null;
		if (file == null) return null;
		try {
			FileReader fr = new FileReader(file);
			br = new BufferedReader (fr);
		} catch (FileNotFoundException e) {
			doDialog("File Disappeared? " +file.getName());
			br = null;
		}
		return br;
	}

	/**
	 * Consumes every remaining line of br without closing it; f, r and x are column indices and
	 * the frequency column is divided by freqScale. A line whose comma count gives any other field
	 * count than numFields is skipped, and non-numeric fields are dropped silently, so stray
	 * headers and blank lines pass. With the scale of 1000000 a field of 14000000 becomes 14.0.
	 * The result is true even when no row was added.
	 */
	public static boolean readImpedancesFromCSV(BufferedReader br ,Impedances impedances,
			int numFields,int f,int r,int x,double freqScale) {
		if (br == null) return false;
		try {
			String line;
			while ((line=br.readLine())!= null) {
				String[] fields = line.split(",");
				if (fields.length == numFields) {
					try {
						impedances.addItem(Double.valueOf(fields[f])/freqScale, Double.valueOf(fields[r]), Double.valueOf(fields[x]));
					}
					catch (NumberFormatException e) {}
				}
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Reads lines until one identifies a format, then hands the same reader, positioned just after
	 * that line, to the matching parser, so the header line itself is never parsed as data.
	 * Returns false when the end is reached with no recognised header.
	 */
	public boolean readImpedancesFromBR(BufferedReader br,Impedances impedances) {
		if (br == null) return false;
		try {
			String line;
			while ((line=br.readLine())!= null) {
				String[] fields = line.split(",");
				// A line made only of commas splits to zero fields, because split drops trailing
				// empty strings.
				if (fields.length == 0) continue;
				if (fields[0].equalsIgnoreCase("\"Freq MHz\"")) {//RigExpert
					readImpedancesFromCSV(br,impedances,6,0,2,3,1.0);
					br.close();
					return true;
				}
				else if (fields[0].equalsIgnoreCase("Frequency(Hz)")) {//AEA		
					readImpedancesFromCSV(br,impedances,7,0,3,5,1000000.);
					br.close();
					return true;	
				}
				else if (fields[0].equalsIgnoreCase("Freq(MHz)")) {//CAT
					readImpedancesFromCSV(br,impedances,9,0,2,3,1.0);
					br.close();
					return true;	
				}
				else if (fields[0].equalsIgnoreCase("Freq") &&
						fields[1].equalsIgnoreCase("R") && 
						fields[2].equalsIgnoreCase("X")) {//my "quick"  Format
					readImpedancesFromCSV(br,impedances,3,0,1,2,1.0);
					br.close();
					return true;
				}
				else if (line.matches(".*NUMERICAL\\sELECTROMAGNETICS\\sCODE\\s\\(nec2c\\).*")) {
					readCCN_NECOutput(br,impedances);
					return true;			
				}
				else if (line.matches(".*NUMERICAL\\sELECTROMAGNETICS\\sCODE\\s\\(NEC-2D\\).*")) {
					read4NEC2_NECOutput(br,impedances);
					return true;		
				}
				else if (line.matches(".*NUMERICAL\\sELECTROMAGNETICS\\sCODE\\s\\(NEC-4.1\\).*")) {
					read4NEC2_NECOutput(br,impedances);
					return true;						
				}
				else if (line.matches(".*NUMERICAL\\sELECTROMAGNETICS\\sCODE\\s\\(NEC-4.2\\).*")) {
					read4NEC2_NECOutput(br,impedances);
					return true;						
				}
			}
			return false;
		} catch (IOException e) {
			doDialog("Unexpected File IO Error, Sorry" + e);
			return false;
		}
	}
	/**
	 * Works as a small state machine: a FREQUENCY= line arms it, one of the two section headings
	 * must follow, and then the column heading with four REAL IMAG. pairs marks the next line as
	 * data. The flags are cleared after each reading, so each frequency block yields at most one
	 * point. The frequency is stored as printed, without scaling.
	 */
	private static boolean read4NEC2_NECOutput(BufferedReader br, Impedances impedances) throws IOException {
		if (br == null) return false;
		String line;
		String freqString = "0";
		boolean sawAntennaInput = false;
		boolean sawStructureExcitation = false;
		boolean sawFrequency = false;
		while ( (line=br.readLine()) != null) {
			line = line.trim();

			// A trimmed line such as FREQUENCY= 14.000 MHZ splits into exactly three fields, and
			// the middle one is kept as text until a data line is found.
			String fields[] = line.split("\\s+");
			if (fields.length==3 && fields[0].equalsIgnoreCase("FREQUENCY=")
					&& fields[2].equalsIgnoreCase("MHZ")) {
				freqString = fields[1];
				sawFrequency = true;
			}
			if (sawFrequency && line.matches( "- - - ANTENNA INPUT PARAMETERS - - -")) {
				sawAntennaInput = true;
			}
			if (sawFrequency && line.matches( "- - - STRUCTURE EXCITATION DATA AT NETWORK CONNECTION POINTS - - -")) {
				sawStructureExcitation  = true;
			}
			if (sawFrequency && (sawAntennaInput || sawStructureExcitation) &&
					line.matches( ".+REAL\\s+IMAG\\.\\s+REAL\\s+IMAG\\.\\s+REAL\\s+IMAG\\.\\s+REAL\\s+IMAG\\.\\s+.+")) {
				sawFrequency = false;
				sawAntennaInput = false;
				sawStructureExcitation = false;
				if ((line=br.readLine()) == null) break;
				// R is taken from characters 60 to 71 and X from 72 to 83; Double.valueOf ignores
				// the space padding inside each 12-character slice.
				int n = 60; // start pos for R
				int m = 12; // width of R and X data
				String realString = line.substring(n,n+m);
				String imagString = line.substring(n+m,n+m+m);
				try {
					double freq = Double.valueOf(freqString);
					double real = Double.valueOf(realString);
					double imag = Double.valueOf(imagString);
					impedances.addItem(freq, real, imag);
				}
				catch (NumberFormatException e) {
					doDialog("ERROR: unrecognized file foramt");
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Keeps the frequency from the most recent FREQUENCY= line, starting at 0 if none has been
	 * seen yet. After each heading with four REAL IMAGINARY pairs, the next line is split on
	 * whitespace, and its fields 6 and 7 are taken as R and X.
	 */
	private static boolean readCCN_NECOutput(BufferedReader br, Impedances impedances) throws IOException {
		if (br == null) return false;
		String line;
		String freqString = "0";
		while ( (line=br.readLine()) != null) {
			line = line.trim();
			String fields[] = line.split("\\s+");
			if (fields.length==3 && fields[0].equalsIgnoreCase("FREQUENCY=")
					&& fields[2].equalsIgnoreCase("MHz")) {
				freqString = fields[1];
			}
			if (line.matches( ".+REAL\\s+IMAGINARY\\s+REAL\\s+IMAGINARY\\s+REAL\\s+IMAGINARY\\s+REAL\\s+IMAGINARY\\s+.+")) {
				if ((line=br.readLine()) == null) break;
				fields = line.trim().split("\\s+");
				try {
					impedances.addItem(Double.valueOf(freqString),
							Double.valueOf(fields[6]),
							Double.valueOf(fields[7]));
				}
				catch (NumberFormatException e) {
					doDialog("ERROR: unrecognized file format");
					return false;
				}
			}
		} 
		return true;
	}
	/**
	 * Removes everything up to and including the last system file separator; only that one
	 * separator character is looked for.
	 */
	public static String getBasicName(String name) {
		Character fileSeparator = System.getProperty("file.separator").charAt(0);
		int i = name.lastIndexOf(fileSeparator);
		if (i>=0) name = name.substring(i+1);	
		return name;
	}
	/**
	 * Returns the text after the last dot of the final path element. For dir/ant.s2p that is s2p.
	 * A name such as .s1p, whose only dot is at index 0, gives an empty string, as does a name
	 * without a dot.
	 */
	public static String getExtension(String name) {
		String rval = "";
		Character fileSeparator = System.getProperty("file.separator").charAt(0);
		int i = name.lastIndexOf(fileSeparator);
		if (i>=0) name = name.substring(i+1);	
		i = name.lastIndexOf('.');

		if (i>0) rval = name.substring(i+1);
		return rval;
	}

	/**
	 * Identity transform; it is the default until a # line picks a format.
	 */
	class ATransform {
		public Complex doTransform(Complex tmp) {
			return tmp;
		}	
	}
	class TransformRI extends ATransform{
		public Complex doTransform(Complex arg) {
			return arg;
		}
	}
	/**
	 * The real part holds a magnitude in dB and the imaginary part an angle in degrees; exp(dB/20
	 * times ln 10) is 10 to the power dB/20. Example: -20 dB at 0 degrees gives 0.1 + 0j.
	 */
	class TransformDB extends ATransform{
		public Complex doTransform(Complex arg) {
			double mag = arg.real();
			double angle = arg.imag()*2.0*Math.PI/360.0;
			mag /= 20.0;// dB to linear magnitude: 10^(dB/20)
			mag *= Math.log(10.0);
			mag = Math.exp(mag);
			return new Complex(mag * Math.cos(angle),mag * Math.sin(angle));
		}
	}
	/**
	 * Linear magnitude and angle in degrees to rectangular form; 0.5 at 90 degrees gives about 0 +
	 * 0.5j.
	 */
	class TransformMA extends ATransform{
		public Complex doTransform(Complex arg) {
			double mag = arg.real();
			double angle = arg.imag()*2.0*Math.PI/360.0;
			Complex rval = new Complex(mag * Math.cos(angle),mag * Math.sin(angle));
			return rval;
		}
	}


	/**
	 * parts[0] is the frequency and is skipped, and pairs are read from index 1 in file order.
	 * Three parts give one complex value with the other three left ZERO; nine parts give four. The
	 * callers pass only lines whose length was already checked.
	 */
	public SPRM getScatteringParams(String[] parts, ATransform trans, Complex Zo1, Complex Zo2) {

		int numComplexes = (parts.length-1)/2;
		Complex[] vals = {Complex.ZERO,Complex.ZERO,Complex.ZERO,Complex.ZERO};

		for (int i=0; i<numComplexes; i++){
			Complex tmp = new Complex(
					Double.valueOf(parts[1+i*2]),
					Double.valueOf(parts[1+i*2+1]));
			tmp = trans.doTransform(tmp);
			vals[i] = tmp;
		}
				
		
		return new SPRM(vals[0],vals[1],vals[2],vals[3],Zo1,Zo2);
	}

	/**
	 * Counts every line read from the current file, blank ones included, so error messages match
	 * the file's own line numbering.
	 */
	int touchStoneLineNumber = 0;//for error reporting
	/**
	 * Returns the next line that is not empty or whitespace only, or null at end of file; lines
	 * starting with ! are returned here and are dropped by the caller.
	 */
	public String skipTouchstoneComments(BufferedReader br) throws IOException {
		while (true) {
			String rval = br.readLine();
			touchStoneLineNumber++;
			if (rval == null) return rval;
			if (rval.length() == 0) continue;

			String parts[] = rval.split("[\t ]+");
			if (parts.length == 0 ) continue;
			return rval;
		}
	}
	// checks if line has the format of an option line
	private boolean touchStoneOption(String line, String[] syntax) {
		String[] parts = line.split("[\t _]+");//"[Version]" "2.0" "#" "R"
		if (parts.length != syntax.length) return false;
		for (int i=0; i<parts.length; i++) {
			if (syntax[i].equalsIgnoreCase("*")) continue;
			if (syntax[i].equalsIgnoreCase(parts[i])) continue;
			return false;
		}
		return true;
	}

	private boolean isNumber(String str) {
		try {	
			Double.valueOf(str);
		}
		catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
	/**
	 * Does a lower-case substring search over the whole name as passed, including any directories.
	 */
	boolean shuntName(String name) {
		String lc = name.toLowerCase();
		if (lc.indexOf("shunt")>0) return true;
		if (lc.indexOf("snt")>0) return true;
		if (lc.indexOf("shnt")>0) return true;

		return false;
	}
	
	/**
	 * The extension fixes how many numbers each data line must hold: 9 for s2p (a frequency and
	 * four pairs) and 3 for s1p. Each line is then handled as a comment, a # option line, a
	 * bracketed keyword or a data line. Every error shows a dialog and returns null; otherwise the
	 * collected parameters are returned with frequencies in MHz.
	 */
	public ScatteringParameters readTouchstoneFile(String name) {
		ScatteringParameters	sp = new ScatteringParameters(name);
		BufferedReader br = null;
		String riMAdbString = "";
		File aFile = new File(name);
		sp.path = aFile.getAbsolutePath();
		String ext = getExtension(name);
		int expectParts =3;//depends on filetype
		sp.isShunt = shuntName(name);
		if ("s2p".equalsIgnoreCase(ext)) {
			sp.isAnS2P = true;
			expectParts = 9;
		}
		else if ("s1p".equalsIgnoreCase(ext)) {
			expectParts = 3;
		}
		else {
			doDialog("ERROR: extension must be  .s1p or .s2p");
			return null;
		}
		br = getInputBufferedReader(aFile);
		if (br == null) {
			doDialog("FILEIO ERROR");
			return null;
		}
		boolean gotData = false;
		touchStoneLineNumber = 0;//line numbers count from this file's start
		double fUnits = 1.0;
		ATransform transform = new ATransform();

		try {
		main_loop:
			while (true) {
				String line,parts[]; 
				line = skipTouchstoneComments(br);
				if (line == null) {
					if (!gotData) {
						doDialog("ERROR: apparently empty (no data found) file");
						return null;
					}
					break main_loop;
				}
				
				// Normalising the whitespace lets the split on a single space below give one token
				// per value.
				line = line.replaceAll("^\\s*", "");//leading white space
				line = line.replaceAll("\\s*$", "");//trailing white space
				line = line.replaceAll("\\s+", " ");//only spaces for separators
				
				parts = line.split(" ");
				if (parts.length == 0 ) continue;
				// Only whole-line comments are skipped; a ! comment after data on the same line
				// adds parts and fails the count check.
				if (parts[0].charAt(0)=='!') continue;//lines starting with ! (trimmed)
				if (parts.length>1 && parts[0].equalsIgnoreCase("#")) {
					
					// A full line looks like "# GHZ S MA R 50": parts[3] is the format and
					// parts[5] the reference impedance. A 4-part line such as "# MHZ S RI" and a
					// 3-part line such as "# MHZ RI" set only the units and format.
					if (parts.length == 6) {//Standard options card
						// For any other length of # line, riMAdbString keeps its earlier value; if
						// no earlier # line set it, the empty value fails the format check below.
						if (!(parts[2].equalsIgnoreCase("S") 
								&& parts[4].equalsIgnoreCase("R") && isNumber(parts[5]))) {
							doDialog("ERROR: missing or badly formed option line\n\""+
									line + "\"" +
									"\n  should be \"# [HZ KHZ MHZ GHZ] S [MA DA RI] R #\"");
							return null;
						}
						riMAdbString = parts[3];
						// The reference impedance is real only and is used for both ports.
						sp.referenceImpedances[0] = new Complex(Double.valueOf(parts[5]));
						sp.referenceImpedances[1] = sp.referenceImpedances[0];
					}
					else if (parts.length == 4 && parts[2].equalsIgnoreCase("S")) {//no R part
						riMAdbString = parts[3];
					}
					else if (parts.length == 3) {//Allow just a #
						riMAdbString = parts[2];
					}
					if (riMAdbString.equalsIgnoreCase("RI")) transform = new TransformRI();
					else if (riMAdbString.equalsIgnoreCase("MA")) transform = new TransformMA();
					else if (riMAdbString.equalsIgnoreCase("DB")) transform = new TransformDB();
					else {
						doDialog("ERROR: illegal unit format:" + riMAdbString);
						return null;
					}
					
					// fUnits converts the file's frequency figures to Hz.
					if ("GHZ".equalsIgnoreCase(parts[1])) 			fUnits = 1000000000.0;
					else if ("MHZ".equalsIgnoreCase(parts[1]))		fUnits = 1000000.0;
					else if ("KHZ".equalsIgnoreCase(parts[1]))		fUnits = 1000.0;
					else if ("HZ".equalsIgnoreCase(parts[1]))		fUnits = 1;
					else {
						doDialog("ERROR: Illegal frequency units:" + parts[1]);
						return null;
					}

					continue;
				}
				String versionStrings[] =           {"[Version]","2.0"};
				String misaNexStrings[] =           {"[Number", "of", "ports]", "2"};
				String onePortStrings[] =           {"[Number", "of", "ports]", "1"};
				String misaNexDataOrderStrings[] =  {"[Two-Port", "Data", "Order]", "21", "12"};
				String numberOfFrequenciesStrings[]={"[Number", "of", "Frequencies]", "*"};
				String networkDataStrings[] =       {"[Network", "data]"};
				String endStrings[] =               {"[End]"};


				// The two values are compared as text, so 50 and 50.0 count as differing.
				if (parts.length == 3 
						&& "[Reference]".equalsIgnoreCase(parts[0])
						&& isNumber(parts[1])
						&& isNumber(parts[2])){
					sp.referenceImpedances[0] = new Complex(Double.valueOf(parts[1]));
					sp.referenceImpedances[1] = new Complex(Double.valueOf(parts[2]));
					System.out.println("references:" + sp.referenceImpedances[0]+","+sp.referenceImpedances[1]);
					if (!parts[1].equalsIgnoreCase(parts[2])) {
						doDialog("ERROR: differing port impeances isn't supported");
						return null;
					}
				}
				else if (touchStoneOption(line, versionStrings)) {
					continue;
				}
				else if (touchStoneOption(line, onePortStrings)) {
					if (expectParts != 3){
						doDialog("ERROR: file extension inconsistent \n" + 
						"with Number of Ports Options");
						return null;
					}
				}
				else if (touchStoneOption(line, misaNexStrings)) {
					if (expectParts != 9){
						doDialog("ERROR: file extension inconsistent \n" + 
						"with Number of Ports Options");
						return null;
					}
				}
				else if (touchStoneOption(line, misaNexDataOrderStrings))			continue;
				else if (touchStoneOption(line, numberOfFrequenciesStrings))		continue;
				else if (touchStoneOption(line, networkDataStrings))				continue;
				else if (touchStoneOption(line, endStrings))						continue;
				else if (parts[0].substring(0,1).equalsIgnoreCase("[")) {
					doDialog("WARNING: Unsupported option line:\n\"" + line + "\"\n Using default values");
					continue;
				}
				else {//data line
					// Each data line must hold every value for its frequency; an s2p example is
					// 1.0 0.9 -10 0.1 80 0.1 80 0.8 -20, which has nine parts.
					if (parts.length != expectParts) {
						doDialog("ERROR: data line must have " + expectParts + " numbers "+
								"\n\"" + line + "\"" +
								"\n   line number:" + touchStoneLineNumber);
						return null;
					}
					// A data line that comes before any valid # line is rejected, because the
					// transform and units are still unset.
					if ("".equals(riMAdbString)) {
						doDialog("Missing or badly formed \'#\' line.... Sorry");
						return null;
					}

					/* parts[0] is frequency
					 * 
					 */
					try {
						// 2.4 with GHZ units becomes 2.4e9 Hz, then 2400 MHz when it is stored.
						double f = Double.valueOf(parts[0]);
						SPRM sprm = getScatteringParams(parts, transform, sp.referenceImpedances[0], sp.referenceImpedances[1]);
						f *= fUnits;
						sp.addItem(f/1e6, sprm);
						gotData = true;
					}
					catch (NumberFormatException e) {
						doDialog("ERROR: bad number format line number:" + touchStoneLineNumber + "\n" + "\"" + line + "\"");
						return null;
					}
				}
			}
		}
		catch (IOException e) {
			doDialog("ERROR reading file");
			return null;
		}
		return sp;
	}
	/**
	 * Touchstone files are chosen by extension. Any other file is then tried as GAM (by
	 * extension), as XML scan data, as a plist and finally by sniffing headers; the first reader
	 * that returns true wins. The XML and GAM readers reread the file by name, so the reader
	 * opened here is still at the start when header sniffing runs.
	 */
	public Impedances readImpedancesFile(String name) {
		if ("s1p".equalsIgnoreCase(getExtension(name)) ||
				"s2p".equalsIgnoreCase(getExtension(name))) {
			ScatteringParameters scatterings = readTouchstoneFile(name);
			if (scatterings == null) return null;
			return scatterings.getImpedances();
		}
		BufferedReader br = null;
		File aFile = new File(name);
		Impedances impedances = new Impedances(name);
		br = getInputBufferedReader(aFile);
		if (br == null) {
			doDialog("FILE IO ERROR");
			return null;
		}
		impedances.setName(aFile.getName());
		// This second call replaces the first, so the stored name is the absolute path.
		impedances.setName(aFile.getAbsolutePath());
		if ( "GAM".equalsIgnoreCase(getExtension(name))) {
			if (readGAMFileImpedances(impedances,name)) return impedances;
		}
		if (readVNAJ(impedances,name)) return impedances;
		if (newReadRigExpert(impedances,name)) return impedances;
		if (readImpedancesFromBR(br,impedances)) return impedances;
		GBL.doDialog("Unrecognized FileFormat: " + name);
		return null;
	}
	/**
	 * Needs the exact XML declaration at the very start. It walks the root tag, then each samples
	 * block and each sample, reading the x, r and frequency children in any order and discarding
	 * every other entity. The frequency is converted from Hz to MHz. Returns true once the root
	 * tag matches, even when no sample is found.
	 */
	public boolean readVNAJ(Impedances impedances, String fName) {
		String all = FileUtilities.readEntireFileToString(new File(fName));
		if (all == null) return false;//unlikely IO Error

		if (!all.startsWith(xmlHeaderString)) return false;
		all = all.substring(xmlHeaderString.length());
		XMLLike xmlLike;
		try {
			xmlLike = new XMLLike(all);
		}
		catch (XMLLike.XMLException xe) {
			return false;
		}
		if (!xmlLike.takeTagIf("vna-j-scandata")) return false;
		while (xmlLike.continueUntilEnd("vna-j-scandata")) {
			double r=0,x=0,f=0;
			if (xmlLike.takeTagIf("samples")) {
				while (xmlLike.continueUntilEnd("samples")) {
					if (xmlLike.takeTagIf("sample")) {
						while (xmlLike.continueUntilEnd("sample")) {
							String name = xmlLike.peekName();
							if (name.equals("x")) {
								xmlLike.takeEntityIf("x");
								x = xmlLike.getDouble();
							}
							else if (name.equals("r")) {
								xmlLike.takeEntityIf("r");
								r = xmlLike.getDouble();
							}
							else if (name.equals("frequency")) {
								xmlLike.takeEntityIf("frequency");
								f = xmlLike.getDouble();
							}
							else xmlLike.discardEntity();
						}
						impedances.addItem(f/1000000.0, r, x);
					}
					else xmlLike.discardEntity();
				}
			}
			else xmlLike.discardEntity();
		}
		return true;
	}
	/**
	 * The first line is the reference impedance. After it come groups of three lines (frequency in
	 * MHz, reflection magnitude, angle in degrees), each optionally followed by one blank line.
	 * Fewer than three leftover lines are ignored, and a non-numeric line anywhere returns false.
	 */
	public boolean readGAMFileImpedances(Impedances impedances,String fName) {
		ArrayList<String> lines = FileUtilities.readEntireFileToStringArrayList(new File(fName));
		if (lines == null || lines.size() == 0) return false;
		try {
			double Zo = Double.parseDouble(lines.get(0));
			lines.remove(0);

			while (lines.size() >= 3) {
				double freqMHz = Double.parseDouble(lines.get(0));
				lines.remove(0);
				double gammaMag = Double.parseDouble(lines.get(0));
				lines.remove(0);
				double gammaAng = Double.parseDouble(lines.get(0));
				lines.remove(0);
				// skip an optional blank separator line
				if (lines.size() > 0 && lines.get(0).length()==0) lines.remove(0);

				// Example: magnitude 0.5 at 180 degrees gives gamma = -0.5 + 0j, which
				// SCMath.arcGamma turns into the R and X stored.
				gammaAng = gammaAng/360.0*Math.PI*2.0;// degrees to radian
				Complex gamma = new Complex(gammaMag*Math.cos(gammaAng),
						            		gammaMag*Math.sin(gammaAng));
				Complex aGamma = SCMath.arcGamma(gamma, new Complex(Zo,0));
				impedances.addItem(freqMHz, aGamma.real(),aGamma.imag());
			}
			return true;
		}
		catch (NumberFormatException nf) {
			return false;
		}
		
	}
	/**
	 * Must match the file's first characters exactly, with no leading whitespace.
	 */
	String xmlHeaderString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Expects plist, then dict. It skips entities until an array is found, and each dict in the
	 * array must hold key/real pairs in the order frequency, r, x. Any XMLLike parse error gives
	 * false.
	 */
	public boolean newReadRigExpert(Impedances impedances,String fName) {
		String all,name;
		Double f,r,x;
		try {
			all = FileUtilities.readEntireFileToString(new File(fName));
			if (all == null) return false;//unlikely IO Error

			if (!all.startsWith(xmlHeaderString)) return false;
			
			all = all.substring(xmlHeaderString.length());
			XMLLike xmlLike = new XMLLike(all);
			if (!xmlLike.takeTagIf("plist")) return false;
			if (!xmlLike.takeTagIf("dict")) return false;

			while (true) { //skip entities until we find the array
				if (xmlLike.amAtEnd()) return false;
				name = xmlLike.peekName();
				if (name == null) return false;//unexepected  E.O.F. or unrecognized 
				if (xmlLike.takeTagIf("array")) break;//found the data, let's go
				xmlLike.takeEntityIf(name);
			}
			if (xmlLike.amAtEnd()) return false;
			//we have the array
			while(xmlLike.takeTagIf("dict")) {
				f = getKeyVal(xmlLike,"freq");
				r = getKeyVal(xmlLike,"r");
				x = getKeyVal(xmlLike,"x");
				impedances.addItem(f, r, x);
				xmlLike.mustEnd("dict");
			}
			xmlLike.mustEnd("array");
		}
		catch (XMLLike.XMLException xe) {
			return false;
		}
		return true;
	}
	//the following is specific to RigExpert
	public Double getKeyVal(XMLLike xmlLike, String name) {
		if (xmlLike.takeEntityIf("key")) {
			xmlLike.getEscapedTextString();
			if (xmlLike.takeEntityIf("real")) {
				String value = xmlLike.getEscapedTextString();
				return Double.valueOf(value);
			}
		}
		return null;
	}

	
	/**
	 * Every error in this class is reported through this method; when GBL.noWarnings is set, the
	 * readers fail silently and just return null or false.
	 */
	public static void doDialog(String message) {
		if (GBL.noWarnings) return;
		JOptionPane.showMessageDialog(GBL.theFrame,
				message,
				"Error",
				JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * True only for Yes; closing the dialog counts as No.
	 */
	public static boolean confirmDialog(String n) {
		int rval = JOptionPane.showConfirmDialog(GBL.theFrame,n,"",JOptionPane.YES_NO_OPTION);
		if (rval == JOptionPane.YES_OPTION) return true;
		return false;
	}
	/**
	 * Both values are read once, when the class loads.
	 */
	public static String userHome = System.getProperty("user.home");
	public static String fileSeparator = System.getProperty("file.separator");
	/**
	 * With home /home/u, /home/u/ant/a.s1p becomes ~/ant/a.s1p. The separator is part of the test,
	 * so /home/u2/x is left unchanged.
	 */
	public static String makeRelative(String path) {
		if (path.startsWith(userHome + fileSeparator)) {
			path = "~" + path.substring(userHome.length());		
		}
		return path;
	}
	/**
	 * The inverse of makeRelative: ~/ant/a.s1p becomes /home/u/ant/a.s1p, and a path starting with
	 * ~other is left unchanged.
	 */
	public static String makeAbsolute(String path) {
		if (path.startsWith("~" + fileSeparator)) {
			path = userHome + path.substring(1);		
		}
		return path;
	}
}
