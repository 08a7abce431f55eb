package gartenia.pluginGeneral;

import java.util.logging.Logger;

public class logUtilities {
	private Logger log;
	private String name;
	
	public logUtilities(String name, Logger getLog) {
		this.name = name;
		this.log = getLog;
	}
	
	public void info(String message) {
		this.log.info("[" + this.name + "] " + message);
	}
	
	public void warn(String message) {
		this.log.warning("[" + this.name + "] " + message);
	}
}
