package obveDex;

import LinearAlgebra.ComplexMatrices;
import LinearAlgebra.MatricesException;
import LinearAlgebra.MatrixFrame;

import jalnobex.Complex;
import jalnobex.GBL;

import java.util.ArrayList;
import java.util.TreeMap;

import misaNex.ABCD;
import misaNex.Y;

/**
 * This contains a list of Circuit Elements and handes the Modified Nodal Analysis.
 * 
 */
public class Netlist {
	boolean debug = false;
	int debugFlags = 0;
	/** test flags in debugFLags.
	 * @param what the flag bits to test.
	 * @return true if any of the bits are set. */
	boolean debugP(int what) {
		if ((debugFlags & what) != 0) return true;
		return false;
	}

	/**
	 * Per-node record; number is the node's row and column index, assigned by ensureNode in the
	 * order nodes are first seen.
	 */
	class NodeInfo {
		String key;
		int number;
		String name = "";
		
		public NodeInfo( String nodeName) {
			name = nodeName;
		}
		@Override
		public String toString() {
			String rval = "";
			rval += "NodeInfo[" + number +"] name:" + name;
			return rval;
		}
	}

	/**
	 * One circuit element as added by addElement; postProcess changes type, values and nodes in
	 * place.
	 */
	class Element {
		char type;
		String ident;
		Complex[] values;
		String[] nodes;

		public Element(char type, String ident, Complex[] values, String... nodes) {
			this.type = type;
			this.ident = ident;
			this.values = values;
			this.nodes = nodes;
		}
		@Override
		public String toString() {
			String rval = "";
			rval += "Element[" + type + "] ident:" + ident + " values:" + java.util.Arrays.toString(values)
					+ " nodes:" + java.util.Arrays.toString(nodes);
			return rval;
		}
	}

	ArrayList<Element> elements = new ArrayList<Element>();
	/**
	 * Keyed by node name; stampMatrix clears and refills it on every stamp, so numbers only hold
	 * for the current matrix.
	 */
	TreeMap<String,NodeInfo> nodes = new TreeMap<String,NodeInfo>();

	Matrix matrix;	// stamped input matrix
	Matrix lastSolution;	// a solved stamped version of a matrix
	Matrix failedMatrix;	// matrix state when eliminate failed.
	
	public Netlist() {
	}
	
	/** remove all elements from the netlist.
	 * 
	 */
	public void clear() {
		// Only the element list is emptied; nodes and matrices stay until the next stampMatrix
		// rebuilds them. The next elements are not yet post processed.
		elements.clear();
		hasBeenPostProcessed = false;
	}
	
	/** find a the netlist Element that matches an ident
	 * @param ident the string to match.
	 * @return the The element or null if not found.
	 */
	Element findElement(String ident) {
		for (Element e : elements) {
			if (e.ident.equals(ident)) return e;
		}
		return null;
	}
	
	/**
	 * Convert a list of arguments into an array of Complex numbers
	 * @param values a list of Complex values that are passed in as function 
	 * arguments e.g. new Complex[] { a1, b1, c1} can be written as asComplexArray( a1, b1, c1)
	 * @return the new values array.
	 */
	Complex[] asComplexArray(Complex ...values) {
		return values;
	}
	
	/**
	 * Convert a list of arguments into an array of integers
	 * @param values a list of integer values that are passed in as function arguments
	 * e.g. new int[] {a1, b1, c1} can be written as asIntArray(a1,b1,c1)
	 * @return the new values array.
	 */
	int[] asIntArray(int ... values) {
		return values;
	}
	
	/**
	 * postProcess rewrites element nodes in place, so stampMatrix only calls it while this is
	 * false.
	 */
	boolean hasBeenPostProcessed = false;
	/** do post processing on components in netlist.
	 * This rewires the controlling sources of F or H devices, which are
	 * named by the third node of the F or H element, and merges each K
	 * element with the components it couples.
	 * @return the null or a string containing error messages.
	 */
	public String postProcess() {
		int wireNumber = 0;
		String errors = "";
		hasBeenPostProcessed = true;
		for (Element e : elements) {
			if (e.type == 'H' || e.type == 'F') {
				// For F and H, nodes[2] holds the ident of the element whose current controls it.
				Element sns = findElement(e.nodes[2]);
				if (sns == null) {
					errors += "\nMissing component:" + e.nodes[2];
					// Type '-' makes stampMatrix skip this element.
					e.type = '-';
				} else {
					// Example: V1 on (a,b) with F1 naming V1 gives F1.nodes[3]=b, V1.nodes[1]=_w1
					// and F1.nodes[2]=_w1, so V1's current now flows through F1's sensing branch
					// from _w1 to b.
					e.nodes[3] = sns.nodes[1];	// move driven wire from V element 
					// wireNumber only grows, so each moved wire gets a distinct name _w1, _w2 and
					// so on.
					sns.nodes[1] = "_w"+(++wireNumber);	// replace with an unused wire name.
					e.nodes[2] = sns.nodes[1];
				}
			}
			if (e.type == 'K') {
				// replace the K element with its set of nodes and a vector of 
				// currents, one for each input inductor.
				e.type = 'k';
				int num = e.nodes.length;
				// Layout: num terminal pairs first, then num current names. Example: coupling L1
				// and L2 gives [a1,b1,a2,b2,L1.i,L2.i].
				String newNodes[] = new String[num*3];
				// One value per coupled component, then the coupling coefficient last.
				Complex newValues[] = new Complex[num+1];
				for (int i=0; i<e.nodes.length; i++) {
					Element comp = findElement(e.nodes[i]);
					if (comp == null) {
						errors += "\nMissing component:" + e.nodes[i];
						e.type = '-';
					} else {
 						// The coupled component is stamped only through the 'k' element, never on
 						// its own.
 						comp.type = '-'; // kill old component
						newNodes[i*2+0] = comp.nodes[0];
						newNodes[i*2+1] = comp.nodes[1];
						
						// fake internal component names used to track current flow.
						newNodes[num*2+i] = comp.ident + ".i";
						newValues[i] = comp.values[0];
					}
				}
				newValues[newValues.length-1] = e.values[0];
				e.values = newValues;
				e.nodes = newNodes;
			}
		}
		// null means no errors; otherwise each error starts on a new line.
		if (errors.equals("")) return null;
		return errors;
	}
	
	/** compute the abcd of the netlist.
	 * Currently this returns a new default ABCD.
	 * @param port the name of the port.
	 * @return the ABCD.
	 */
	public ABCD computeABCD(String port) {
		return new ABCD();
	}
	
	boolean hasBeenProcessed = false;

	/** add a element to the list of circuit elements
	 * @param type the defines what kind of element it is.
	 *  '=' an equation.
	 *  'I' is a current source, values[0] is the value of the current in Amps.
	 *  'V' is a voltage source, values[0] is the value of the voltage in Volts.
	 *  'Y' is a admittance source, values[0] is the value of the admittance in Siemens.
	 * @param loc the name of this circuit element e.g. R1 or Q2B1.
	 * @param values a array of values depending on the element type.
	 * @param nodeNames name of the nodes that this element connects to.
	 */
	public void addElement(char type, String loc, Complex[] values, String ... nodeNames ) {
		hasBeenProcessed = false;
		if (loc.equals("debug")) {
			// The int cast drops the fraction and the imaginary part.
			debugFlags = (int) values[0].real();
		}
		// This runs before the 'V' check below, so the replacing source also gets its internal
		// current node.
		if (type == 'Y' && values[0].magnitude() > 1e50) {
			// a very large admittance is a short circuit. replace with a 0 volt source.
			type = 'V';
			values[0] = Complex.ZERO;
		}
		// Only a two-node source is extended; a source given three nodes keeps its own third name.
		if (type == 'V' && nodeNames.length == 2) {
			// voltage source doesn't have a third 'internal' node, and we need one.
			// so add one to the list. This is used to capture the current through this
			// device.
			nodeNames = new String[] { nodeNames[0], nodeNames[1], loc+".i" };
		}
		// Controlled sources are recognised by the prefix of loc, not by type; each gets extra
		// internal branch-current nodes named after loc.
		if (loc.startsWith("vcvs") && nodeNames.length==4) {
			nodeNames = new String[] { nodeNames[0], nodeNames[1], nodeNames[2], nodeNames[3], loc+".Ipq" };
		}
		if (loc.startsWith("cccs") && nodeNames.length==3) {
			// "toBeReplaced" fills nodes[3] until postProcess overwrites it with the controlling
			// element's wire.
			nodeNames = new String[] { nodeNames[0], nodeNames[1], nodeNames[2], "toBeReplaced", loc+".Ikl" };
		}
		if (loc.startsWith("ccvs") && nodeNames.length==3) {
			nodeNames = new String[] { nodeNames[0], nodeNames[1], nodeNames[2], "toBeReplaced", loc+".Ikl"
					, loc+".Ipq" };
		}
		Element newElement = new Element(type, loc, values, nodeNames);
		
		// An unknown type is reported and the element is never added.
		if ("VYI-GEFH?TK=".indexOf(type) < 0) {
			GBL.theWarnDialog.addWarn("obveDex Internal", 
					"obveDex intern error unknown string:" + type);
			return;
		}
		elements.add(newElement);
		return;
		
	}
	
	/** a matrix of complex numbers with a set of row labels.
	 */
	class Matrix {
		Complex m[][];	
		String rowNames[]; // names of the rows
		public Matrix() {			
		}
		public Matrix(int rows, int cols) {
			m = new Complex[rows][];
			rowNames = new String [rows]; 
			for (int row=0; row<m.length; row++) {
				m[row] = new Complex[cols];
				for (int col=0; col<m[row].length; col++) {
					m[row][col] = Complex.ZERO;
				}
				rowNames[row] = "";
			}
		}
		
		/** add in an Complex to the matrix[r,c]
		 * @param r the row index of a element to add in
		 * @param c the column index of a element to add in.
		 * @param addin the complex number to add in.
		 */
		public void addIn(int r, int c, Complex addin) {
			m[r][c] = m[r][c].plus(addin);
		}
		
		/** get a element from the sub array
		 * @param r the row of element to access
		 * @param c the column
		 * @return the complex number.
		 */
		public Complex m(int r, int c) {
			return m[r][c];
		}
		
		/** set the rowNames[x] = name + ext.
		 * @param name the name to set
		 * @param ext the extension appended to the name.
		 */
		public void setName(String name, String ext) {
			// The name must already have been registered by ensureNode, otherwise get returns null
			// and this throws NullPointerException.
			int j = nodes.get(name).number;
			rowNames[j] = name + ext;
		}
		
		/** get the name for a specified row.
		 * @param r the row number
		 * @return the name
		 */
		public String getName(int r) {
			return rowNames[r];
		}
		
		/** set the names attached to an element.
		 * @param e the element
		 * @param num the number of nodes to set
		 * @param ext the extension appended to each name.
		 */
		public void setNames(Element e, int num, String ext) {
			// Names nodes[num-1] down to nodes[0].
			while (--num >= 0) {
					setName(e.nodes[num], ext);
			}
		}
		
		/** copy a matrix.
		 * @return the copy; the matrix data is not shared, the row names array is.  
		 */
		public Matrix copy() {
			Matrix rval = new Matrix();
			rval.m = new Complex[m.length][];
			rval.rowNames = new String [rowNames.length];
			for (int row=0; row<m.length; row++) {
				rval.m[row] = new Complex[m[row].length];
				for (int col=0; col<m[row].length; col++) {
					rval.m[row][col] = m[row][col];
				}
				rval.rowNames[row] = rowNames[row];
			}
			// Both matrices use one rowNames array, so renaming a row in either shows in the
			// other.
			rval.rowNames = rowNames;
			return rval;
		}
	}
	
	int nextNodeNum;
	
	/** add into the list of nodes a named node.
	 * If it already exists it isn't added.
	 * @param name the name if this node
	 */
	public void ensureNode(String name) {
		if (! nodes.containsKey(name)) {
			NodeInfo node = new NodeInfo(name);
			// Numbers run 0,1,2... in first-seen order; stampMatrix resets nextNodeNum to 0 first.
			node.number = nextNodeNum++;
			nodes.put(name, node);
		}
	}

	/* add in an admittance between two nodes:
     * [rows[0]][cols[0]] and [rows[1]][cols[1]] get +val,
     * [rows[0]][cols[1]] and [rows[1]][cols[0]] get -val.
     * @param matrix the to be modified matrix
     * @param rows the two row indices
     * @param cols the two column indices
     * @param val is the admittance value to be applied.
     */
	public void stampX(Matrix matrix, int[] rows, int[] cols, Complex val) {
		matrix.addIn(rows[0], cols[0], val);
		matrix.addIn(rows[1], cols[1], val);
		matrix.addIn(rows[0], cols[1], val.negate());
		matrix.addIn(rows[1], cols[0], val.negate());
	}
	
	/** add in an admittance into the matrix for idx[] nodes.
	 * That is idx[0], idx[1] are connected by admittance val.
	 * @param matrix the modified matrix
	 * @param idx the list of row and col index numbers.
	 * @param val the admittance that is applied.
	 */
	public void stampX(Matrix matrix, int[] idx, Complex val) {
		stampX(matrix, idx, idx, val);
	}
	
	/**
	 * Stamp the net list into the matrix so it can be solved.
	 * NOTE: user does not set the size of the matrix.
	 */
	public void stampMatrix() {
		// With no elements the previous matrix is kept.
		if (elements.size() == 0) return;
		if (! hasBeenPostProcessed) {
			// Must run before node numbering, because it renames nodes; elements it cannot resolve
			// are marked '-' and skipped below.
			postProcess();
		}
		this.nodes.clear();
		nextNodeNum = 0;
		
		Integer chosenVoltage = null;	// the node that is set to ground.
		
		for (Element e : elements) {
			if (e.type == '-') continue;
			for (String n : e.nodes) ensureNode(n);
		}
		
		if (debug) System.out.println("Netlist:\n"+this);
		
		// The result column sits right after the n unknown columns.
		int resultColumn = nextNodeNum;
		
		matrix = new Matrix(nextNodeNum,nextNodeNum+1+nextNodeNum);	// voltages and interior currents are unknowns
		// Each row i gets a 1 in column n+1+i, an identity block right of the result column.
		for(int i=0; i<nextNodeNum; i++) {
			// put in some makeup which will disappear if all is normal
			matrix.m[i][nextNodeNum+1+i] = Complex.ONE;
		}
		
		// stamp each element into the matrix.
		for (Element e : elements) {
			if (e.type == '-') continue;
			if (e.type == '=') {
				processEquation(matrix, e);
				continue;
			}
			if (e.type == 'k') {
				processK(matrix, e);
				continue;
			}
			if (e.type == 'Y') {
				int i = nodes.get(e.nodes[0]).number;
				int j = nodes.get(e.nodes[1]).number;
				matrix.setName(e.nodes[0], ".v");
				matrix.setName(e.nodes[1], ".v");
				stampX(matrix, asIntArray(i,j), e.values[0] );
				continue;
			}
			if (e.type == 'V') {
				int k = nodes.get(e.nodes[0]).number;
				int l = nodes.get(e.nodes[1]).number;
				int c = nodes.get(e.nodes[2]).number;
				matrix.setName(e.nodes[0], ".v");
				matrix.setName(e.nodes[1], ".v");
				matrix.setName(e.nodes[2], "");
				// Row c is the branch equation v(k) - v(l) = value.
				matrix.addIn(c, k, Complex.ONE);
				matrix.addIn(c, l, Complex.MONE);
				matrix.addIn(c, resultColumn, e.values[0]);
				
				// the source current enters the node equations of k and l.
				matrix.addIn(k, c, Complex.ONE);
				matrix.addIn(l, c, Complex.MONE);
				// The negative node of the first voltage source becomes ground.
				if (chosenVoltage == null) {
					chosenVoltage = l;
				}
				continue;
			}
			if (e.type == 'I') {
				int i = nodes.get(e.nodes[0]).number;
				int j = nodes.get(e.nodes[1]).number;

				matrix.setName(e.nodes[0], ".v");
				matrix.setName(e.nodes[1], ".v");
				// Source current leaves node i and enters node j, so the right-hand side gets
				// -value at i and +value at j.
				matrix.addIn(j, resultColumn, e.values[0]);
				matrix.addIn(i, resultColumn, e.values[0].negate());
				continue;
			}

			if (e.ident.startsWith("vccs")) {
				Complex gain = e.values[0];
				int p = nodes.get(e.nodes[0]).number;	// positive output
				int q = nodes.get(e.nodes[1]).number;	// negative output
				int k = nodes.get(e.nodes[2]).number;	// positive controlling total
				int l = nodes.get(e.nodes[3]).number;	// negative controlling total
				matrix.setNames(e, 4, ".v");
				// Injects gain*(v(k)-v(l)) into p and its negative into q.
				matrix.addIn(p, k, gain);
				matrix.addIn(p, l, gain.negate());
				matrix.addIn(q, l, gain);
				matrix.addIn(q, k, gain.negate());
				continue;
			}
			
			if (e.ident.startsWith("cccs")) {
				Complex gain = e.values[0];
				int p = nodes.get(e.nodes[0]).number;	// positive output
				int q = nodes.get(e.nodes[1]).number;	// negative output
				int k = nodes.get(e.nodes[2]).number;	// result found here.
				int l = nodes.get(e.nodes[3]).number;	// result found here.
				int s = nodes.get(e.nodes[4]).number;	// result from here.
				matrix.setNames(e, 4, ".v");
				matrix.setName(e.nodes[4],"");
				// Row s forces v(k) - v(l) = 0, so s carries the sensed current, which is scaled
				// by gain into p and q.
				matrix.addIn(k, s, Complex.ONE);
				matrix.addIn(l, s, Complex.MONE);
				matrix.addIn(p, s, gain);
				matrix.addIn(q, s, gain.negate());
				
				matrix.addIn(s, k, Complex.ONE);
				matrix.addIn(s, l, Complex.MONE);
				continue;
			}

			if (e.ident.startsWith("vcvs")) {
				Complex gain = e.values[0];
				int p = nodes.get(e.nodes[0]).number;	// positive output
				int q = nodes.get(e.nodes[1]).number;	// negative output
				int k = nodes.get(e.nodes[2]).number;	// positive controlling differential
				int l = nodes.get(e.nodes[3]).number;	// negative controlling differential
				int s = nodes.get(e.nodes[4]).number;	// result from here.
				matrix.setNames(e, 4, ".v");
				matrix.setName(e.nodes[4],"");
				matrix.addIn(p, s, Complex.ONE);
				matrix.addIn(q, s, Complex.MONE);

				// Row s is v(p) - v(q) - gain*(v(k) - v(l)) = 0; s is the output branch current.
				matrix.addIn(s, k, gain.negate());
				matrix.addIn(s, l, gain);
				matrix.addIn(s, p, Complex.ONE);
				matrix.addIn(s, q, Complex.MONE);
				continue;
			}
			
			if (e.ident.startsWith("ccvs")) {
				Complex gain = e.values[0];
				int p = nodes.get(e.nodes[0]).number;	// positive output
				int q = nodes.get(e.nodes[1]).number;	// negative output
				int k = nodes.get(e.nodes[2]).number;	// input from here.
				int l = nodes.get(e.nodes[3]).number;	// input from here.
				int s = nodes.get(e.nodes[4]).number;	// input from here.
				int t = nodes.get(e.nodes[5]).number;	// output from here.
				matrix.setNames(e, 4, ".v");
				matrix.setName(e.nodes[4],"");
				matrix.setName(e.nodes[5],"");
				
				matrix.addIn(k,s, Complex.ONE);	// the input current goes from k to l.
				matrix.addIn(l,s, Complex.MONE);
				matrix.addIn(p,t, Complex.ONE);	// caused voltage between p and q.
				matrix.addIn(q,t, Complex.MONE);
				// Row s forces v(k) - v(l) = 0 so s is the sensed current.
				matrix.addIn(s,k, Complex.ONE);	// stamps for current from k to l
				matrix.addIn(s,l, Complex.MONE);

				matrix.addIn(t,p,Complex.ONE);	// the voltage h*i appears between p & q
				matrix.addIn(t,q,Complex.MONE);
				// Row t is v(p) - v(q) - gain*i(s) = 0.
				matrix.addIn(t,s,gain.negate());
				
				continue;			
			}

			if (e.ident.startsWith("trans")) {
				processTrans(matrix, e);
				continue;				
			}

			if (e.ident.equals("debug")) continue;
			GBL.theWarnDialog.addWarn("ModifiedNodeAnalysis unknown element type", ""+e);
		}

		// Without a voltage source node 0 is ground.
		if (chosenVoltage == null) chosenVoltage = 0;	// no voltage source, ground node 0.
		
		// zero row and column of grounded node and set its diagonal
		setGround(chosenVoltage, matrix);
		
		// Until solve runs, lastSolution is the stamped matrix itself, not a copy.
		lastSolution = matrix;
	}

	/**
	 * Add in an equation into the matrix.
	 * e.g. k*v1 +l*v2 + m*v3 ... +u*vm = v for real elements.
	 * or is a list of 'elements' we create all the functional pieces
	 * of the Elements to be entered into the matrix.
	 * We handle the complex element version too.
	 *
	 * @param m is the matrix that contains the system to solve.
	 * @param e is the element defining the connections and the
	 * 		equation values a1, b1, a2, b2, ... and a final constant.
	 */
	public void processEquation(Matrix m, Element e) {
		// The last node names the equation row; the others are its variables.
		int [] pn = mapNamesToNumbers(m, e.nodes.length, e);
		int row = pn[pn.length-1];
		for (int i=0; i<pn.length-1; i++) {
			// Example: nodes [a,b,eq] with values [k1,c1,k2,c2,v]: row eq gets k1 at a and k2 at
			// b, rows a and b get c1 and c2 at column eq; values needs 2*(nodes-1)+1 entries.
			m.addIn(row, pn[i], e.values[i*2]);
			m.addIn(pn[i], row, e.values[i*2+1] );
		}
		// The constant is the right-hand side, in the result column n.
		m.addIn(row, m.m.length, e.values[e.values.length-1] );
	}
	
	/** map Element connection names into matrix numbers.
	 * A list of the row/column number of each connection
	 * to an element is returned.
	 * @param m is the Matrix onto which the connection names will be entered.
	 * @param num is the number of connections into this element
	 * @param e is the element that is connecting to.
	 * @return the array of row/column numbers to that each element node.
	 */
	int[] mapNamesToNumbers(Matrix m, int num, Element e) {
		int [] pn = new int [num]; 
		for (int i=0; i<pn.length; i++) {
			pn[i] = nodes.get(e.nodes[i]).number;
			// Plain node names are voltages and get ".v"; dotted names such as L1.i are internal
			// currents and keep their name.
			if (e.nodes[i].indexOf('.') < 0) {
				m.rowNames[pn[i]] = e.nodes[i] + ".v";	// make sure its a voltage.
			} else {
				m.rowNames[pn[i]] = e.nodes[i];			// already named.
			}
		}
		return pn;
	}

	/** process the k component of a K element.
	 * @param matrix the matrix to put K into
	 * @param e the K element.
	 */
	public void processK(Matrix matrix, Element e) {
		// Uses the layout built by postProcess: terminal pairs, then one current name per coupled
		// component, values ending with the coupling coefficient.
		int pn[] = mapNamesToNumbers(matrix, e.nodes.length, e);
		int num = e.values.length-1;
		Complex k = e.values[e.values.length-1];
		for(int i=0; i<e.values.length-1; i++) {
			int portA = pn[i*2+0];
			int portB = pn[i*2+1];
			int row = pn[num*2+i];
			// Current row: -v(a) + v(b) plus impedance terms; the current enters KCL at a and
			// leaves at b.
			matrix.addIn(row, portA, Complex.MONE);
			matrix.addIn(row, portB, Complex.ONE);
			matrix.addIn(portA, row, Complex.ONE);
			matrix.addIn(portB, row, Complex.MONE);
			for (int j=0; j<e.values.length-1; j++) {
				int col = pn[num*2+j];
				Complex z1 = e.values[i].inverse();
				Complex z2 = e.values[j].inverse();
				// Example: z1=4, z2=9, k=0.5 gives zm = 0.5*2*3 = 3.
				Complex zm = (z1.sqrt()).times(z2.sqrt()).times(k);
				if (row==col) matrix.addIn(row, row, z1);
				else matrix.addIn(row, col, zm);
			}
		}
	}
	
	/** process the trans component of an element.
	 * @param m the matrix to put the element into
	 * @param e the element holding the info.
	 */
	public void processTrans(Matrix m, Element e) {
		int[] pn = mapNamesToNumbers(m, 4, e);
		for (int i=0; i<pn.length; i++) {
			for (int j=0; j<pn.length; j++) {
				// Nodes 0,1 form one pair and 2,3 the other; crossing pairs uses values[1], the
				// same pair values[0].
				boolean useS = (i & 2) != (j & 2);	// 1 of i or j is in second half.
				// Example: row 0 gets +v0, -v0, -v1, +v1 for columns 0..3; row 2 gets -v1 at
				// column 0 and +v0 at column 2.
				boolean neg = ((i + j + (i>>1) + (j>>1)) & 1) != 0;
				Complex sign = neg ? Complex.ONE.negate() : Complex.ONE;
				Complex value = useS ? e.values[1] : e.values[0];
				m.addIn(pn[i], pn[j], value.times(sign));
			}
		}
	}

	/** solve the currently stamped matrix and find the ABCD matrix.
	 * @return the ABCD matrix.
	 * @throws MatricesException 
	 */
	public ABCD solveForABCD() throws MatricesException {
		// Eliminating a copy keeps the stamped matrix for reuse; failedMatrix is set before
		// eliminate so a thrown exception leaves the partly eliminated copy to show.
		Matrix m = matrix.copy();
		failedMatrix = m;
		ComplexMatrices.eliminate(m.rowNames, m.m);
		lastSolution = m;
		// Example: n=5 reads rows 3,4 at columns 9,10.
		int rows = m.m.length;
		int cols = m.m[0].length;
		Y y = new Y(m.m[rows-2][cols-2].negate(),
					m.m[rows-1][cols-2].negate(),
					m.m[rows-2][cols-1].negate(),
					m.m[rows-1][cols-1].negate());
		return y.abcd();
 	}
	
	/**
	 * Solve the currently stamped matrix.
	 * @return true if the matrix was eliminated.
	 * @throws MatricesException 
	 */
	public boolean solve() throws MatricesException {
		Matrix m = matrix.copy();
		failedMatrix = m;
		ComplexMatrices.eliminate(m.rowNames, m.m);
		lastSolution = m;
		// Failure is signalled only by MatricesException; a normal return is always true.
		return true;
	}
	
	/** set the result column value for a row of the stamped matrix.
	 * @param name the name of row, a source (I or V)
	 * @param value the actual current or voltage value to use.
	 * @throws NetlistException if the name is not in the netlist as a node.
	 */
	public void setInResultColumn(String name, Complex value) throws NetlistException {
		for (int i=0; i<matrix.rowNames.length; i++) {
			if (matrix.rowNames[i].equals(name)) {
				// Column m.length is n, the result column; the first row whose name matches
				// exactly, such as "a.v", is set.
				matrix.m[i][matrix.m.length] = value;
				return;
			}
		}
		throw new NetlistException("Netlist can't set node:"+name);
	}
	
	/** get the result column value of a row of the last solution.
	 * @param name the name of row
	 * @return the result value of the last solve for this name.
	 * @throws NetlistException if the name is not in the netlist as a node.
	 */
	public Complex getInResultColumn(String name) throws NetlistException {
		String [] rowNames = lastSolution.rowNames;
		for (int i=0; i<rowNames.length; i++) {
			if (rowNames[i].equals(name)) {
				return lastSolution.m[i][lastSolution.m.length];
			}
		}
		throw new NetlistException("Netlist can't get node:"+name);
	}
	
	/**
	 * zero the row and column 'which', leaving a 1 on the diagonal.
	 * @param which the node number which is set to be 0 volts.
	 * @param matrix the matrix to modify.
	 */
	public void setGround(int which, Matrix matrix) {
		Complex data[][] = matrix.m;
		for (int row=0; row<data.length; row++) {
			// Only the first n columns are cleared; the ground row keeps its result and makeup
			// entries.
			data[row][which] = Complex.ZERO;
			data[which][row] = Complex.ZERO;
			data[which][which] = Complex.ONE;
		}		
	}
	
	@Override
	public String toString() {
		String rval = "Netlist:\n";
		for (Element e : elements) {
			rval += "\t"+e.toString()+"\n";
		}
		return rval;
	}

	/** get the row names of the stamped matrix
	 * @return the String[] of the row names
	 */
	public String [] getRowNames() {
		return matrix.rowNames;
	}
	
	/**
	 * Show the failed (non-eliminated) matrix in this matric frame
	 * @param matrixFrame
	 */
	public void showFailedMatrixIn(MatrixFrame matrixFrame) {
		if (null == matrixFrame) return;
		matrixFrame.showMatrix(failedMatrix.rowNames, failedMatrix.m);
	}
	
	/**
	 * Show the last solution matrix in this matric frame
	 * @param matrixFrame
	 */
	public void showMatrixIn(MatrixFrame matrixFrame) {
		if (null == matrixFrame) return;
		matrixFrame.showMatrix(lastSolution.rowNames, lastSolution.m);
	}
}
