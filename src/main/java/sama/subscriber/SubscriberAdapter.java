/*
 * No-op SubscriberListener; subclasses override only subscriberDataReceived.
 */
package sama.subscriber;

public class SubscriberAdapter implements SubscriberListener {
  public void subscriberDataReceived(SubscriberEvent event) {}
}
