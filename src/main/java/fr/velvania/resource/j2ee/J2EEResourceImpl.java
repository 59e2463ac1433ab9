/*
 * Keeps a component's bindings in a Hashtable keyed by interface name, where bindFc stores or
 * replaces a value, lookupFc reads it, unbindFc drops it and listFc returns the names now bound.
 */
package fr.velvania.resource.j2ee;

import java.util.Hashtable;

import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.control.BindingController;
import org.objectweb.fractal.api.control.IllegalBindingException;
import org.objectweb.fractal.api.control.IllegalLifeCycleException;

/**
 * Binding controller of a J2EE resource wrapper: a table of its bindings, by interface name.
 */
public class J2EEResourceImpl implements BindingController {

    // list of the bindings
    private Hashtable bindings = new Hashtable();

    public String[] listFc() {
	// The names come out in the table's own key order, not in the order they were bound.
	return (String[])bindings.keySet().toArray(new String[bindings.size()]);
    }

    public Object lookupFc(final String itfName) throws NoSuchInterfaceException {
	// An unknown name gives null here; none of these methods throws the exceptions it declares.
	return bindings.get(itfName);
    }

    public void bindFc(final String itfName, final Object itfValue) throws
	NoSuchInterfaceException, IllegalBindingException,
	IllegalLifeCycleException {
	// Binding a name again replaces its value, and Hashtable throws NullPointerException for a
	// null name or value.
	bindings.put(itfName, itfValue);
    }

    public void unbindFc(final String itfName) throws
	NoSuchInterfaceException, IllegalBindingException,
	IllegalLifeCycleException {
	bindings.remove(itfName);
    }
}
