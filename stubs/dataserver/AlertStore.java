/*
 * Stand-in for the data server's alert store (see DataServer).
 */
package dataserver;

import java.net.Socket;

import xml.XMLsentinelDataQuery;

class AlertStore {

	/** Reads the alerts file the user names. */
	void load(String file) throws Exception {
		throw new UnsupportedOperationException("TODO");
	}

	/** @return the answer to an ALERTS, RECEIVE_ALERTS or CANCEL_ALERTS query. */
	String answer(XMLsentinelDataQuery query, Socket client) {
		return DataServer.error("TODO");
	}

	/** Forgets a console's subscription when it goes away. */
	void unsubscribe(Socket client) {
	}

	/** Raises an alert for each line typed on standard input, until it ends. */
	void readRaisedAlerts() {
	}
}
