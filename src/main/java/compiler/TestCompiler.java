/*
 * Runs two timing benchmarks, then opens an editable document window that recompiles its whole
 * text on every change. It either marks each reported error or builds an Execute from the compiled
 * code. The inner E classes form a small expression tree evaluated by repeated eval calls, and
 * mySin caches sine values in a TreeMap.
 */
package compiler;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import utilities.ScrolledDocument;

public class TestCompiler {

    int asInt(Object w) {
	return (Integer) w;
    }

    TreeMap<Double, Double> vals = new TreeMap<Double, Double>();
    /**
     * Caches by exact argument; fooTest passes only 4000 distinct values, so most calls are map
     * hits.
     */
    double mySin(double x) {
	Double val = vals.get(x);
	if (val == null) {
	    val = Math.sin(x);
	    vals.put(x, val);
	}
	return val;
    }

    public void fooTest() {
	long start = new Date().getTime();
	double sum = 0;
	int i = 0;
	int j = 0;
	for (i = 0; i < 4000; i++) {
	    for (j = 0; j < 250; j++) {
		sum += mySin(Math.PI*2*i/360.0);
	    }
	}
	long now = new Date().getTime();
	// After the loops i is 4000 and j is 250, so the elapsed milliseconds are divided by 4250.
	System.out.println("diff:" + ((now-start)/((double)(j + i))) + " sum:" + sum);
    }
    
    /**
     * u and v hold the node's value; the base eval returns the node unchanged, so a plain E acts
     * as a constant or variable.
     */
    class E {
	double u, v;
	public E eval() { return this;};
	public E() { u = 0; v = 0; }
	public E(double uValue) { u = uValue; v = 0; }
	public E(double uValue, double vValue) { u = uValue; v = vValue; }
	public E(E first) { left = first; }
	public E(E first, E second) { left = first; right = second; }
	E left;
	E right;
    }

    class Adder extends E {
	public Adder(E first, E second) {
	    left = first;
	    right = second;
	}
	    
	/**
	 * Reads the children's current values without evaluating them.
	 */
	public E eval() {
	    u = left.u + right.u;
	    v = left.v + right.v;
	    return this;
	}
    }

    class Assign extends E {
	public Assign(E first, E second) {
	    left = first;
	    right = second;
	}
	    
	public E eval() {
	    right.eval();
	    left.u = right.u;
	    left.v = right.v;
	    return this;
	}
    }
    
    class LE extends E {
	public LE(E first, E second) {
	    left = first;
	    right = second;
	}
	    
	public E eval() {
	    left.eval();
	    right.eval();
	    if (left.u <= right.u) {
		u = 1;
	    } else {
		u = 0;
	    }
	    return this;
	}
    }

    E sum;

    public void loop() {
	E i = new E();
	sum = new E();
	E to = new E(100000000);
	Assign inc = new Assign(i, new Adder(i, new E(1)));
	Assign acc = new Assign(sum, new Adder(sum, i));
	LE le = new LE(i, to);
	
	// sum gains i before i is incremented, so the loop ends with sum 0+1+...+100000000 =
	// 5000000050000000, exact in a double since every partial sum stays below 2^53.
	while (le.eval().u != 0) {
	    acc.eval();
	    inc.eval();
	}
    }

    public void addTest() {
	long startTime = new Date().getTime();
	loop();
	System.out.println("elapsed:" + (new Date().getTime() - startTime));
	System.out.println("Sum:" + sum.u);
    }

    public void test(final JFrame inside) {
	
	addTest();
	
	fooTest();

	final ScrolledDocument sd = new ScrolledDocument("compilerTest");
	sd.setLocation(inside.getLocationOnScreen());
	sd.setSize(500, 400);
	sd.addRealChangeListener(new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
		    String str = sd.safeGetText();
		    Compiler compile = new Compiler();
		    I code = compile.doCompile(str);
		    // Errors come from a fresh Compiler on each change; old marks are cleared first so
		    // only this text's errors show.
		    ArrayList<ErrorIndicator> errors = compile.getErrors();
		    sd.clearErrors();
		    if (errors.size() != 0) {
			for (ErrorIndicator ei : errors) {
			    System.out.println("ERROR:" + ei.message + " @ " + ei.str);
			    sd.showAsError(ei.start, ei.str);
			}
		    } else {
			Execute execute = new Execute(code);
		    }
		}
	    });
    }
}
