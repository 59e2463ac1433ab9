package org.objectweb.jasmine.jade.util;

import java.io.IOException;

/**
 * Stand-in for the management framework's command runner (see README). A command line is split on
 * spaces and env, when not null, holds the whole environment as "name=value".
 */
public class ExecutableCmd {

	/**
	 * Runs the command and waits for it; fails when it cannot run or exits with an error.
	 */
	public static void syncExec(String command, String[] env) throws JadeException {
		Process p = asyncExec(command, env);
		try {
			if (p.waitFor() != 0)
				// Read only on failure: a daemon that the command started may hold the output open.
				throw new JadeException("ExecutableCmd: " + command + " failed: "
						+ new String(p.getErrorStream().readAllBytes()));
		} catch (InterruptedException | IOException e) {
			throw new JadeException("ExecutableCmd: " + command + " interrupted", e);
		}
	}

	/**
	 * Starts the command without waiting for it.
	 */
	public static Process asyncExec(String command, String[] env) throws JadeException {
		try {
			return Runtime.getRuntime().exec(command, env);
		} catch (IOException e) {
			throw new JadeException("ExecutableCmd: cannot run " + command, e);
		}
	}
}
