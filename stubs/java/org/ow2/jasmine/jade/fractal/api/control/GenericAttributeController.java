package org.ow2.jasmine.jade.fractal.api.control;

/**
 * Stand-in for the management framework's attribute controller (see README): a component's
 * attributes, by name.
 */
public interface GenericAttributeController {

	public void setAttribute(String name, String value) throws NoSuchAttributeException;

	public String getAttribute(String name) throws NoSuchAttributeException;

	public String[] listFcAtt();
}
