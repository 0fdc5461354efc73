package milavik;

import graphics.GraphicElement;

import java.util.ArrayList;

//   Thread one:  the Result.java calculation engine
// 
//   the Result runs in a thread to execute calculations.
//   a mechanism allows user thread operations to occur 
//   while the Result is running.
//     
//   Access to the Result shall be via the milavik.Gasket 
//   which will mimic the I/O capabilities of BASIC lang.
//    
//    Thread two: GUI
//   the GUI will run in another thread.  it will send 
//   commands to the "IO thread"
//   That thread will mimic GW BASIC 
//    
//   the Gasket is slave to the Result
//
//    the constructor of Result lets the Gasket access it 
//  when the constructor has returned a Result, the Gasket 
// will use the Result's primary function _execute()
//================================================================================================

public class MiniNEC {
    
    /**
     * Answers fed one per prompt, in order. Adding or dropping an entry shifts every later answer.
     */
    static String[] script = {
    "c",								// console hardcopy
    "315",	// a title
    "1",
    "5",
    "10",
    "-.25,  0,.01", "0, 0, .01", ".004", // wire 1
    "n",
    "10",
    " .25,  0,.01", "0, 0, .01", ".004",	// wire two
    "n",
    "10",
    "0,  -.25,.01", "0, 0, .01", ".004",	// wire three
    "n",
    "10",
    "0,   .25,.01", "0, 0, .01", ".004",	// wire four
    "n",
    "10",
    "0,     0,.01", "0, 0, .25", ".004",
    "n",				// wire five ^ 
    "n",
    "1",
    "41,1,0",
    "0",
    "c",
    "n",
    "c",
    "n",
    "p",
    "d",
    "0,5,37",
    "0,5,73",
    "n",
    };

    
    
    //================================================================================================
   public static ArrayList<GraphicElement> farField = new ArrayList<GraphicElement>();
	static public void compileMiniNEC() {
       	B2J b2j = new B2J();
       	b2j.translate( "/Users/user/Documents/MiniNECStuff/milavik/MILAVIK.BAS", "/Users/user/Documents/Workspace/Project/src/milavik/Result.java" );		
	}
    
    static public boolean test() {
    	
        boolean rval = true;
        
        // This first run has no Result in the Gasket, so it reads its answers from standard input.
        Gasket gasket = new Gasket();
       	Result	result = new Result();
        result._execute( gasket, 0 );

        result = new Result();
        gasket = new Gasket( result );
        new Thread( gasket ).start();
        
        gasket.issueSlaveCommand( script );
		gasket.issueSlaveCommand( "q" );
		// did is false if 20 seconds pass without a command being consumed.
		boolean did = gasket.waitForSlaveToComplete();
		System.out.println( "did:" + did );

       	farField = gasket.getFarFieldArray();

      System.out.println( "totalsegments:" + result.N );
        return rval && did;
        
        
    }

    
}
