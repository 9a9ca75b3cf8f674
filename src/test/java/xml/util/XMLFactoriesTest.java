package xml.util;

import static org.junit.Assert.*;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

import sama.alerts.Alert;
import sama.sentinel.SentinelRequest;
import xml.XMLsentinelRequest;

public class XMLFactoriesTest {

	private static final String ERROR = "<serverResponse><error>no such sentinel</error></serverResponse>";

	@Test
	public void newSentinelSubmittedAndReadBack() throws Exception {
		XMLsentinelRequestsFactory f = new XMLsentinelRequestsFactory();
		SentinelRequest sr = new SentinelRequest();
		f.xmlToRequest(new XMLsentinelRequest(), sr);
		sr.setLabelValue("gate");
		sr.setDescriptionValue("north gate");
		sr.setSentinelThresholdValues("enter", "gte", "5");
		ArrayList<Point2D.Double> pts = new ArrayList<Point2D.Double>();
		pts.add(new Point2D.Double(10, 20));
		pts.add(new Point2D.Double(11, 20));
		pts.add(new Point2D.Double(11, 21.5));
		assertTrue(sr.setAreaPointsBasic(pts));
		sr.setAction(f.getActionText()[0][0]);
		sr.setTimeScreenerEndDate(new Date(sr.getStartTimeDate().getTime() + 60000));

		f.parseResponse(f.build(sr).toXML().getBytes());
		assertEquals(1, f.numberOfSentinels());
		SentinelRequest back = new SentinelRequest();
		f.getSentinelRequest(back, 0);
		assertEquals("gate", back.getLabelValue());
		assertEquals("north gate", back.getDescriptionValue());
		assertArrayEquals(new String[] {"enter", "gte", "5"}, back.getSentinelThresholdValue());
		ArrayList<?> got = new ArrayList<Object>();
		assertTrue(back.getAreaPointsBasic(got));
		assertEquals(pts, got);
		assertEquals(60000, back.getEndTimeDate().getTime() - back.getStartTimeDate().getTime());
		assertEquals("New", f.getText(f.getActionText(), back.getAction()));
		assertEquals(f.getTextIndex(f.getPriorityText(), sr.getPriority()),
			f.getTextIndex(f.getPriorityText(), back.getPriority()));
		assertEquals("odd", f.getText(f.getStatusText(), "odd"));
		assertEquals(0, f.getTextIndex(f.getThreshLogicText(), "logic"));
	}

	@Test
	public void errorAnswersThrow() throws Exception {
		try {
			new XMLsentinelRequestsFactory().parseResponse(ERROR.getBytes());
			fail();
		} catch (Exception e) {
			assertEquals("no such sentinel", e.getMessage());
		}
		try {
			new XMLsentinelDataQueryFactory().parseResponse(ERROR.getBytes());
			fail();
		} catch (Exception e) {
			assertEquals("no such sentinel", e.getMessage());
		}
		try {
			new XMLalertsFactory().parseResponse(ERROR.getBytes(), true);
			fail();
		} catch (Exception e) {
			assertEquals("no such sentinel", e.getMessage());
		}
		new XMLsentinelDataQueryFactory().parseResponse(
			"<serverResponse><completed>ok</completed></serverResponse>".getBytes());
	}

	private static Alert alert(String id, String priority) {
		Alert a = new Alert();
		a.setSentinelId(id);
		a.setPriority(priority);
		a.setType(Alert.AREA_ALERT);
		a.setTime(new Date(1000));
		a.setPt(0.1, 0.2, 5);
		a.setAmpInfo("info " + id);
		return a;
	}

	private static String ids(XMLalertsFactory f, String priority) {
		String s = "";
		for (int i = 0; i < f.numberOfAlert(priority); i++) {
			Alert a = new Alert();
			f.getAlert(a, i, priority);
			s += a.getSentinelId();
		}
		return s;
	}

	@Test
	public void alertsPerPriority() throws Exception {
		XMLalertsFactory f = new XMLalertsFactory();
		String H = Alert.HIGH_ALERT, L = Alert.LOW_ALERT;
		byte[] load = f.build(new XMLalertAdapter[] {alert("a", H), alert("b", L), alert("c", H),
			alert("d", H)}).toXML().getBytes();
		f.parseResponse(load, true);
		f.parseResponse(f.build(new XMLalertAdapter[] {alert("e", H)}).toXML().getBytes());
		Alert last = (Alert) f.getLastAlert();
		assertEquals(H, f.getLastPriority());
		assertEquals(3, f.getLastIndex());
		assertEquals("info e", last.getAmpInfoValue());
		assertEquals(3, last.getPt().getDimension());
		assertEquals(0.2, last.getLat(), 0);
		assertEquals(1000, last.getTimeDate().getTime());
		assertEquals(5, f.numberOfAlert());

		f.deleteAlerts(H, new int[] {2, 0});
		assertEquals("ce", ids(f, H));
		assertEquals("b", ids(f, L));
		f.parseResponse(f.build(new XMLalertAdapter[] {alert("f", L)}).toXML().getBytes());
		assertEquals(1, f.getLastIndex());
		f.parseResponse(load, true);
		assertEquals("acd", ids(f, H));
		assertEquals(4, f.numberOfAlert());
		try {
			f.parseResponse("<alerts/>".getBytes());
			fail();
		} catch (Exception e) {
			assertEquals(4, f.numberOfAlert());
		}
	}
}
