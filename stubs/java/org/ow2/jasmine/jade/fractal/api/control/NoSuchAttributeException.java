package org.ow2.jasmine.jade.fractal.api.control;

/**
 * Stand-in for the management framework's exception (see README).
 */
public class NoSuchAttributeException extends Exception {

	public NoSuchAttributeException(String message) {
		super(message);
	}
}
