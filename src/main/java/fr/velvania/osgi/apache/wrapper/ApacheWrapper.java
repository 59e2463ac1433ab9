/*
 * Wraps a local Apache HTTP server as a component. Attributes set through the generic attribute
 * controller drive two files when start calls configure: a rewrite of conf/httpd.conf and a
 * generated conf/workers.properties. start then launches httpd from the relocated directory.
 * Bindings whose names start with the worker prefix go into a private table instead of the
 * superclass, and listFc, lookupFc, bindFc and unbindFc all consult that table. The owning
 * component of each bound interface supplies workerPort and nodeName for one mod_jk worker, and
 * stop sends SIGTERM to the pid read from logs/httpd.pid.
 */
package fr.velvania.osgi.apache.wrapper;

import fr.velvania.resource.j2ee.J2EEResourceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.Interface;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.control.IllegalBindingException;
import org.objectweb.fractal.api.control.IllegalLifeCycleException;
import org.objectweb.jasmine.jade.util.ExecutableCmd;
import org.objectweb.jasmine.jade.util.FileCmd;
import org.objectweb.jasmine.jade.util.JadeException;
import org.objectweb.jasmine.jade.util.Logger;
import org.objectweb.jasmine.jade.util.ParseConfigFile;
import org.objectweb.jasmine.jade.util.ParseConfigFileImpl;
import org.ow2.jasmine.jade.fractal.api.control.GenericAttributeController;
import org.ow2.jasmine.jade.fractal.api.control.NoSuchAttributeException;
import org.ow2.jasmine.jade.fractal.util.FractalUtil;

public class ApacheWrapper
	extends J2EEResourceImpl
	implements GenericAttributeController {
    
    // The JkMounts array
    // NO MORE THAN JKMOUNT_LIMIT MAPPINGS
    // for one WEB-server
    final static int JKMOUNT_LIMIT = 5;

    /**
     * The default size of the apache config file
     */
    final static int SIZE_OF_HTTPD_CONF=2000;

    /**
     * Load-balancing factor written for every worker, so all bound workers get equal weight.
     */
    final static String WORKER_WEIGHT = "1";

    // index in the JkMounts array
    int jkMountIndex = 0;

    // prefix for collective bindings
    // and their names
    final static String WORKER_PREFIX = "worker";

    // list of the bindings
    private Hashtable workers = new Hashtable();
    
    /**
     * Subdirectory appended by setDirLocal; every path built elsewhere concatenates onto dirLocal
     * with no separator of its own.
     */
    private static final String APACHE_DIR =	"apache" + File.separator;
    
    /**
     * The list of files that an Apache node must relocate
     */
    final static String[] LOCAL_FILES = {"icons", "htdocs", "cgi-bin", "conf", "logs"};

    /**
     * Host name and address are captured once here; if the local host cannot be resolved,
     * construction fails with a JadeException.
     */
    public ApacheWrapper()
	throws JadeException {
	try {
	    nodeName = InetAddress.getLocalHost().getHostName();
	    nodeAddr = InetAddress.getLocalHost().getHostAddress();
	} catch (Exception e) {
	    throw new JadeException("ApacheResourceImpl: cannot read HostName "+e);
	}
    }

    // 
    // attributes
    //
    static final String[] attList =
	{"resourceName", "dirLocal", "user", "group",
	 "serverAdmin", "port", "jkMounts"};

    String resourceName;
    String dirLocal;
    /**
     * Path replaced by dirLocal wherever it occurs in httpd.conf during updateConfigFile.
     */
    String dirInstall = "/home/someuser/tmp/J2EE/apache";
    String user;
    String group;
    String serverAdmin;
    String port;
    String nodeName;
    String nodeAddr;

    
    /**
     * Adds a missing trailing separator and then the apache subdirectory, so "/opt/x" becomes
     * "/opt/x/apache/" on Unix; a null argument throws NullPointerException at endsWith.
     */
    public void setDirLocal(String dl){
	
	dirLocal = dl;
	if (! dirLocal.endsWith(File.separator))
			dirLocal += File.separator;
	dirLocal += APACHE_DIR;

    }
    
    /**
     * Only the first jkMountIndex entries are meaningful; slots past it may still hold tokens from
     * an earlier, longer list.
     */
    String[] jkMounts = new String[JKMOUNT_LIMIT];
 
    public void setJkMounts(String mnts)
	throws JadeException{
	
	parseJkMounts(mnts);
    }

 
    public String getJkMounts()
	{
	return listJkMounts();
    }
 
    /**
     * Set of customized internal interface since we have
     * dynamic collective interfaces
     */
    public String[] listFc() {
	// Merges the superclass names with the bound worker names; the HashSet drops duplicates, and
	// the returned order is unspecified.
	String[] l1 = super.listFc();
	HashSet hs = new HashSet(workers.keySet());
	
	for (int i=0;i<l1.length;i++)
	    hs.add(l1[i]);

	return (String[])hs.toArray(new String[hs.size()]);
    }

    public Object lookupFc(final String itfName) throws NoSuchInterfaceException {
	// Worker-prefixed names never reach the superclass, so looking up an unbound worker name
	// returns null instead of throwing.
	if (itfName.startsWith(WORKER_PREFIX))
	    return workers.get(itfName);
	else
	    return super.lookupFc(itfName);
    }

    public void bindFc(final String itfName, final Object itfValue) throws
	NoSuchInterfaceException, IllegalBindingException,
	IllegalLifeCycleException {
	// Binding an existing worker name again replaces the previous value.
	if (itfName.startsWith(WORKER_PREFIX))
	    workers.put(itfName, itfValue);
	else super.bindFc(itfName, itfValue);
    }

    public void unbindFc(final String itfName) throws
	NoSuchInterfaceException, IllegalBindingException,
	IllegalLifeCycleException {
	if (itfName.startsWith(WORKER_PREFIX))
	    workers.remove(itfName);
	else super.unbindFc(itfName);
    }
 
    /**
     * Needed by 'GenericAttributeController' interface
     */
    public void setAttribute(String name, String value)
	throws NoSuchAttributeException{
	// Unknown names are ignored silently here, unlike getAttribute; only a jkMounts overflow
	// surfaces, rethrown as NoSuchAttributeException.
	try{
	    if (name.equals("resourceName"))
		resourceName=value;
	    else if (name.equals("dirLocal")) setDirLocal(value);
	    else if (name.equals("user")) user=value;
	    else if (name.equals("group")) group=value;
	    else if (name.equals("serverAdmin")) serverAdmin=value;
	    else if (name.equals("port")) port=value;
	    else if (name.equals("jkMounts")) setJkMounts(value);
	} catch (JadeException e){
	    throw new NoSuchAttributeException(e.getMessage());
	}
    }
 
    /**
     * Needed by 'GenericAttributeController' interface
     * throws an exception if attribute [name] is not known
     */
    public String getAttribute(String name)
	throws NoSuchAttributeException{
	// nodeName and nodeAddr are readable here but cannot be set, since they come from the
	// constructor.
	if (name.equals("resourceName"))
	    return resourceName;
	if (name.equals("dirLocal"))
	    return dirLocal;
	if (name.equals("user"))
	    return user;
	if (name.equals("group"))
	    return group;
	if (name.equals("serverAdmin"))
	    return serverAdmin;
	if (name.equals("port"))
	    return port;
	if (name.equals("jkMounts"))
	    return getJkMounts();
	if (name.equals("nodeName"))
	    return nodeName;
	if (name.equals("nodeAddr"))
	    return nodeAddr;
	throw new NoSuchAttributeException(name);
    }
 
    /**
     * Lists the seven settable attributes; nodeName and nodeAddr are not included.
     */
    public String[] listFcAtt(){
	return attList;
    }
    
    public void configure() 
	throws JadeException{
	Logger.println(true, "[ApacheWrapper] configure");

	try{ 
	    updateConfigFile();
	} catch(Exception e){
	    e.printStackTrace();
	    // Any failure during the rewrite is printed and then wrapped in a JadeException with an
	    // empty message.
	    throw new JadeException("", e);
	}
    }
    
    public void loadApp()
	throws JadeException {
	Logger.println(true, "[ApacheWrapper] loadApp");
    }

    public void start()
	throws JadeException {
	Logger.println(true, "[ApacheWrapper] start");
	// Configuring first makes both files reflect the current attributes and bindings; mod_jk.so
	// must exist even when no JkMounts are set.
	configure();
	FileCmd.assertFileExists(dirLocal+"modules"+File.separator+
				 "mod_jk.so");
	// The -d option points httpd at the relocated server root rather than the install tree.
	ExecutableCmd.syncExec(dirLocal+"bin"+File.separator+
			       "httpd -d "+dirLocal, null);
    }

    public void stop()
	throws JadeException {
	Logger.println(true, "[ApacheWrapper] stopping ...");
	// The pid is the first line of the file, and it is inserted unchanged into the kill command.
	String filename = dirLocal+"logs"+File.separator+"httpd.pid";
	FileCmd.assertFileExists(filename);
	String pid;
	try {
	BufferedReader br = new BufferedReader(new FileReader(filename));
	pid = br.readLine();
	br.close();
	} catch (Exception e) {
	    throw new JadeException("ApacheWrapper: pb reading the Apache pid file", e);
	}

	Logger.println(true, "[ApacheWrapper] stop ["+pid+"]");
	ExecutableCmd.asyncExec("kill -TERM "+pid, null); 
    }

    //
    // Local routines used by the implementation of the component attributes.
    //
    private void parseJkMounts(String v) throws JadeException{
	// Splits on spaces and resets the index first, so each call replaces the previous list. For
	// example, "a b c" stores three entries and sets jkMountIndex to 3. A sixth token throws an
	// overflow error, leaving the first five stored. The loop ends when nextToken throws
	// NoSuchElementException, and an empty string yields zero mounts.
	StringTokenizer st =new StringTokenizer(v, " ", false);
	String tok;
	jkMountIndex = 0;
	try {
	    while(true) {
		tok = st.nextToken();
		if (jkMountIndex == JKMOUNT_LIMIT) {
		    throw new JadeException("ApacheWrapper: JKMOUNT Table overflow");
		}
		jkMounts[jkMountIndex++] = tok;
	    }
	} catch (NoSuchElementException e) {
	    // no more tokens
	}
    }

    private String listJkMounts(){
	// Joins the mounts with a trailing space, e.g. "a b " for two mounts or "" for none; that form
	// parses back to the same list.
	String s="";
	for (int j = 0; j<jkMountIndex; j++){
	    s += jkMounts[j]+" ";
	}
	return s;
    }

    private void updateConfigFile() throws JadeException{
	int j;
	GenericAttributeController ta;
	ParseConfigFile p = new ParseConfigFileImpl(dirLocal+
						    "conf" +File.separator+
						    "httpd.conf");
	p.open(SIZE_OF_HTTPD_CONF, false);
	
	// Substitution runs before the property updates, so install-tree paths anywhere in the file
	// point at the local copy.
	p.substitute(dirInstall, dirLocal);

	p.setProperty("ServerRoot", dirLocal);
	p.setProperty("Listen", port);
	p.setProperty("User", user);
	p.setProperty("Group", group);
	p.setProperty("ServerAdmin", serverAdmin);

	// ServerName is appended rather than set, using the host name resolved in the constructor.
	p.append("ServerName "+nodeName);

	// mod_jk directives are added only when at least one mount is configured.
	if (jkMountIndex != 0) {
	    p.append("<IfModule !mod_jk.c>");
	    p.append("LoadModule jk_module modules"+File.separator+"mod_jk.so");
	    p.append("</IfModule>");
	    p.append("JkWorkersFile \""+dirLocal+"conf"+File.separator+
		     "workers.properties\"");
	    p.append("JkLogFile \""+dirLocal+"logs"+File.separator+
		     "mod_jk.log\"" );
	    p.append("JkLogLevel emerg");

	    for (j=0; j<jkMountIndex; j++){
		p.append("JkMount /"+jkMounts[j]+" loadbalancer");
		p.append("JkMount /"+jkMounts[j]+"/* loadbalancer");
	    }
	}
	p.close();

	//
	// Generate workers.properties
	//
	if (workers.size()!=0){
	    // workers.properties is regenerated only when at least one worker is bound; otherwise any
	    // existing file is left as is.
	    ParseModjk pm = new ParseModjkImpl(dirLocal+"conf"+File.separator+
					       "workers.properties");
	    pm.open("","");
	    // Hashtable enumeration order is unspecified, so the order of workers in the file can vary
	    // between runs.
	    for (Enumeration e = workers.keys(); e.hasMoreElements() ;) {
		String wname=(String)e.nextElement();
		Component comp = null;
		
		try{
		    // Each bound value must be a Fractal Interface; a failed cast or a missing controller
		    // is reported as a JadeException.
		    comp = ((Interface) workers.get(wname)).
			getFcItfOwner();
		    ta = FractalUtil.getGenericAttributeController(comp);
		}
		catch(Exception ex){
		    throw new JadeException("ApacheWrapper: bind with Tomcat, cannot access node attribute "+ex);
		} 
		
		try{
		    pm.addWorker(wname, ta.getAttribute("workerPort"),
				 ta.getAttribute("nodeName"), WORKER_WEIGHT);
		} catch (NoSuchAttributeException ex) {
		    throw new JadeException(ex.getMessage());
		}
		
	    }
	    
	    pm.close();
	}
	
    }

}
