/*
 * Runs three demo pieces without a container. The servlet writes to a dynamic proxy response, the
 * client thread talks to a local JDK HttpServer, and the Swing window drives a ClientHTTP subclass
 * that records its pauses. The client test swaps System.out while the thread runs and restores it
 * before asserting.
 */
package fr.velvania.demo;

import static org.junit.Assert.assertEquals;

import fr.velvania.demo.client.ClientHTTP;
import fr.velvania.demo.client.gui.ClientHTTPGui;
import fr.velvania.demo.servlet.ServletIO;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DemoTest {

	@Test
	public void servletWritesTheNextOverloadFileAndAnswersTheHostName() throws Exception {
		new File("/home/demouser/tmp").mkdirs();
		File second = new File("/home/demouser/tmp/overload1");
		// Removes any leftover overload1, so the length checked below can only come from these two
		// calls.
		second.delete();
		StringWriter answer = new StringWriter();
		// The proxy answers getWriter with a writer over answer and gives null for every other
		// method, so other response calls have no effect.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getWriter") ? new PrintWriter(answer) : null);
		ServletIO servlet = new ServletIO();
		servlet.doGet(null, response);
		servlet.doPost(null, response);
		assertEquals(5000, second.length());
		String host = InetAddress.getLocalHost().getCanonicalHostName() + System.lineSeparator();
		// Each of the two calls is expected to write one line holding the canonical host name.
		assertEquals(host + host, answer.toString());
	}

	@Test
	public void clientPrintsWhatTheServerAnswers() throws Exception {
		// Binds the fixed port 8080 and the path the client is expected to request, so the test
		// fails when that port is taken.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/Jade/jade", exchange -> {
			// The length 6 matches the bytes of "node-a".
			exchange.sendResponseHeaders(200, 6);
			exchange.getResponseBody().write("node-a".getBytes());
			exchange.close();
		});
		server.start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes the client's println reach printed at once, which the polling loop below
		// relies on.
		System.setOut(new PrintStream(printed, true));
		try {
			Thread client = new Thread(new ClientHTTP());
			// A daemon thread does not keep the JVM alive if the client keeps running.
			client.setDaemon(true);
			client.start();
			// Polls at most 50 times with 100 ms sleeps, so it waits about 5 s for the first
			// output.
			for (int i = 0; i < 50 && printed.size() == 0; i++)
				Thread.sleep(100);
		} finally {
			System.setOut(out);
			server.stop(0);
		}
		assertEquals("node-a" + System.lineSeparator(), printed.toString());
	}

	@Test
	public void windowSetsTheClientsPause() throws Exception {
		List<Integer> pauses = new ArrayList<>();
		ClientHTTPGui gui = new ClientHTTPGui(new ClientHTTP() {
			public void setSleep(int sleep) {
				pauses.add(sleep);
			}
		});
		// getJFrame is private, so reflection is needed to reach the window and its components by
		// position.
		Method getJFrame = ClientHTTPGui.class.getDeclaredMethod("getJFrame");
		getJFrame.setAccessible(true);
		JFrame frame = (JFrame) getJFrame.invoke(gui);
		JPanel content = (JPanel) frame.getContentPane();
		JSlider slider = (JSlider) content.getComponent(1);
		JFormattedTextField field = (JFormattedTextField) ((JPanel) content.getComponent(0)).getComponent(1);
		// The changes run on the event thread, and invokeAndWait returns only after their
		// listeners have run.
		SwingUtilities.invokeAndWait(() -> {
			slider.setValue(3);
			field.setText("7");
			field.postActionEvent();
			field.setText("42");
			field.postActionEvent();
		});
		frame.dispose();
		// Slider value 3 becomes 3000 and text 7 becomes 7000, so values are multiplied by 1000.
		// Text 42 records nothing, and the 1000 is recorded before the slider moves.
		assertEquals(List.of(1000, 3000, 7000), pauses);
	}
}
