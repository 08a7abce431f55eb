/*
 * Wraps a java.util.logging Logger so that every info or warning line starts with the given name
 * in square brackets.
 */
package gartenia.pluginGeneral;

import java.util.logging.Logger;

public class logUtilities {
	private Logger log;
	private String name;
	
	public logUtilities(String name, Logger log) {
		this.name = name;
		this.log = log;
	}
	
	public void info(String message) {
		this.log.info("[" + this.name + "] " + message);
	}
	
	public void warn(String message) {
		this.log.warning("[" + this.name + "] " + message);
	}
}
