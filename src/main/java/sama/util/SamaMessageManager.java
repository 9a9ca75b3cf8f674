package sama.util;

import guiutil.JMessageDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InterruptedIOException;
import java.util.Date;

import javax.swing.event.EventListenerList;

import xml.util.XMLsentinelDataQueryFactory;

/**
* SamaMessageManager receives messages from the Sentinel server and is
* consumed by alerts, Sentinels and more. This class can be used in places
* where query messages need to be constructed. Since a SamaComm instance is
* constructed, the constructor takes a string telling use which socket stream
* properties to use.
*/

public final class SamaMessageManager {
	/**
	 * Passed to SamaComm as its timeout instead of the 30000 default.
	 */
	private final static int TIMEOUT = 100;

	private EventListenerList listenerList = new EventListenerList();
	private MessageListener messageListener;
	private SamaComm samaComm;
	private XMLsentinelDataQueryFactory queryFactory = new XMLsentinelDataQueryFactory();

	/**
	* Constructor
	* @param type String
	*/
	public SamaMessageManager(String type) {
		samaComm = new SamaComm(type, TIMEOUT);
		samaComm.getCommPanel().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any running reader is interrupted before a new one starts. Interrupt only sets
				// the flag that the reader checks at the top of its loop.
				if (e.getActionCommand().equals("connect")) {
					if (messageListener != null && messageListener.getRunner().isAlive()) {
						messageListener.getRunner().interrupt();
					}
					messageListener = new MessageListener();
				} else if (e.getActionCommand().equals("disconnect")) {
					if (messageListener != null && messageListener.getRunner().isAlive()) {
						messageListener.getRunner().interrupt();
					}
				}
			}
		});
	}

	/**
	* @return SamaComm
	*/
	public SamaComm getSamaComm() {
		return samaComm;
	}

	/**
	* <b>addActionListener</b><br>
	* @param listener ActionListener
	*/
	public void addActionListener(ActionListener listener) {
		if (listener != null)
			listenerList.add(ActionListener.class, listener);
	}

	/**
	* <b>removeActionListener</b><br>
	* @param listener ActionListener
	*/
	public void removeActionListener(ActionListener listener) {
		if (listener != null)
			listenerList.remove(ActionListener.class, listener);
	}
	/**
	* <b>queryServer</b><br>
	* @param filterType String
	* @param filterClass String
	* @exception Exception
	*/
	public void queryServer(String filterType, String filterClass) throws Exception {
		try {
			// Passes null for both dates.
			queryServer(filterType, filterClass, null, null);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	* <b>queryServer</b><br>
	* @param filterType String
	* @param filterClass String
	* @param startDate Date
	* @param endDate Date
	* @exception Exception
	*/
	public void queryServer(String filterType,
							String filterClass,
							Date startDate,
							Date endDate) throws Exception {
							
		try {
			// The query XML is encoded with the platform default charset.
			samaComm.publishMessage(queryFactory.build(filterType, filterClass, startDate, endDate).toXML().getBytes());
		} catch (Exception e) {
			throw e;
		}
	}

    /**
     * Reads messages from the server on its own thread and passes
     * each one to the registered action listeners.
     */
    private class MessageListener implements Runnable {
		private Thread runner = new Thread(this);
		/**
		* Constructor
		*/
		public MessageListener() {
			runner.start();
		}
		/**
		* @see java.lang.Runnable#run()
		*/
		public void run() {
			Object [] listeners;
			byte[] msg = null;
			// The interrupt flag is checked once per pass, so a reader stops only after its
			// current receive returns.
			while (!runner.isInterrupted()) {
				try {
					msg = samaComm.receiveMessage();
					// A null message means the server is treated as gone: the user is told, the
					// panel disconnects and the thread ends.
					if (msg == null) {
						new JMessageDialog("Message Receive Error",
						"The data server is not responding. The connection is now closed.");
						samaComm.getCommPanel().disconnect();
						return;
					}
				} catch (InterruptedIOException e) {
					// we timed out on the receive, so drop out for loop body
					continue;
				} catch (Exception e) {
					// Any other receive failure disconnects silently and ends the thread.
					samaComm.getCommPanel().disconnect();
					return;
				}
				// Guaranteed to return a non-null array
				listeners = listenerList.getListenerList();
				// Process the listeners last to first, notifying
				// those that are interested in this event
				for (int i = listeners.length-2; i >= 0; i-=2) {
					if (listeners[i] == ActionListener.class) {
						// Listeners run on this reader thread, not the Swing event thread. The
						// bytes are decoded with the default charset, and the event source is this
						// MessageListener.
						ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_FIRST, new String(msg));
						((ActionListener)listeners[i+1]).actionPerformed(event);
					}
				}
			}
		}
		/**
		* @return Thread
		*/
		public Thread getRunner() {
			return runner;
		}
    } // inner class MessageListener
}
