package utilities;

public class S { // debug and logging

	public static void p(String what) {
		System.out.println(what);
	}
	public static void pnl(String what) {
		System.out.print(what);
	}
	public static void pln(String what) {
		System.out.println(what);
	}

	static int logLevel = 0;
	/**
	 * With logLevel 0, only positive levels print.
	 */
	public static void log(int lvl,String what) { // prints only when lvl is above logLevel
		if (lvl > logLevel) p(what);
	}

}
