package org.objectweb.jasmine.jade.util;

import java.io.File;

/**
 * Stand-in for the management framework's file commands (see README).
 */
public class FileCmd {

	public static void assertFileExists(String filename) throws JadeException {
		if (!new File(filename).exists())
			throw new JadeException("FileCmd: no file " + filename);
	}
}
