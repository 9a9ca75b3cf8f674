package xml.util;

import java.util.Date;

import xml.XMLDocument;
import xml.XMLElement;
import xml.XMLException;
import xml.XMLserverResponse;
import xml.XMLsentinelDataQuery;

/**
 * Builds the consoles' queries and checks the server's answers to them.
 */
public class XMLsentinelDataQueryFactory {

	public XMLsentinelDataQueryFactory() {
	}

	/**
	 * @param filterType
	 *            "Sentinels" or "Alerts"
	 * @param filterClass
	 *            "SENTINELS", "ALERTS", "RECEIVE_ALERTS" or "CANCEL_ALERTS"
	 * @param start
	 *            start of the time slice, or null
	 * @param end
	 *            end of the time slice, or null
	 */
	public XMLsentinelDataQuery build(String filterType, String filterClass, Date start, Date end) {
		return new XMLsentinelDataQuery(filterType, filterClass, start, end);
	}

	/**
	 * Accepts any well-formed answer that is not an error.
	 * 
	 * @throws XMLException
	 *             with the server's message for an error answer, or for bytes that do not parse.
	 */
	public void parseResponse(byte[] response) throws XMLException {
		parseReply(response);
	}

	/**
	 * @return the root of the answer.
	 * @throws XMLException
	 *             with the server's message when the answer is a serverResponse with an error,
	 *             or when there is no answer (null: the server closed the connection).
	 */
	static XMLElement parseReply(byte[] response) throws XMLException {
		if (response == null)
			throw new XMLException("The server closed the connection");
		XMLDocument doc = new XMLDocument();
		doc.parseSAX(response);
		XMLElement root = doc.getRootXmlElement();
		if (root instanceof XMLserverResponse && ((XMLserverResponse) root).getError() != null)
			throw new XMLException(((XMLserverResponse) root).getError().getMessage());
		return root;
	}
}
