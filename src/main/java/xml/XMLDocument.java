package xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One message: reads bytes with the JDK's SAX or DOM parser into a tree of XMLElements, typed
 * by tag name (mti, serverResponse, sentinelRequest, ...), and writes the tree back with toXML().
 * Unknown tags become plain XMLElements. Whitespace-only text between child elements is dropped;
 * the text of an element without children is kept as it is.
 */
public class XMLDocument {

	private static final HashMap<String, Supplier<XMLElement>> TYPES = new HashMap<String, Supplier<XMLElement>>();

	static {
		TYPES.put("mti", XMLmti::new);
		TYPES.put("collection", XMLcollection::new);
		TYPES.put("colHeader", XMLcolHeader::new);
		TYPES.put("timeInterval", XMLtimeInterval::new);
		TYPES.put("time", XMLtime::new);
		TYPES.put("startTime", XMLtime::new);
		TYPES.put("endTime", XMLtime::new);
		TYPES.put("avgTime", XMLtime::new);
		TYPES.put("serverResponse", XMLserverResponse::new);
		TYPES.put("error", XMLerror::new);
		TYPES.put("completed", XMLcompleted::new);
		TYPES.put("sentinelDataQuery", XMLsentinelDataQuery::new);
		TYPES.put("sentinelRequests", XMLsentinelRequests::new);
		TYPES.put("sentinelRequest", XMLsentinelRequest::new);
		TYPES.put("label", XMLlabel::new);
		TYPES.put("description", XMLdescription::new);
		TYPES.put("area", XMLpolygon::new);
		TYPES.put("units", XMLunits::new);
		TYPES.put("pt", XMLpt::new);
		TYPES.put("timeScreener", XMLtimeScreener::new);
		TYPES.put("observationConditions", XMLobservationConditions::new);
		TYPES.put("observationCondition", XMLobservationCondition::new);
		TYPES.put("observationThresholds", XMLobservationThresholds::new);
		TYPES.put("observationThreshold", XMLobservationThreshold::new);
		TYPES.put("sentinelThresholds", XMLsentinelThresholds::new);
		TYPES.put("sentinelThreshold", XMLsentinelThreshold::new);
		TYPES.put("reason", XMLreason::new);
		TYPES.put("statistics", XMLstatistics::new);
		TYPES.put("userData", XMLuserData::new);
		TYPES.put("alert", XMLalert::new);
		TYPES.put("amplifyingInformation", XMLamplifyingInformation::new);
	}

	private XMLElement root;
	private boolean parsed;

	public XMLDocument() {
	}

	/**
	 * Parses with SAX.
	 * 
	 * @throws XMLException
	 *             when the bytes are not well-formed XML or hold a value a typed element cannot
	 *             read; the root is then an empty element whose tag names no message.
	 */
	public void parseSAX(byte[] bytes) throws XMLException {
		root = null;
		parsed = false;
		final ArrayList<XMLElement> stack = new ArrayList<XMLElement>();
		final ArrayList<StringBuffer> texts = new ArrayList<StringBuffer>();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(bytes),
				new DefaultHandler() {
					public void startElement(String uri, String local, String qName, Attributes atts) {
						XMLElement e = create(qName);
						for (int i = 0; i < atts.getLength(); i++)
							e.setAttribute(atts.getQName(i), atts.getValue(i));
						if (stack.isEmpty())
							root = e;
						else
							stack.get(stack.size() - 1).addChild(e);
						stack.add(e);
						texts.add(new StringBuffer());
					}

					public void characters(char[] ch, int start, int length) {
						texts.get(texts.size() - 1).append(ch, start, length);
					}

					public void endElement(String uri, String local, String qName) {
						finish(stack.remove(stack.size() - 1), texts.remove(texts.size() - 1));
					}
				});
		} catch (Exception e) {
			root = new XMLElement("");
			throw new XMLException("XML parse error: " + e.getMessage(), e);
		}
		parsed = true;
	}

	/**
	 * Parses with DOM. A failure leaves parsedSuccessfully() false and the root an empty element
	 * whose tag names no message.
	 */
	public void parseDOM(byte[] bytes) {
		root = null;
		parsed = false;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			root = fromDOM(builder.parse(new ByteArrayInputStream(bytes)).getDocumentElement());
			parsed = true;
		} catch (Exception e) {
			root = new XMLElement("");
		}
	}

	public boolean parsedSuccessfully() {
		return parsed;
	}

	public XMLElement getRootXmlElement() {
		return root;
	}

	/**
	 * @return the root element as XML text, or "" when nothing was parsed.
	 */
	public String toXML() {
		return parsed ? root.toXML() : "";
	}

	private static XMLElement fromDOM(Element node) {
		XMLElement e = create(node.getTagName());
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			Node a = node.getAttributes().item(i);
			e.setAttribute(a.getNodeName(), a.getNodeValue());
		}
		StringBuffer text = new StringBuffer();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				e.addChild(fromDOM((Element) n));
			else if (n.getNodeType() == Node.TEXT_NODE)
				text.append(n.getNodeValue());
		}
		finish(e, text);
		return e;
	}

	private static XMLElement create(String tag) {
		Supplier<XMLElement> type = TYPES.get(tag);
		if (type == null)
			return new XMLElement(tag);
		XMLElement e = type.get();
		e.clear();
		e.setTagName(tag);
		return e;
	}

	private static void finish(XMLElement e, StringBuffer text) {
		String t = text.toString();
		boolean none = t.length() == 0 || (!e.getChildren(null).isEmpty() && t.trim().length() == 0);
		e.setText(none ? null : t);
	}
}
