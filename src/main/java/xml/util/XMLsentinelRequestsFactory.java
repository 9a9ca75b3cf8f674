package xml.util;

import java.util.ArrayList;
import java.util.List;

import xml.XMLElement;
import xml.XMLException;
import xml.XMLsentinelRequest;
import xml.XMLsentinelRequests;

/**
 * Builds the &lt;sentinelRequests&gt; messages and reads the server's answers: a sentinelRequests
 * list, or a serverResponse whose error becomes an exception. Also holds the code tables, each row
 * {protocol code, display text}.
 */
public class XMLsentinelRequestsFactory {

	/**
	 * Row 0 is the editor's New, row 1 its Modify.
	 */
	private static final String[][] ACTIONS = {
		{"SENTINEL_NEW", "New"}, {"SENTINEL_MOD", "Modify"},
		{"SENTINEL_ACT", "Activate"}, {"SENTINEL_DAC", "Deactivate"}};
	/**
	 * Codes and texts are equal: the editor sends back the status text it shows.
	 */
	private static final String[][] STATUSES = {{"INACTIVE", "INACTIVE"}, {"ACTIVE", "ACTIVE"}};
	private static final String[][] MODES = {{"CONTINUOUS", "Continuous"}, {"ONE_SHOT", "One shot"}};
	private static final String[][] PRIORITIES = {
		{"HIGH_ALERT", "High"}, {"MEDIUM_ALERT", "Medium"}, {"LOW_ALERT", "Low"}};
	private static final String[][] LOGICS = {{"lt", "<"}, {"gt", ">"}, {"lte", "<="}, {"gte", ">="}};
	private static final String[][] CONDS = {
		{"enter", "enter"}, {"exit", "exit"}, {"started", "started"}, {"dropped", "dropped"},
		{"inside", "inside"}};

	private List<XMLElement> sentinels = new ArrayList<XMLElement>();

	public XMLsentinelRequestsFactory() {
	}

	/**
	 * Reads a sentinelRequests list (numberOfSentinels, getSentinelRequest); any other answer
	 * leaves no sentinels.
	 * 
	 * @throws XMLException
	 *             with the server's message for an error answer, or for bytes that do not parse.
	 */
	public void parseResponse(byte[] response) throws XMLException {
		XMLElement root = XMLsentinelDataQueryFactory.parseReply(response);
		sentinels = root instanceof XMLsentinelRequests ? root.getChildren("sentinelRequest")
			: new ArrayList<XMLElement>();
	}

	public int numberOfSentinels() {
		return sentinels.size();
	}

	public void getSentinelRequest(XMLsentinelRequestAdapter request, int index) {
		xmlToRequest((XMLsentinelRequest) sentinels.get(index), request);
	}

	/**
	 * Fills request with the parts of xml; both then share the XML elements.
	 */
	public void xmlToRequest(XMLsentinelRequest xml, XMLsentinelRequestAdapter request) {
		request.setAction(xml.getAction());
		request.setArea(xml.getArea());
		request.setDescription(xml.getDescription());
		request.setLabel(xml.getLabel());
		request.setMode(xml.getMode());
		request.setObsConditions(xml.getObsConditions());
		request.setObsThresholds(xml.getObsThresholds());
		request.setPriority(xml.getPriority());
		request.setReason(xml.getReason());
		request.setSentinelThresholds(xml.getSentinelThresholds());
		request.setSentinelId(xml.getSentinelId());
		request.setStatistics(xml.getStatistics());
		request.setStatus(xml.getStatus());
		request.setTimeScreener(xml.getTimeScreener());
		request.setType(xml.getType());
		request.setUserData(xml.getUserData());
	}

	/**
	 * @return the message for this one request; its action says what the server is to do.
	 */
	public XMLsentinelRequests build(XMLsentinelRequestAdapter request) {
		return build(new XMLsentinelRequestAdapter[] {request});
	}

	/**
	 * @return the list of these requests (what a server sends for a SENTINELS query).
	 */
	public XMLsentinelRequests build(XMLsentinelRequestAdapter[] requests) {
		XMLsentinelRequests list = new XMLsentinelRequests();
		for (int i = 0; i < requests.length; i++) {
			XMLsentinelRequestAdapter a = requests[i];
			XMLsentinelRequest r = new XMLsentinelRequest();
			r.setAttribute("sentinelId", a.getSentinelId());
			r.setAttribute("action", a.getAction());
			r.setAttribute("status", a.getStatus());
			r.setAttribute("mode", a.getMode());
			r.setAttribute("priority", a.getPriority());
			r.setAttribute("type", a.getType());
			r.setChild("label", a.getLabel());
			r.setChild("description", a.getDescription());
			r.setChild("area", a.getArea());
			r.setChild("timeScreener", a.getTimeScreener());
			r.setChild("observationConditions", a.getObsConditions());
			r.setChild("observationThresholds", a.getObsThresholds());
			r.setChild("sentinelThresholds", a.getSentinelThresholds());
			r.setChild("reason", a.getReason());
			r.setChild("statistics", a.getStatistics());
			r.setChild("userData", a.getUserData());
			list.addChild(r);
		}
		return list;
	}

	public String[][] getActionText() {
		return ACTIONS;
	}

	public String[][] getStatusText() {
		return STATUSES;
	}

	public String[][] getModeText() {
		return MODES;
	}

	public String[][] getPriorityText() {
		return PRIORITIES;
	}

	public String[][] getThreshLogicText() {
		return LOGICS;
	}

	public String[][] getThreshCondText() {
		return CONDS;
	}

	/**
	 * @return the display text of code, or code itself ("" for null) when the table lacks it.
	 */
	public String getText(String[][] table, String code) {
		int i = find(table, code);
		return i >= 0 ? table[i][1] : code == null ? "" : code;
	}

	/**
	 * @return the row of code, or 0 when the table lacks it, so that a combo box keeps a
	 *         selection.
	 */
	public int getTextIndex(String[][] table, String code) {
		return Math.max(find(table, code), 0);
	}

	/**
	 * @return the display texts in row order.
	 */
	public String[] buildTextArray(String[][] table) {
		String[] texts = new String[table.length];
		for (int i = 0; i < table.length; i++)
			texts[i] = table[i][1];
		return texts;
	}

	private static int find(String[][] table, String code) {
		for (int i = 0; i < table.length; i++) {
			if (table[i][0].equals(code))
				return i;
		}
		return -1;
	}
}
