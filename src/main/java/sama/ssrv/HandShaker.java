/*
 * Relays each message from the subscriber channel to the publisher, holding every send until a
 * clear-to-send arrives on publisherCts, then posts "cts" on subscriberCts. begin runs open,
 * background, finalProtocol and close in that order. The cts flag is set by CtsListener on one
 * receive thread and cleared by waitForCts on another.
 */
package sama.ssrv;

import javax.swing.JOptionPane;

import sama.publisher.Publisher;
import sama.subscriber.Subscriber;
import sama.subscriber.SubscriberAdapter;
import sama.subscriber.SubscriberEvent;
import sama.threadutil.OneShot;

//HandShaker supports Subscriber/Publisher pairs with SUBscriberCTS and PUBlisherCTS channels for clear-to-send protocol

public class HandShaker {

  Subscriber subscriber, publisherCts;
  Publisher publisher, subscriberCts;
  DataListener dataListener;
  CtsListener ctsListener;

  /**
   * Starts true so the first message is forwarded without waiting for a token; volatile because
   * two receive threads share it.
   */
  volatile boolean cts = true;

  public HandShaker(String subscriberSpec,  String subscriberCtsSpec,  String publisherSpec, String publisherCtsSpec) {

    publisher = new Publisher(publisherSpec);
	publisherCts = new Subscriber(publisherCtsSpec);
	ctsListener = new CtsListener();
	publisherCts.addSubscriberListener(ctsListener);

	subscriber = new Subscriber(subscriberSpec);
	dataListener = new DataListener();
	subscriber.addSubscriberListener(dataListener);
	subscriberCts = new Publisher(subscriberCtsSpec);

  }

  public static void main(String[] args) {
	if (args.length == 4) {
	    System.out.println("HandShaker:\n  "+args[0]+"\n  "+args[1]+"\n  "+args[2]+"\n  "+args[3]);
		new HandShaker(args[0], args[1], args[2], args[3]).begin();
		System.out.println("HandShaker: Exiting");
	}
	else
	  System.out.println("Handshaker: Error: 4 parameters are required:\n  subscriberSpec, subscriberCtsSpec, publisherSpec, publisherCtsSpec");
  }

  /**
   * Blocks in background until the subscriber's timeout ends, then sends "quit" and closes.
   */
  public void begin() {
	open();
	background();
	finalProtocol();
	close();
  }

  /**
   * A failure is shown in a dialog and swallowed, so the endpoints after the failing one stay
   * unopened and begin still goes on.
   */
  public void open() {
	try {
	  publisher.open();
	  publisherCts.open();
	  subscriber.open();
	  subscriberCts.open();	  
	}
	catch (Exception e) {
	  JOptionPane.showMessageDialog(null, e.toString(), "Exception in Open()", JOptionPane.ERROR_MESSAGE);
	}
  }

  public void background() {
	subscriber.waitForTimeout();
  }
	
  // subscriber data received event
  public void actionUponDataArrival() {
	actionBeforePublishCts();
	publishCts();
	actionAfterPublishCts();
  }

  public void actionBeforePublishCts() {
	publish(new String(subscriber.getMessage())); // pass the received message on
  }

  public void publishCts() {
	subscriberCts.publish("cts");
  }

  public void actionAfterPublishCts() {
  }

  // publisher data available event
  public void publish(String data) { // wait until receiver has posted clear to send before sending
	// Polls cts every 200 ms only while publisherCts's receive thread is blocked in receive;
	// otherwise it sends at once.
	waitForCts();
	actionBeforePublishData();
  	publishData(data);
  }

  public void waitForCts() { 
	if (publisherCts.isWaiting()) {
	  while (!cts) {
		try { 
		  (new OneShot(200)).join();
		}
		catch (InterruptedException e) {}
	  }
	}
	// Always consumes the token, so each later send needs a fresh one from CtsListener.
	cts = false;
  }

  public void actionBeforePublishData() {
  }

  public void publishData(String data) {
	publisher.publish(data);
  }

  public void finalProtocol() {
	// Tells the upstream sender to stop.
	subscriberCts.publish("quit"); // directly invoke subscriber CTS publisher since not waiting for process data event 
  }

  /**
   * Closes in the reverse order of open.
   */
  public void close() {
	subscriberCts.close();
	subscriber.close();	  
	publisherCts.close();
	publisher.close();
  }

  public Subscriber getSubscriber() {
	return subscriber;
  }

  public Publisher getSubscriberCts() {
	return subscriberCts;
  }

  public Publisher getPublisher() {
	return publisher;
  }

  public Subscriber getPublisherCts() {
	return publisherCts;
  }

  class DataListener extends SubscriberAdapter {
	public void subscriberDataReceived(SubscriberEvent event) {
	  actionUponDataArrival();
	}
  }

  class CtsListener extends SubscriberAdapter {
	public void subscriberDataReceived(SubscriberEvent event) {
	  cts = true;
	}
  }

}
