/*
 * Stand-in for the data server's sentinel store (see DataServer).
 */
package dataserver;

class SentinelStore {

	/** Reads the sentinels file the user names. */
	void load(String file) throws Exception {
		throw new UnsupportedOperationException("TODO");
	}

	/** @return the answer to the SENTINELS query. */
	synchronized String list() {
		return DataServer.error("TODO");
	}

	/** @return the answer to a sentinelRequests message (New, Modify, Activate, Deactivate). */
	synchronized String apply(byte[] request) throws Exception {
		return DataServer.error("TODO");
	}
}
