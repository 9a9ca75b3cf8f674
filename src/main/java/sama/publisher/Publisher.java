package sama.publisher;

import comm.streamserver.StreamDataHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/** <b>SAMA</b> Publisher 
 * 
 *<p>This class provides the methods to enable common data publication in <b>SAMA</b>.
 *<br>When being used as a stand-alone program, Publisher allows a user to type ASCII data 
 * at the cmd shell.  <b>Publisher</b> is designed to send any software object that is
 * converted to ASCII, for example by XML.
 */

public class Publisher {
    private byte[] message = null;
    private String serviceSpec = new String("");
    private Vector specParams = new Vector();
    private String serviceName = new String("");
    private StreamDataHandler ssrvClient = null;
    private String ip = new String("");
    private String portStr = new String("");
    private int port;
    private String dataType = new String("");
    private String publisher = new String("");
    
    private int numberOfParameters = 0;
    private int specParamIndex = 0;
    private static final int typeTBD = 0, typeSsrv = 1, typeNull = 2;
    private int typeCode = typeTBD;
    
    /**
     * The spec is colon separated: service:ip:port:publisher:dataType. For example,
     * "ssrv:host:9000::" gives ip "host", port 9000, publisher "sama" and dataType
     * "XMLdetectionSet". An empty spec selects "ssrv" with every default.
     */
    public Publisher(String serviceSpec) {
    	this.serviceSpec = serviceSpec;
    	specParams = this.parseSpecParams(serviceSpec);
    	if (specParams.size() > 0)
    	    serviceName = (String) specParams.elementAt(specParamIndex++);
    	else
    		serviceName = new String("ssrv");  // The default
        if (serviceName.equalsIgnoreCase("ssrv"))
    		setSsrv();
    	else if (serviceName.equalsIgnoreCase("null"))
    		setNull();
    	else System.out.println("Unsupported service specification: " + serviceName);
    }
    
    public static void main(String[] args) { 
    	int argCounter = 0;
    	String serviceSpec = null;
    	if (args.length > 0) {
    		serviceSpec = new String(args[argCounter++]);
    	} 
    	else serviceSpec = new String("");
    	new Publisher(serviceSpec).begin(); 
    	System.out.println("sama.Publisher: Exiting");
    }
    public void begin() {
    	open();
    	String rtnStr = new String();
    	ByteArrayOutputStream line = new ByteArrayOutputStream();
    	boolean quit = false;
    	
    	System.out.println("Publisher:\n" + "  Host:      " + ip + "\n"
    		+ "  Port:      " + port + "\n" + "  Publisher: " 
    		+ publisher + "\n" + "  Datatype:  " + dataType);
    	System.out.println("Type messages to publish, or blank line to quit");
    	// Note: No commandline available here.  Accepting input from the console 
    	//to obtain publish messages.
    	while (!quit) { // reading the console for input
    	    try {
    	    	boolean metOnce = true;
    	    	// metOnce stays true only when input was already waiting at the first check, as
    	    	// with piped input. In that case the loop ends after one publish.
    	    	while (System.in.available() == 0 && metOnce) { //waiting for console input 
    	        	metOnce = false;
    				try { Thread.sleep(500); }
    				catch (InterruptedException ie) {
    					System.out.println("Publisher: sleep: Exception: " + ie.getMessage());
    				}
    			}
    	    	// The buffer is sized to the bytes available at this moment, and to a console line
    	    	// when none are, so a longer paste may arrive over several reads. The read waits
    	    	// for input and gives -1 at its end.
    	    	byte[] buffer = new byte[Math.max(System.in.available(), 8192)];
    	        int numberOfBytes = System.in.read(buffer);
    	        // Reads are joined until one ends with a line terminator, "\n" or "\r\n", which is
    	        // dropped. A blank line or the end of input ends the loop; text still held at the
    	        // end of input is published first.
    	        if (numberOfBytes < 0) quit = true;
    	        else line.write(buffer, 0, numberOfBytes);
    	        rtnStr = line.toString();
    	        if (!quit && !rtnStr.endsWith("\n")) continue;
    	        line.reset();
    	        if (rtnStr.endsWith("\n"))
    	        	rtnStr = rtnStr.substring(0, rtnStr.length() - (rtnStr.endsWith("\r\n") ? 2 : 1));
    	        if (rtnStr.length() == 0)
    	        	quit = true;
    	        else {
    	        	publish(rtnStr);
    	        	if (metOnce) quit = true; // Input was already waiting, so get out . . .
    	        }
    	    }
    	    catch (IOException ioe) {
    	        System.out.println("SAMA: Publisher: available(): Exception: " + ioe);
    	        quit = true;
    	    }
    	}
    	close();
    }
    public void open() {
    	if (typeCode == typeSsrv) openSsrv();
    	else if (typeCode == typeNull) ; // Do nothing
    	else System.out.println("Unsupported service specification: " + serviceName);
    }
    private void openSsrv() {
    	try {
	        ssrvClient = new StreamDataHandler(ip, port, dataType, publisher);
    	}
    	catch (Exception e) {
    		System.out.println("SAMA: Publisher: new StreamDataHandler: Exception: " + e);
    	}
    }
    public void publish(String string) {
    	if (typeCode == typeSsrv) writeSsrv(string);
    	else if (typeCode == typeNull) ; // Do nothing
    }
    private void writeSsrv(String string) {
        try {
	        // getBytes encodes with the platform default charset.
	        ssrvClient.publish(string.getBytes());
    	}
    	catch (Exception e) {
    		System.out.println("SAMA: Publisher: writeSsrv: Exception: " + e);
    	}
    }
    public void close() {
    	if (typeCode == typeSsrv) closeSsrv();
    }
    private void closeSsrv() {
    	// Closing only drops the reference; no other call is made on the handler.
    	ssrvClient = null;
    }
    
    private Vector parseSpecParams(String serviceSpec) {

    	Vector vector = new Vector();

    	String colon = new String(":");
    	// Make a StringTokenizer to parse serviceSpec:
    	StringTokenizer tokenizer = new StringTokenizer(serviceSpec, colon,
    		true);

    	// An iterator type of algorithm follows; an empty field yields an empty parameter
    	boolean needItem = true;
    	String tmpPubParamStr = new String("");
    	while (tokenizer.hasMoreTokens()) {
    		tmpPubParamStr = new String(tokenizer.nextToken());
    		if (needItem) {
    			if (tmpPubParamStr.equals(colon))
    				vector.addElement("");
    			else {
    				vector.addElement(tmpPubParamStr);
    				needItem = false;
    			}	
    		}
    		else needItem = true;
    	}
    	if (tmpPubParamStr.equals(":")) vector.addElement("");
    	return vector;
    }
    private void setNull() {
    	typeCode = typeNull;
    }
    private void setSsrv() {
    	
    	typeCode = typeSsrv;	
    	// IP specification corresponds to ip number or host name
        numberOfParameters = 6;
        // Missing fields are padded with "" up to six entries, so the reads below never run past
        // the end of the vector.
        for (int i = specParams.size(); i < numberOfParameters; i++)
        	specParams.addElement("");
        ip = (String) specParams.elementAt(specParamIndex++);
        if (ip.equals("")) { 
        	try {
        		ip = new String(InetAddress.getLocalHost().getHostName());
    		}
    		catch (UnknownHostException uhe) {
    			System.out.println("SAMA: Publisher: Unknown Host Exception" + uhe);
        		ip = new String("");
    		}
        }
        portStr = (String) specParams.elementAt(specParamIndex++);
        // A port that is not numeric throws NumberFormatException out of the constructor.
        if (portStr.equals(""))
        	port = 9999;
        else port = Integer.parseInt(portStr);
        publisher = (String) specParams.elementAt(specParamIndex++);
        if (publisher.equals(""))
        	publisher = new String("sama");
        dataType = (String) specParams.elementAt(specParamIndex++);
        if (dataType.equals(""))
        	dataType = new String("XMLdetectionSet");
   }
}
