/*
 * Static entry points pass debug, warning and error messages to one java.util.logging logger named
 * after this class, at the levels FINE, WARNING and SEVERE.
 */
package com.dratatix.util.logging;

import java.util.logging.Logger;

/***
 * log of the plug-ins, handed on to java.util.logging
 */
public class PluginLog {

	private static final Logger LOGGER = Logger.getLogger(PluginLog.class.getName());

	public static void debug(String message) {
		LOGGER.fine(message);
	}

	public static void warn(String message) {
		LOGGER.warning(message);
	}

	public static void error(String message) {
		LOGGER.severe(message);
	}
}
