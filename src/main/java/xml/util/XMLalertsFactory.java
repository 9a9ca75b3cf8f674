package xml.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import xml.XMLElement;
import xml.XMLException;
import xml.XMLalert;

/**
 * Holds the alerts the server sent, by priority. A message is an &lt;alerts&gt; root holding
 * alert elements: a load answer replaces the held alerts, a pushed message adds its alerts.
 * Indices count within one priority.
 */
public class XMLalertsFactory {

	private LinkedHashMap<String, ArrayList<XMLalert>> alerts = new LinkedHashMap<String, ArrayList<XMLalert>>();
	private XMLalert lastAlert;
	private String lastPriority;
	private int lastIndex = -1;

	public XMLalertsFactory() {
	}

	/**
	 * Adds the alerts of a pushed message; the last of them becomes the last alert.
	 * 
	 * @throws Exception
	 *             for an error answer, bytes that do not parse or a message without an alert.
	 */
	public void parseResponse(byte[] response) throws Exception {
		parseResponse(response, false);
	}

	/**
	 * @param replace
	 *            true for a load answer, which replaces the held alerts (it may hold none).
	 */
	public void parseResponse(byte[] response, boolean replace) throws Exception {
		XMLElement root = XMLsentinelDataQueryFactory.parseReply(response);
		List<XMLElement> list = root.getChildren("alert");
		if (replace) {
			alerts.clear();
		} else if (list.isEmpty()) {
			throw new XMLException("No alert in the message <" + root.tagName() + ">");
		}
		for (int i = 0; i < list.size(); i++) {
			XMLalert a = (XMLalert) list.get(i);
			ArrayList<XMLalert> group = alerts.get(a.getPriority());
			if (group == null)
				alerts.put(a.getPriority(), group = new ArrayList<XMLalert>());
			group.add(a);
			if (!replace) {
				lastAlert = a;
				lastPriority = a.getPriority();
				lastIndex = group.size() - 1;
			}
		}
	}

	public XMLalert getLastAlert() {
		return lastAlert;
	}

	public String getLastPriority() {
		return lastPriority;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public int numberOfAlert() {
		int n = 0;
		for (ArrayList<XMLalert> group : alerts.values())
			n += group.size();
		return n;
	}

	public int numberOfAlert(String priority) {
		ArrayList<XMLalert> group = alerts.get(priority);
		return group == null ? 0 : group.size();
	}

	/**
	 * Fills alert with alert number index of the priority.
	 */
	public void getAlert(XMLalertAdapter alert, int index, String priority) {
		fill(alert, alerts.get(priority).get(index));
	}

	/**
	 * Removes the alerts at these indices of the priority; the later alerts move down.
	 */
	public void deleteAlerts(String priority, int[] indices) {
		ArrayList<XMLalert> group = alerts.get(priority);
		int[] sorted = indices.clone();
		Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			if (i == sorted.length - 1 || sorted[i] != sorted[i + 1])
				group.remove(sorted[i]);
		}
	}

	/**
	 * Builds the &lt;alerts&gt; message that holds these alerts (what a server sends).
	 */
	public XMLElement build(XMLalertAdapter[] list) {
		XMLElement root = new XMLElement("alerts");
		for (int i = 0; i < list.length; i++) {
			XMLalert a = new XMLalert();
			a.setAttribute("sentinelId", list[i].getSentinelId());
			a.setAttribute("priority", list[i].getPriority());
			a.setAttribute("type", list[i].getType());
			a.setChild("time", list[i].getTime());
			a.setChild("pt", list[i].getPt());
			a.setChild("amplifyingInformation", list[i].getAmpInfo());
			root.addChild(a);
		}
		return root;
	}

	private static void fill(XMLalertAdapter alert, XMLalert a) {
		alert.setAmpInfo(a.getAmpInfo());
		alert.setPriority(a.getPriority());
		alert.setPt(a.getPt());
		alert.setSentinelId(a.getSentinelId());
		alert.setTime(a.getTime());
		alert.setType(a.getType());
	}
}
