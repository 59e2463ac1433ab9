/*
 * Tests ApacheWrapper against a real httpd, run from a fresh copy of the stubs/apache install for
 * each node, which NodeHost sets up with a free port and worker bindings. One test starts, stops
 * and restarts httpd and checks the generated workers.properties and httpd.conf. Another checks
 * the attribute rules and bindings on a bare wrapper. The last covers configuring without workers
 * and the errors that start and stop raise.
 */
package fr.velvania.osgi.apache.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import host.NodeHost;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.jasmine.jade.util.JadeException;
import org.ow2.jasmine.jade.fractal.api.control.NoSuchAttributeException;

/**
 * ApacheWrapper on a copy of the sample install in stubs/apache, with Debian's httpd and mod_jk.
 */
public class ApacheWrapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by node and read by status, so status always targets the node built last.
	 */
	private int port;

	/**
	 * A node made by the host stand-in, in a new copy of the sample install, on a free port.
	 */
	private ApacheWrapper node(String jkMounts, String... workers) throws Exception {
		File dir = tmp.newFolder();
		// cp puts the copy at dir/apache, which is where the dirLocal attribute points once the
		// wrapper has appended "/apache/".
		assertEquals(0, new ProcessBuilder("cp", "-a", "stubs/apache", dir.getPath()).start().waitFor());
		// The socket is closed again before httpd binds the port, so the port is only likely to be
		// free.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Properties props = new Properties();
		props.setProperty("dirLocal", dir.getPath());
		props.setProperty("user", "www-data");
		props.setProperty("group", "www-data");
		props.setProperty("serverAdmin", "root@localhost");
		props.setProperty("port", "" + port);
		props.setProperty("jkMounts", jkMounts);
		// Workers are named worker1, worker2 and so on, counting from 1.
		for (int i = 0; i < workers.length; i++)
			props.setProperty("worker" + (i + 1), workers[i]);
		return NodeHost.node(props);
	}

	private String read(ApacheWrapper node, String file) throws Exception {
		// dirLocal ends with a slash, so a relative name such as "conf/workers.properties" is
		// appended as it is.
		return Files.readString(new File(node.getAttribute("dirLocal") + file).toPath());
	}

	/**
	 * The HTTP status of path, once httpd listens.
	 */
	private int status(String path) throws Exception {
		// Retries only refused connections, up to 100 times 100 ms, or about 10 s; any other I/O
		// error ends the test.
		for (int i = 0; i < 100; i++) {
			try {
				return ((HttpURLConnection) new URL("http://localhost:" + port + path).openConnection()).getResponseCode();
			} catch (ConnectException e) {
				Thread.sleep(100);
			}
		}
		fail("httpd is down");
		return 0;
	}

	@Test
	public void nodeStartsStopsAndStartsAgain() throws Exception {
		ApacheWrapper node = node("Jade examples", "localhost:8009", "localhost:8010");
		File pid = new File(node.getAttribute("dirLocal") + "logs/httpd.pid");
		node.start();
		try {
			// The test starts nothing on ports 8009 or 8010, so a request to the mounted path is
			// expected to give 503.
			assertEquals(503, status("/Jade/jade"));
			String workers = read(node, "conf/workers.properties");
			assertTrue(workers.contains("worker.worker1.port=8009"));
			assertTrue(workers.contains("worker.worker2.port=8010"));
			node.stop();
			// httpd removes its pid file when it has ended, after it closed its port
			for (int i = 0; i < 100 && pid.exists(); i++)
				Thread.sleep(100);
			assertFalse("httpd still runs", pid.exists());

			// A new start is expected to regenerate httpd.conf from the new mount, so the old
			// /Jade mount must be gone.
			node.setAttribute("jkMounts", "other");
			node.start();
			assertEquals(503, status("/other"));
			assertFalse(read(node, "conf/httpd.conf").contains("/Jade"));
		} finally {
			// After a clean stop the pid file is gone, so this second stop is skipped and cannot
			// hide the test's own failure.
			if (pid.exists())
				node.stop();
		}
	}

	@Test
	public void attributesAndBindings() throws Exception {
		ApacheWrapper wrapper = new ApacheWrapper();
		wrapper.setAttribute("dirLocal", "/opt/x");
		assertEquals("/opt/x/apache/", wrapper.getAttribute("dirLocal"));
		try {
			wrapper.setAttribute("jkMounts", "a  b c d e f");
			fail("six mounts");
		} catch (NoSuchAttributeException e) {
		}
		assertEquals("a b c d e ", wrapper.getAttribute("jkMounts"));
		try {
			wrapper.getAttribute("color");
			fail("unknown attribute");
		} catch (NoSuchAttributeException e) {
		}

		wrapper.bindFc("worker1", "w");
		wrapper.bindFc("other", "o");
		assertEquals("w", wrapper.lookupFc("worker1"));
		assertEquals("o", wrapper.lookupFc("other"));
		// listFc gives no fixed order, so the names are compared as sets.
		assertEquals(Set.of("worker1", "other"), Set.of(wrapper.listFc()));
		wrapper.unbindFc("worker1");
		wrapper.unbindFc("other");
		assertEquals(0, wrapper.listFc().length);
	}

	@Test
	public void configureWithoutWorkersAndFailures() throws Exception {
		ApacheWrapper node = node("Jade");
		node.configure();
		assertTrue(read(node, "conf/httpd.conf").contains("JkMount /Jade/* loadbalancer"));
		assertFalse(new File(node.getAttribute("dirLocal") + "conf/workers.properties").exists());

		new File(node.getAttribute("dirLocal") + "modules").delete();
		// start is expected to throw because mod_jk.so is missing. stop is expected to throw
		// because httpd never ran and left no pid file.
		try {
			node.start();
			fail("no mod_jk.so");
		} catch (JadeException e) {
		}
		try {
			node.stop();
			fail("no pid file");
		} catch (JadeException e) {
		}
	}
}
