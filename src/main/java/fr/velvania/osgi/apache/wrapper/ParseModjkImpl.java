/*
 * Generates a mod_jk workers.properties file. open deletes any existing file and opens it for
 * writing, and addWorker writes four ajp13 properties per worker while accumulating the worker
 * names. close appends a loadbalancer worker that balances across those names and then closes the
 * file.
 */
package fr.velvania.osgi.apache.wrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.objectweb.jasmine.jade.util.JadeException;

public class ParseModjkImpl 
    implements ParseModjk{
    
    String filename;
    String workerList = null;
    RandomAccessFile output;
    
    public ParseModjkImpl(String f){
	filename = f;
    }

    public void open(String tomcatHome, String javaHome)
	throws JadeException {
	
	// RandomAccessFile in "rw" mode does not truncate, so deleting first keeps stale bytes from a
	// longer earlier file out of the new one.
	new File(filename).delete();

	try{
	    output = new RandomAccessFile(filename, "rw");
	} catch (FileNotFoundException e) {
	    throw new JadeException("ParseModjk: pb creating a file", e);
	} catch (IOException e) {
	    throw new JadeException("ParseModjk: pb writing a file", e);
	}
    }

    public void addWorker(String name, String port, String host,
			  String lbFactor)
	throws JadeException {
	// Builds the list that close writes; adding worker1 then worker2 gives "worker1, worker2".
	if (workerList == null)
	    workerList = name;
	else workerList += ", "+name;

	try{
	    output.writeBytes("worker."+name+".port="+port+"\n");
	    output.writeBytes("worker."+name+".host="+host+"\n");
	    output.writeBytes("worker."+name+".type=ajp13\n");
	    output.writeBytes("worker."+name+".lbfactor="+lbFactor+"\n");
	} catch (IOException e) {
	    try { output.close(); } catch (IOException ce) { }
	    throw new JadeException("ParseModjk: pb writing a file", e);
	}
    }

    public void close()
	throws JadeException {
	try{
	    output.writeBytes("worker.list=loadbalancer\n");
	    output.writeBytes("worker.loadbalancer.type=lb\n");
	    // With no workers added, balance_workers is written with an empty value.
	    output.writeBytes("worker.loadbalancer.balance_workers="+(workerList == null ? "" : workerList)+"\n");
	    output.close();
	} catch (IOException e) {
	    try { output.close(); } catch (IOException ce) { }
	    throw new JadeException("ParseModjk: pb writing a file", e);
	}
    }

}
