/*
 * Fetches a component's attribute controller by interface name.
 */
package org.ow2.jasmine.jade.fractal.util;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.ow2.jasmine.jade.fractal.api.control.GenericAttributeController;

/**
 * Stand-in for the management framework's Fractal helpers (see README).
 */
public class FractalUtil {

	public static GenericAttributeController getGenericAttributeController(Component comp)
			throws NoSuchInterfaceException {
		return (GenericAttributeController) comp.getFcInterface("attribute-controller");
	}
}
