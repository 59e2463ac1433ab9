/*
 * Polls a fixed local servlet address forever: run calls sendRequest, which reads the whole reply
 * into one string and prints it, then pauses for the current delay, which another thread may
 * change through setSleep.
 */
package fr.velvania.demo.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ClientHTTP implements Runnable {

	private URL url = null;
	/**
	 * Pause between requests in milliseconds; volatile so a value set by another thread reaches
	 * the loop at its next pause.
	 */
	private volatile int sleep = 5000;

	public ClientHTTP() {
		try {
			url = new URL("http://localhost:8080/Jade/jade");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public static void main(String[] args) {
		ClientHTTP client = new ClientHTTP();
		// Lance la connection au serveur http
		Thread t = new Thread(client);
		t.start();
	}

	private void sendRequest() {
		try {
			// Connect to the servlet
			URLConnection conn = url.openConnection();

			// Read the reply
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			String response = "";

			while ((line = rd.readLine()) != null) {
				// Lines are joined with no separator.
				response += line;
			}
			rd.close();
			System.out.println(response);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		// Boucle jusqu'a ce qu'on ferme le client
		while (true) {
			this.sendRequest();

			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
