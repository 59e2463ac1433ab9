package org.objectweb.jasmine.jade.util;

/**
 * Stand-in for the management framework's exception (see README).
 */
public class JadeException extends Exception {

	public JadeException(String message) {
		super(message);
	}

	public JadeException(String message, Throwable cause) {
		super(message, cause);
	}
}
