/*
 * Stand-in for the data server's sentinel store (see DataServer): the sentinels it holds, kept in
 * memory as sama.sentinel.SentinelRequest records and read and written with the project's
 * XMLsentinelRequestsFactory.
 */
package dataserver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;

import sama.sentinel.SentinelRequest;

import xml.XMLDocument;
import xml.XMLElement;
import xml.XMLsentinelRequest;

import xml.util.XMLsentinelRequestAdapter;
import xml.util.XMLsentinelRequestsFactory;

class SentinelStore {

	private final XMLsentinelRequestsFactory factory = new XMLsentinelRequestsFactory();

	/** The sentinels held, by id, in the order they were stored. */
	private final LinkedHashMap<String, SentinelRequest> sentinels = new LinkedHashMap<String, SentinelRequest>();

	private int lastId = 0;

	/**
	 * Reads the sentinels file the user names: a &lt;sentinelRequests&gt; document, as the
	 * SENTINELS query answers it. The parts, area units and codes a sentinel leaves out are those
	 * of the default sentinel; one without an id gets a fresh id.
	 */
	synchronized void load(String file) throws Exception {
		XMLDocument doc = new XMLDocument();
		doc.parseSAX(Files.readAllBytes(Paths.get(file)));
		for (XMLElement e : doc.getRootXmlElement().getChildren("sentinelRequest")) {
			XMLsentinelRequest r = (XMLsentinelRequest) e, d = new XMLsentinelRequest();
			for (XMLElement part : d.getChildren(null))
				if (r.getChild(part.tagName()) == null) r.addChild(part);
			if (r.getArea().getUnits() == null) r.getArea().setUnits(d.getArea().getUnits());
			for (String a : new String[] {"action", "status", "mode", "priority", "type"})
				if (r.getAttribute(a) == null) r.setAttribute(a, d.getAttribute(a));
			SentinelRequest sr = new SentinelRequest();
			factory.xmlToRequest(r, sr);
			String id = sr.getSentinelId().trim();
			if (id.length() == 0) id = freshId();
			else if (id.matches("\\d+")) lastId = Math.max(lastId, Integer.parseInt(id));
			sr.setSentinelId(id);
			sentinels.put(id, sr);
		}
	}

	private String freshId() {
		String id;
		do id = Integer.toString(++lastId); while (sentinels.containsKey(id));
		return id;
	}

	/** @return the answer to the SENTINELS query: the sentinels held (an empty list when none). */
	synchronized String list() {
		return factory.build(sentinels.values().toArray(new XMLsentinelRequestAdapter[0])).toXML();
	}

	/**
	 * Applies each request of a sentinelRequests message in turn: New stores the sentinel under a
	 * fresh id, Modify replaces the one with its id, Activate and Deactivate set its status.
	 * 
	 * @return a completed answer naming the ids, or an error answer for the first request whose
	 *         id is not held or whose action is unknown (the requests before it stay applied).
	 */
	synchronized String apply(byte[] request) throws Exception {
		factory.parseResponse(request);
		StringBuffer done = new StringBuffer();
		for (int i = 0; i < factory.numberOfSentinels(); i++) {
			SentinelRequest sr = new SentinelRequest();
			factory.getSentinelRequest(sr, i);
			String action = sr.getAction();
			String id = sr.getSentinelId();
			if (action.equals("SENTINEL_NEW")) {
				id = freshId();
				sr.setSentinelId(id);
				sentinels.put(id, sr);
			} else if (!sentinels.containsKey(id)) {
				return DataServer.error("No sentinel with id [" + id + "]");
			} else if (action.equals("SENTINEL_MOD")) {
				sentinels.put(id, sr);
			} else if (action.equals("SENTINEL_ACT") || action.equals("SENTINEL_DAC")) {
				SentinelRequest held = sentinels.get(id);
				held.setAction(action);
				held.setStatus(action.equals("SENTINEL_ACT") ? "ACTIVE" : "INACTIVE");
			} else {
				return DataServer.error("Unknown sentinel action [" + action + "]");
			}
			done.append(done.length() == 0 ? "" : ", ").append(id);
		}
		return DataServer.completed("Sentinel " + done);
	}
}
