/*
 * Checks the XML factories' handling of server answers. An error answer throws with its text as
 * the message, while a completed answer does not. XMLalertsFactory keeps alerts per priority and
 * tracks the last one added. The helpers build alerts with fixed fields and list the ids held
 * under a priority in index order.
 */
package xml.util;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

import sama.alerts.Alert;

public class XMLFactoriesTest {

	private static final String ERROR = "<serverResponse><error>no such sentinel</error></serverResponse>";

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
		// The third value gives the point a third dimension, checked below.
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
		// The true flag replaces all held alerts: a, c, d high and b low.
		f.parseResponse(load, true);
		f.parseResponse(f.build(new XMLalertAdapter[] {alert("e", H)}).toXML().getBytes());
		Alert last = new Alert(f.getLastAlert());
		assertEquals(H, f.getLastPriority());
		// e follows a, c, d among the high alerts, so its index is 3.
		assertEquals(3, f.getLastIndex());
		assertEquals("info e", last.getAmpInfoValue());
		assertEquals(3, last.getPt().getDimension());
		assertEquals(0.2, last.getLat(), 0);
		assertEquals(1000, last.getTimeDate().getTime());
		assertEquals(5, f.numberOfAlert());

		// Removes indexes 2 and 0 (d and a), leaving c and e.
		f.deleteAlerts(H, new int[] {2, 0});
		assertEquals("ce", ids(f, H));
		assertEquals("b", ids(f, L));
		f.parseResponse(f.build(new XMLalertAdapter[] {alert("f", L)}).toXML().getBytes());
		// f follows b among the low alerts.
		assertEquals(1, f.getLastIndex());
		// Reloading with true drops the added e and f and restores the four loaded alerts.
		f.parseResponse(load, true);
		assertEquals("acd", ids(f, H));
		assertEquals(4, f.numberOfAlert());
		try {
			// An answer with no alerts throws and leaves the held alerts alone.
			f.parseResponse("<alerts/>".getBytes());
			fail();
		} catch (Exception e) {
			assertEquals(4, f.numberOfAlert());
		}
	}
}
