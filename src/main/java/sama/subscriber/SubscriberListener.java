/*
 * Subscriber's receive thread calls this once per message it receives.
 */
package sama.subscriber;

import java.util.EventListener;

/**
 * Listener for published data.<BR>  
 *
 */

public interface SubscriberListener extends EventListener {
    void subscriberDataReceived(SubscriberEvent event);
}
