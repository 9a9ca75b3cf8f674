/*
 * Stand-in for the data server's alert store (see DataServer): holds the alerts, answers the
 * Alerts queries (ALERTS, RECEIVE_ALERTS, CANCEL_ALERTS) and pushes each alert raised on the
 * server's standard input to the subscribed consoles, one message per alert.
 *
 * A raised alert is one line:  sentinelId priority type time lonDeg latDeg amplifying text...
 *   priority  HIGH, MEDIUM, LOW (or HIGH_ALERT, ...)
 *   type      AREA, TRACK (or AREA_SENTINEL_ALERT, TRACK_SENTINEL_ALERT)
 *   time      now, or UTC as 2024-05-01T12:00:00Z (the Z and the seconds may be left out)
 *   lonDeg latDeg  decimal degrees, held and sent in radians
 * e.g.  12 HIGH AREA now -77.0365 38.8977 Three vehicles entering the north gate
 */
package dataserver;

import comm.util.SocketInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;

import sama.alerts.Alert;

import xml.XMLDocument;
import xml.XMLElement;
import xml.XMLalert;
import xml.XMLsentinelDataQuery;
import xml.XMLtime;
import xml.util.XMLalertsFactory;

class AlertStore {

	private final ArrayList<Alert> alerts = new ArrayList<Alert>();
	private final LinkedHashSet<Socket> subscribers = new LinkedHashSet<Socket>();
	private final XMLalertsFactory factory = new XMLalertsFactory();

	/**
	 * Reads the alerts file the user names: an &lt;alerts&gt; document as the server sends it,
	 * positions in radians.
	 */
	synchronized void load(String file) throws Exception {
		XMLDocument doc = new XMLDocument();
		doc.parseSAX(Files.readAllBytes(Paths.get(file)));
		for (XMLElement e : doc.getRootXmlElement().getChildren("alert"))
			alerts.add(new Alert((XMLalert) e));
	}

	/**
	 * Answers an ALERTS, RECEIVE_ALERTS or CANCEL_ALERTS query. The answer is written here, under
	 * the store's lock, so that no pushed alert overtakes it.
	 * @return null (answered), or an error answer for DataServer to send.
	 */
	synchronized String answer(XMLsentinelDataQuery query, Socket client) throws IOException {
		String filterClass = query.getFilterClass();
		String reply;
		if (Alert.ALERTS.equals(filterClass)) {
			reply = factory.build(inSlice(query.getStartTime(), query.getEndTime())).toXML();
		} else if (Alert.RECEIVE_ALERTS.equals(filterClass)) {
			subscribers.add(client);
			reply = DataServer.completed("Subscribed to new alerts");
		} else if (Alert.CANCEL_ALERTS.equals(filterClass)) {
			subscribers.remove(client);
			reply = DataServer.completed("Alerts subscription cancelled");
		} else {
			return DataServer.error("unknown alerts query " + filterClass);
		}
		SocketInterface.write(client, reply.getBytes());
		return null;
	}

	/** @return the alerts held whose time lies in [start, end]; a missing end is open. */
	private Alert[] inSlice(XMLtime start, XMLtime end) {
		ArrayList<Alert> list = new ArrayList<Alert>();
		for (Alert a : alerts) {
			Date t = a.getTimeDate();
			if ((start == null || !t.before(start.getDate())) && (end == null || !t.after(end.getDate())))
				list.add(a);
		}
		return list.toArray(new Alert[0]);
	}

	/** Forgets a console's subscription when it goes away. */
	synchronized void unsubscribe(Socket client) {
		subscribers.remove(client);
	}

	/**
	 * Stores the alert and sends it to every subscribed console as its own message.
	 * @return the number of consoles it was sent to.
	 */
	synchronized int raise(Alert alert) {
		alerts.add(alert);
		byte[] message = factory.build(new Alert[] {alert}).toXML().getBytes();
		int sent = 0;
		for (Iterator<Socket> it = subscribers.iterator(); it.hasNext();) {
			try {
				SocketInterface.write(it.next(), message);
				sent++;
			} catch (IOException e) {
				it.remove();
			}
		}
		return sent;
	}

	/**
	 * Reads a raised alert (see the top of this file).
	 * @throws IllegalArgumentException naming what is wrong with the line.
	 */
	static Alert parse(String line) {
		String[] f = line.trim().split("\\s+", 7);
		if (f.length < 6)
			throw new IllegalArgumentException("expected: sentinelId priority type time lonDeg latDeg [amplifying text]");
		Alert alert = new Alert();
		alert.setSentinelId(f[0]);
		alert.setPriority(code(f[1], "_ALERT", "HIGH", "MEDIUM", "LOW"));
		alert.setType(code(f[2], "_SENTINEL_ALERT", "AREA", "TRACK"));
		alert.setTime(time(f[3]));
		double lon, lat;
		try {
			lon = Double.parseDouble(f[4]);
			lat = Double.parseDouble(f[5]);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("position is not two numbers: " + f[4] + " " + f[5]);
		}
		if (Math.abs(lon) > 180 || Math.abs(lat) > 90)
			throw new IllegalArgumentException("position out of range (lon -180..180, lat -90..90)");
		alert.setPt(Math.toRadians(lon), Math.toRadians(lat));
		alert.setAmpInfo(f.length > 6 ? f[6] : "");
		return alert;
	}

	private static String code(String word, String suffix, String... names) {
		String w = word.toUpperCase();
		for (String n : names)
			if (w.equals(n) || w.equals(n + suffix))
				return n + suffix;
		throw new IllegalArgumentException("unknown " + (names.length == 3 ? "priority " : "type ") + word);
	}

	private static Date time(String text) {
		if (text.equalsIgnoreCase("now"))
			return new Date();
		try {
			String t = text.endsWith("Z") || text.endsWith("z") ? text.substring(0, text.length() - 1) : text;
			return Date.from(LocalDateTime.parse(t).toInstant(ZoneOffset.UTC));
		} catch (Exception e) {
			throw new IllegalArgumentException("time is not now or yyyy-MM-ddTHH:mm[:ss][Z]: " + text);
		}
	}

	/** Raises an alert for each line typed on standard input, until it ends. */
	void readRaisedAlerts() {
		System.out.println("Alerts: type  sentinelId HIGH|MEDIUM|LOW AREA|TRACK now|2024-05-01T12:00:00Z lonDeg latDeg text");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		try {
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.trim().startsWith("#"))
					continue;
				try {
					Alert alert = parse(line);
					int sent = raise(alert);
					System.out.println("Alerts: raised " + alert.getSentinelId() + " " + alert.getPriority() + " "
						+ alert.getTimeString() + ", sent to " + sent + " subscribed console(s)");
				} catch (IllegalArgumentException e) {
					System.out.println("Alerts: line ignored, " + e.getMessage());
				}
			}
		} catch (IOException e) {
			System.out.println("Alerts: standard input closed: " + e);
		}
	}
}
