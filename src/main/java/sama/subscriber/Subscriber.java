package sama.subscriber;

import comm.streamserver.StreamDataHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

import sama.threadutil.OneShot;

public class Subscriber {

  // private data members
  private byte[] message = null;
  private volatile boolean msgReceived = false;
  private volatile OneShot watchdog = null;

  // user specified parameters in serviceSpec string
  private String serviceSpec = new String("");
  /**
   * Colon-separated fields in this order: service, ip, port, publisher, dataType, timeout.
   */
  private Vector specParams = new Vector();
  private String serviceName = new String("");
  // ssrv specific parameters
  private StreamDataHandler ssrvClient = null;
  private String ip = new String("");
  private String portStr = new String("");
  private int port;
  private String dataType = new String("");
  private String publisher = new String("");
  private String clientName = new String("");
  private String timeoutStr  = new String(""); 
  private long timeout = 0;

  // low level runtime parameters
  private int numberOfParameters = 0;
  private int specParamIndex = 0;

  // low level service related variables
  private static final int typeTBD = 0;
  private static final int typeSsrv = 1;
  private static final int typeNull = 2;
  /**
   * Stays typeTBD for an unrecognised service name. open() and waitForTimeout() then only print an
   * error, and close() does nothing.
   */
  private int typeCode = typeTBD;

  private Vector subscriberListeners = new Vector();

  /** 
   * Thread that check stream server messages, distributes received messages to listeners
   */
  Thread receiveThread = null;

/**
 * test <BR>
 * 
 * <dl>
 * <dt>Purpose:</dt>
 * <dd>test 1st argument as a service specification; service can be "ssrv" or "null". 
 * if empty, ssrv is assumed.
 * </dd>
 *
 */ 
  public Subscriber(String serviceSpec) { 
	this.serviceSpec = serviceSpec;
	// An empty spec gives an empty vector. The service then defaults to ssrv and specParamIndex
	// stays at 0.
	specParams = parseSpecParams(serviceSpec); // fills specParam vector

	// default service is ssrv
	if (specParams.size() > 0)
	  serviceName = (String) specParams.elementAt(specParamIndex++); // advance specParamIndex from current value at 0
	else
	  serviceName = new String("ssrv");
	if (serviceName.equalsIgnoreCase("ssrv")) { // standard stream server
	  setSsrv();
	}
	else if (serviceName.equalsIgnoreCase("null")) { // no-op
	  setNull();
	}
	else {
	  System.err.println("Unsupported service specification: "+serviceName);
	}
  }

  /**
   * main 
   *
   * test a service specification string
   */
  public static void main(String[] args) {

	int i = 0;
	Subscriber subscriber = null;

	String spec = null;
	if (args.length > 0) {
	  spec = new String(args[i++]);
	}
	else
	  spec = new String("");

	// construct subscriber
	try {
	  subscriber = new Subscriber(spec);
	  subscriber.begin();
	}
	catch (Exception e) {
	  e.printStackTrace();
	}
	System.err.println("sama.Subscriber: Exiting");
  }


  class CommandLineListener extends SubscriberAdapter {
	public void subscriberDataReceived(SubscriberEvent event) {
	  // Decodes the raw bytes with the platform default charset.
	  System.out.println((new String(((Subscriber) event.getSource()).getMessage())));
	}
  }


  /** 
   * begin
   * 
   * injects special test command line listener; uses it to dump the client's stream data to standard output.
   */
  public void begin() throws Exception {

	try {
	  CommandLineListener commandLineListener = new CommandLineListener();

	  // run sequence for network based subscriber
	  addSubscriberListener(commandLineListener);
	  open();
	  // Dispatch happens on the receive thread while this thread only waits.
	  waitForTimeout(); // returns after the timeout expires
	  removeSubscriberListener(commandLineListener);
	  close();
	}
	catch (Exception e) {
	  throw e;
	}

  }

  /** 
   * open
   * 
   * opens the service
   */
  public void open() throws Exception {
	try {
	  if (typeCode == typeSsrv) {
		openSsrv();
	  }
	  else if (typeCode == typeNull) { // no-op for testing
		// no-op
	  }
	  else {
		System.err.println("Unsupported service specification: "+serviceName);
	  }
	}
	catch (Exception e) {
	  throw e;
	}
  }

  /** 
   * openSsrv
   * 
   * opens the service
   */
  private void openSsrv() throws Exception {
	try {
	  ssrvClient = (new StreamDataHandler(ip, port, dataType, publisher));
	  ssrvClient.subscribe();

	  // create and start a new receive thread
	  receiveThread = new ReceiveThread(this);
	  // The receive thread reads until receive() throws, for example after closeSsrv().
	  receiveThread.start();

	}
	catch (Exception e) {
	  throw e;
	}
  }

  /** 
   * waitForTimeout
   *
   * wait for specified timeout period
   */
  public void waitForTimeout() {
	if (typeCode == typeSsrv) {
	  waitForTimeoutSsrv();
	}
	else if (typeCode == typeNull) { // no-op for testing
	  // no-op
	}
	else {
	  System.err.println("Unsupported service specification: "+serviceName);
	}
  }

  /** 
   * waitForTimeoutSsrv
   *
   * wait for specified timeout period
   */
  private void waitForTimeoutSsrv() {


	try {
	  OneShot oneShot = new OneShot(timeout);
  
	  // Only messages received from here on end the first phase.
	  msgReceived = false;	  
	  // wait for first message or timeout
	  while (!msgReceived && !oneShot.hasTriggered()) 
		(new OneShot(2000)).join();
					  
	  if (msgReceived) {
		// The receive thread re-arms this on every message. The loop returns only after a whole
		// timeout period passes with no data.
		watchdog = new OneShot(timeout); // after first message comes watchdog timeout
		while (!watchdog.hasTriggered())
		  (new OneShot(2000)).join();
	  } else
		System.err.println("sama.Subscriber: Timed out while waiting for the first message.");
	}
	catch (Exception e) {
	  System.err.println("sama.Subscriber: Exception"+e.getMessage());
	  if (typeCode == typeSsrv)
		ssrvClient = null;
	}

  }

  /** 
   * close
   * 
   * closes the service
   */
  public void close() {
	if (typeCode == typeSsrv) {
	  closeSsrv();
	}
  }

  /** 
   * closeSsrv
   * 
   * closes the ssrv client
   */
  private void closeSsrv() {

	try {
	  // Failures from cancel() are ignored so that close() still runs.
	  ssrvClient.cancel();
	}
	catch (Exception e) {}
	ssrvClient.close();
	ssrvClient = null;
  }

  /**
   * True only while the receive thread is blocked in receive(). HandShaker uses it to decide
   * whether to wait for CTS.
   */
  private volatile boolean isWaiting = false;
  public boolean isWaiting() {
	return isWaiting;
  }

  /**
   * ReceiveThread<BR>
   * 
   * <dl>
   * <dt>Purpose:</dt>
   * <dd>receives data according to the runtime properties</dd>
   * </dl>
   */ 
  static class ReceiveThread extends Thread {

    private final Subscriber subscriber;

    /**
     * Construct a new receive thread for the specified subscriber.<P>
     *
     * @param subscriber Subscriber whose client is read
     */
    ReceiveThread(Subscriber subscriber) {
      this.subscriber = subscriber;
    }

    public void run() {

	  try {

		while (true) {

		  if (subscriber.typeCode == typeSsrv) {
			subscriber.isWaiting = true;
			// Blocks until the next message arrives. isWaiting is true for exactly this span.
			subscriber.setMessage(subscriber.ssrvClient.receive());
			subscriber.isWaiting = false;
			subscriber.msgReceived = true;

			subscriber.actionBeforeListeners();

			// fire subscriber data received
			subscriber.fireSubscriberDataReceived();

			subscriber.actionAfterListeners();
		  }

		  // Re-arming comes after the listeners return, so time spent in listeners counts toward
		  // the watchdog.
		  if (subscriber.watchdog != null)
			subscriber.watchdog.reArm(); // re-arm if watchdog is running
		}

	  }
	  catch (Exception e) {
		// fall out and quit
	  }

    }
  }

  /**
   * Returns the last received array. The next message replaces it.
   */
  public synchronized byte[] getMessage() {
	return message;
  }

  private synchronized void setMessage(byte[] message) {
	this.message = message;
  }

  public void actionBeforeListeners() {
  }

  public void actionAfterListeners() {
  }

  /** 
   * parseSpecParams
   * 
   * parse string into string vector specified by colon separated tokens
   */
  private Vector parseSpecParams(String serviceSpec) {

	Vector specParams = new Vector();

	String delimiter = new String(":");
	// With returnDelims, two adjacent colons produce a delimiter token while a value is expected,
	// and that is stored as "". Example: "ssrv:host::pub" gives [ssrv, host, "", pub].
	StringTokenizer tokenizer = new StringTokenizer(serviceSpec, delimiter, true);
	boolean expectedValue = true;
	String token = new String("");
	while (tokenizer.hasMoreTokens()) {
	  token = new String(tokenizer.nextToken());
	  if (expectedValue) { // value expected
		if (token.equals(delimiter)) // token is delimiter
		  specParams.addElement("");
		else {
		  specParams.addElement(token);
		  expectedValue = false;
		}
	  }
	  else{
		expectedValue = true;
	  }
	}
	// A trailing colon adds one more empty field, so "ssrv:" gives [ssrv, ""].
	if (token.equals(delimiter)) // token is delimiter
	  specParams.addElement("");

	return specParams;
  }

  /** 
   * setNull
   */
  private void setNull() {
	typeCode = typeNull;
  }

  /** 
   * setSsrv
   * 
   * set ssrv parameters from specParams vector
   */
  private void setSsrv() {
	typeCode = typeSsrv;

	numberOfParameters = 6; // 0 thru 5
	// ensure that specParams has correct number of elements (numberOfParameters stays constant after this loop)
	for (int i = specParams.size(); i < numberOfParameters; i++) {
	  specParams.addElement("");
	}

	// retrieve service specific parameters from vector
	ip = (String) specParams.elementAt(specParamIndex++);
	if (ip.equals("")) {
	  try {
		ip = (new String(InetAddress.getLocalHost().getHostName()));
	  } catch (UnknownHostException e) {
		System.err.println("Subscriber: Unknown Host Exception"+e);
		ip = new String("");
	  }
	}

	portStr = (String) specParams.elementAt(specParamIndex++);
	if (portStr.equals(""))
	  port = 9999;
	else
	  port = (Integer.parseInt(portStr));

	publisher = (String) specParams.elementAt(specParamIndex++);
	if (publisher.equals("")) {
	  publisher = (new String("sama"));
	}
	dataType = (String) specParams.elementAt(specParamIndex++);
	if (dataType.equals("")) { // default data type is XML detection set
	  dataType = (new String("XMLdetectionSet"));
	}
	timeoutStr = (String) specParams.elementAt(specParamIndex++);
	if (timeoutStr.equals(""))
	  timeout = 60000;
	else
	  timeout = (Long.parseLong(timeoutStr));

  }


  /**
   * addSubscriberListener
   */ 
  // mechanism to generate events to registered listeners
  public synchronized void addSubscriberListener(SubscriberListener listener) {
	// Duplicates, as judged by equals(), are not added twice.
	if (!subscriberListeners.contains(listener)) {
	  subscriberListeners.addElement(listener);
	}
  }

  /**
   * removeSubscriberListener
   */ 
  public synchronized void removeSubscriberListener(SubscriberListener listener) {
	subscriberListeners.removeElement(listener);
  }


  /**
   * fireSubscriberDataReceived
   */ 
  private void fireSubscriberDataReceived() {

	// if there are no listeners, do nothing
	Vector listeners;
	synchronized(this) {
	  // Dispatch works on a copy, so listeners added or removed during a pass take effect on the
	  // next message.
	  listeners = (Vector) subscriberListeners.clone();
	}
	int i;

	if (listeners.size() != 0) {

	  // create data received event; fire to all registered listeners
	  SubscriberEvent subscriberDataReceivedEvent = new SubscriberEvent(this);

	  // loop through registered listener vector; fire subscriberDataReceived to each
	  for (i=0; i<listeners.size(); i++) {
		((SubscriberListener) listeners.elementAt(i)).subscriberDataReceived(subscriberDataReceivedEvent);
	  }
	}
  }

}
