/*
 * Parses MTI text into typed elements (XMLmti, XMLcollection, XMLcolHeader) and checks the
 * attribute getters, escaping and round trips. It also checks observation merging, in-place edits
 * to a header's Date, and what each parser leaves behind on bad input.
 */
package xml;

import static org.junit.Assert.*;

import org.junit.Test;

public class XMLDocumentTest {

	/**
	 * Holds escaped characters, newlines inside text and an empty dwell, so the round trip covers
	 * escaping and whitespace.
	 */
	private static final String MTI = "<mti><collection>"
		+ "<colHeader job=\"7\" revisit=\"2\" requestId=\"r1\"><timeInterval>"
		+ "<startTime>2024-05-01T12:00:00.000Z</startTime><endTime>2024-05-01T12:00:10.000Z</endTime>"
		+ "</timeInterval><avgTime>2024-05-01T12:00:05.000Z</avgTime></colHeader>\n"
		+ "  <dwell id=\"a\"><target lat=\"1&amp;2\">x &lt; y\n</target></dwell>\n"
		+ "  <dwell id=\"b\"/></collection></mti>";

	static XMLElement parse(String xml) throws XMLException {
		XMLDocument doc = new XMLDocument();
		doc.parseSAX(xml.getBytes());
		return doc.getRootXmlElement();
	}

	/** Writing and reading back gives the same text. */
	static void assertRoundTrip(XMLElement e) throws XMLException {
		// Compares the element's text with the text of its reparsed copy.
		assertEquals(e.toXML(), parse(e.toXML()).toXML());
	}

	@Test
	public void mtiKeepsUnknownChildrenAndMergesAsFramerDoes() throws Exception {
		XMLmti mti = (XMLmti) parse(MTI);
		XMLcollection c = mti.getCollection(0);
		XMLcolHeader h = c.getColHeader();
		assertEquals(7, h.getJob());
		assertEquals(2, h.getRevisit());
		assertEquals(2, c.numberOfObservations());
		assertTrue(mti.toXML().contains("<target lat=\"1&amp;2\">x &lt; y\n</target>"));
		assertRoundTrip(mti);

		XMLcollection other = ((XMLmti) parse(MTI)).getCollection(0);
		// Adds the other copy's two dwells, making four.
		for (int i = 0; i < other.numberOfObservations(); i++)
			c.setObservations(other.getObservation(i));
		assertEquals(4, c.numberOfObservations());
		// the avgTime Date is live: Framer changes it in place
		h.getAvgTime().getDate().setTime(h.getAvgTime().getDate().getTime() + 1000);
		h.setRequestId("r2");
		XMLcolHeader back = ((XMLmti) parse(mti.toXML())).getCollection(0).getColHeader();
		assertEquals("2024-05-01T12:00:06.000Z", back.getAvgTime().getText());
		assertEquals("r2", back.getRequestId());
		assertEquals(4, ((XMLmti) parse(mti.toXML())).getCollection(0).numberOfObservations());
	}

	@Test
	public void badBytesFailBothParsers() {
		XMLDocument doc = new XMLDocument();
		try {
			// Mismatched tags make parseSAX throw, leaving an empty root and empty text.
			doc.parseSAX("<mti><collection></mti>".getBytes());
			fail();
		} catch (XMLException e) {
			assertEquals("", doc.getRootXmlElement().tagName());
			assertEquals("", doc.toXML());
		}
		// parseDOM reports failure through parsedSuccessfully instead of throwing.
		doc.parseDOM("<serverResponse>".getBytes());
		assertFalse(doc.parsedSuccessfully());
	}
}
