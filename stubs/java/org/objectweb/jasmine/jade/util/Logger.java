package org.objectweb.jasmine.jade.util;

/**
 * Stand-in for the management framework's logger (see README): prints the messages it is asked to.
 */
public class Logger {

	public static void println(boolean print, String message) {
		if (print)
			System.out.println(message);
	}
}
