/*
 * Runs as a state machine: each pass switches on _pc and counts hits for positive values. An
 * unknown _pc returns -1.
 */
package milavik;

public class Program {

	int[]	_counters = new int[10000];
	Object[] _dataItems = {
//dataArray
	};
//identifierDeclarations

public int _execute( 		Gasket		_gasket, 		int _pc ) {
		for (;;) {

if ( _pc > 0 ) ++_counters[_pc];
			switch (_pc) {

case 0:
//codeLines

			default:
				System.out.println( "BAD PROGRAM COUNTER:" + _pc );
				return -1;
			} // _pc
		} // for
	} // _execute
}
