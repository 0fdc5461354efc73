/*
 * A named resizable panel that adds nothing beyond what Resizable provides.
 */
package jalnobex;

import utilities.Resizable;

public class Reporter extends Resizable {
	public Reporter(String name) {
		super(name);
	}

}
