/*
 * Stand-in for the data server's traffic-flow analysis (see DataServer).
 */
package dataserver;

import xml.XMLElement;

class TfaAnswer {

	/** @return the serverResponse to a tfaRequest. */
	static String answer(XMLElement request) {
		return DataServer.error("TODO");
	}
}
