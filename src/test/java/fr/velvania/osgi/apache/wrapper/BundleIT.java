/*
 * Boots an embedded Felix with its own storage directory, installs the packaged jar and checks
 * that the bundle goes to ACTIVE and back to RESOLVED.
 */
package fr.velvania.osgi.apache.wrapper;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * The jar that mvn package builds, installed in a Felix framework.
 */
public class BundleIT {

	@Test
	public void bundleStartsAndStopsInFelix() throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-it");
		// The storage is cleaned when the framework is first initialised, so bundles from an
		// earlier run are not reused.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		Felix felix = new Felix(config);
		felix.start();
		try {
			Bundle bundle = felix.getBundleContext().installBundle(
					new File("target/apache-wrapper-1.0.jar").toURI().toString());
			bundle.start();
			assertEquals(Bundle.ACTIVE, bundle.getState());
			bundle.stop();
			assertEquals(Bundle.RESOLVED, bundle.getState());
		} finally {
			felix.stop();
			// Waits up to 10 s for the framework to finish stopping before the test returns.
			felix.waitForStop(10000);
		}
	}
}
