package br.usp.ime.klava.segmentit.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerBuilder {
	/**
	 * Returns a logger named after the class that calls this method.
	 */
	public static Logger getLogger() {
		return LoggerFactory.getLogger(new Throwable().getStackTrace()[1].getClassName());
	}
}
