package xml;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.util.Date;

import org.junit.Test;

public class XMLDocumentTest {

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
			doc.parseSAX("<mti><collection></mti>".getBytes());
			fail();
		} catch (XMLException e) {
			assertNull(doc.getRootXmlElement());
		}
		doc.parseDOM("<serverResponse>".getBytes());
		assertFalse(doc.parsedSuccessfully());
	}

	@Test
	public void messagesRoundTrip() throws Exception {
		XMLDocument doc = new XMLDocument();
		doc.parseDOM("<serverResponse><completed>Movie loop [host]\n/ATJava/m.avi\n</completed></serverResponse>".getBytes());
		assertTrue(doc.parsedSuccessfully());
		XMLserverResponse r = (XMLserverResponse) doc.getRootXmlElement();
		assertNull(r.getError());
		assertEquals("Movie loop [host]\n/ATJava/m.avi\n", r.getCompleted().getMessage());
		assertRoundTrip(r);

		XMLtfaRequest tfa = new XMLtfaRequest();
		tfa.setMinSpeed(2.5f);
		tfa.setIntegrationTime(new XMLintegrationTime("SECOND", "60"));
		XMLurl url = new XMLurl("movie.avi");
		url.setName("MOVIE_LOOP");
		tfa.addUrl(url);
		tfa.setStartTime(new XMLtime());
		tfa.setEndTime(new XMLtime());
		tfa.setMbr(new XMLmbr(new XMLunits("pt", "DEGREES"), new XMLpt("UPPER_LEFT",
			new Point2D.Double(-1.5, 2)), new XMLpt("LOWER_RIGHT", new Point2D.Double(1, -2))));
		assertRoundTrip(tfa);

		XMLsentinelDataQuery q = new XMLsentinelDataQuery("Alerts", "ALERTS", new Date(0), new Date(5000));
		assertRoundTrip(q);
		XMLsentinelDataQuery back = (XMLsentinelDataQuery) parse(q.toXML());
		assertEquals("ALERTS", back.getFilterClass());
		assertEquals(5000, back.getEndTime().getDate().getTime());
		assertNull(((XMLsentinelDataQuery) parse(new XMLsentinelDataQuery("Sentinels",
			"SENTINELS", null, null).toXML())).getStartTime());

		XMLpt p = new XMLpt(0.5, -0.25);
		assertEquals(2, p.getDimension());
		p.setZ(3);
		XMLpt pb = (XMLpt) parse(p.toXML());
		assertEquals(3, pb.getDimension());
		assertEquals(-0.25, pb.getLat(), 0);
		assertEquals(0.5, pb.getLon(), 0);
	}
}
