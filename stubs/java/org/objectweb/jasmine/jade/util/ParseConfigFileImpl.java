package org.objectweb.jasmine.jade.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the management framework's config file editor (see README). The first open keeps the
 * file as it is in file.orig, and every open starts again from that copy, so the same calls
 * regenerate the same file instead of adding to it.
 */
public class ParseConfigFileImpl implements ParseConfigFile {

	private File file;
	private String text;

	public ParseConfigFileImpl(String filename) {
		file = new File(filename);
	}

	/**
	 * The stand-in needs the file to exist and reads it whole, whatever size and create say.
	 */
	public void open(int size, boolean create) throws JadeException {
		File orig = new File(file.getPath() + ".orig");
		try {
			if (!orig.exists())
				Files.copy(file.toPath(), orig.toPath());
			text = Files.readString(orig.toPath());
		} catch (IOException e) {
			throw new JadeException("ParseConfigFile: pb reading " + file, e);
		}
	}

	public void substitute(String from, String to) {
		text = text.replace(from, to);
	}

	/**
	 * Sets the "directive value" lines, or appends one when there is none.
	 */
	public void setProperty(String directive, String value) {
		String line = directive + " " + value;
		Matcher m = Pattern.compile("(?m)^[ \t]*" + Pattern.quote(directive) + "[ \t].*$").matcher(text);
		if (m.find())
			text = m.replaceAll(Matcher.quoteReplacement(line));
		else
			append(line);
	}

	public void append(String line) {
		if (!text.isEmpty() && !text.endsWith("\n"))
			text += "\n";
		text += line + "\n";
	}

	public void close() throws JadeException {
		try {
			Files.writeString(file.toPath(), text);
		} catch (IOException e) {
			throw new JadeException("ParseConfigFile: pb writing " + file, e);
		}
	}
}
