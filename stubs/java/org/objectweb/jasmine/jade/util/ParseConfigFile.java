package org.objectweb.jasmine.jade.util;

/**
 * Stand-in for the management framework's config file editor (see README): call open, then the
 * edits, then close, which writes the file.
 */
public interface ParseConfigFile {

	public void open(int size, boolean create) throws JadeException;

	public void substitute(String from, String to) throws JadeException;

	public void setProperty(String directive, String value) throws JadeException;

	public void append(String line) throws JadeException;

	public void close() throws JadeException;
}
