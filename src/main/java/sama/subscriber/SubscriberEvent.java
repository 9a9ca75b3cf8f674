package sama.subscriber;

import java.util.EventObject;

/**
 * Event class for published data.<BR>  
 * 
 * <dl>
 * <dt><b>Purpose: </b></dt>
 * <dd>Event class for published data.</dd>
 * </dl>
 */

public class SubscriberEvent extends EventObject {    
      
    /**
     * Creates a SubscriberEvent object.
     * 
     * <dl>
     * <dt><b>Purpose: </b></dt>
     * <dd>Creates a SubscriberEvent object.</dd>
     * </dl>
     * 
     * @param source Object that is the source of the event (should spec which pub/sub instance).
     */
    public SubscriberEvent(Object source) {
        // Subscriber passes itself as the source. Listeners such as CommandLineListener cast it
        // back to read the message.
        super(source);
    }
    
}
