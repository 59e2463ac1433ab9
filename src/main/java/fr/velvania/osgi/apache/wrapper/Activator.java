package fr.velvania.osgi.apache.wrapper;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Start and stop do nothing, so this bundle needs no setup or teardown here.
 */
public class Activator implements BundleActivator {
	
	public Activator () {}
	
	 
   /*
	* Called when the OSGi framework starts our bundle
	*/
	public void start( BundleContext bc ) throws Exception {
	}
	
	/*
	 * Called when the OSGi framework stops our bundle
	 */
	public void stop( BundleContext bc ) throws Exception {}
}
