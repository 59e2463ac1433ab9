/*
 * Writes a mod_jk workers file: call open first, then addWorker for each backend, then close to
 * finish it.
 */
package fr.velvania.osgi.apache.wrapper;

import org.objectweb.jasmine.jade.util.JadeException;

public interface ParseModjk {

    public void open(String tomcatHome, String javaHome) 
	throws JadeException ;
    
    public void addWorker(String name, String port, String host,
				 String lbFactor)
	throws JadeException ;

    public void close() 
	throws JadeException ;

}
