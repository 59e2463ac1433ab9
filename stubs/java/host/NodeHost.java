package host;

import fr.velvania.osgi.apache.wrapper.ApacheWrapper;

import java.io.FileReader;
import java.util.Properties;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.Interface;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.Type;
import org.ow2.jasmine.jade.fractal.api.control.GenericAttributeController;
import org.ow2.jasmine.jade.fractal.api.control.NoSuchAttributeException;

/**
 * Stand-in for the management framework on a node (see README): it creates ApacheWrapper from a node
 * properties file, sets its attributes, binds its workers and calls configure, start or stop.
 * Usage: NodeHost configure|start|stop node.properties
 */
public class NodeHost {

	public static void main(String[] args) throws Exception {
		Properties props = new Properties();
		try (FileReader in = new FileReader(args[1])) {
			props.load(in);
		}
		ApacheWrapper node = node(props);
		switch (args[0]) {
		case "configure": node.configure(); break;
		case "start": node.start(); break;
		case "stop": node.stop(); break;
		default: throw new IllegalArgumentException("configure, start or stop: " + args[0]);
		}
	}

	/**
	 * The node's attributes are the properties named by listFcAtt; each property whose name starts
	 * with "worker" is a Tomcat worker, as host:AJP port.
	 */
	public static ApacheWrapper node(Properties props) throws Exception {
		ApacheWrapper node = new ApacheWrapper();
		for (String name : node.listFcAtt())
			if (props.getProperty(name) != null)
				node.setAttribute(name, props.getProperty(name));
		for (String name : props.stringPropertyNames())
			if (name.startsWith("worker")) {
				String[] hostPort = props.getProperty(name).split(":");
				node.bindFc(name, new Worker(hostPort[0], hostPort[1]));
			}
		return node;
	}

	/**
	 * A minimal Tomcat worker component: it is its own bound interface and its own attribute
	 * controller, which answers workerPort and nodeName.
	 */
	static class Worker implements Component, Interface, GenericAttributeController {

		private String nodeName, workerPort;

		Worker(String nodeName, String workerPort) {
			this.nodeName = nodeName;
			this.workerPort = workerPort;
		}

		public Type getFcType() { return null; }

		public Object[] getFcInterfaces() { return new Object[] { this }; }

		public Object getFcInterface(String name) throws NoSuchInterfaceException {
			if (!name.equals("attribute-controller"))
				throw new NoSuchInterfaceException(name);
			return this;
		}

		public Component getFcItfOwner() { return this; }

		public String getFcItfName() { return null; }

		public Type getFcItfType() { return null; }

		public boolean isFcInternalItf() { return false; }

		public void setAttribute(String name, String value) throws NoSuchAttributeException {
			throw new NoSuchAttributeException(name);
		}

		public String getAttribute(String name) throws NoSuchAttributeException {
			if (name.equals("workerPort"))
				return workerPort;
			if (name.equals("nodeName"))
				return nodeName;
			throw new NoSuchAttributeException(name);
		}

		public String[] listFcAtt() { return new String[] { "workerPort", "nodeName" }; }
	}
}
