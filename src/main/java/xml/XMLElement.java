package xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a message: a tag name, attributes in the order they were set, text and child
 * elements. The typed XML classes are views over these parts. Elements of tags no class knows stay
 * plain XMLElements, so that toXML() writes back everything that was read.
 */
public class XMLElement {

	private String tag;
	private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
	private String text;
	private ArrayList<XMLElement> children = new ArrayList<XMLElement>();

	public XMLElement(String tag) {
		this.tag = tag;
	}

	public String tagName() {
		return tag;
	}

	/**
	 * Typed setters file a child under the tag of its role (startTime, endTime, ...).
	 */
	void setTagName(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the attribute's value, or null when it is absent.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * Sets the attribute; a null value removes it.
	 */
	public void setAttribute(String name, String value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	/**
	 * @return the element's own character data, or null when it has none.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the first child with this tag, or null.
	 */
	public XMLElement getChild(String tag) {
		for (int i = 0; i < children.size(); i++) {
			XMLElement e = children.get(i);
			if (e.tag.equals(tag))
				return e;
		}
		return null;
	}

	/**
	 * @return the children with this tag in document order (all children for null).
	 */
	public List<XMLElement> getChildren(String tag) {
		ArrayList<XMLElement> list = new ArrayList<XMLElement>();
		for (int i = 0; i < children.size(); i++) {
			XMLElement e = children.get(i);
			if (tag == null || e.tag.equals(tag))
				list.add(e);
		}
		return list;
	}

	public void addChild(XMLElement child) {
		children.add(child);
	}

	/**
	 * Files the child under tag, in place of the first child with that tag, or last when there is
	 * none. A null child removes the child with that tag.
	 */
	public void setChild(String tag, XMLElement child) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).tag.equals(tag)) {
				if (child == null) {
					children.remove(i);
				} else {
					child.tag = tag;
					children.set(i, child);
				}
				return;
			}
		}
		if (child != null) {
			child.tag = tag;
			children.add(child);
		}
	}

	/**
	 * Removes every child with this tag.
	 */
	public void removeChildren(String tag) {
		for (Iterator<XMLElement> it = children.iterator(); it.hasNext();) {
			if (it.next().tag.equals(tag))
				it.remove();
		}
	}

	/**
	 * Drops what a constructor put in, so that a parsed element holds only what was read.
	 */
	void clear() {
		attributes.clear();
		children.clear();
		text = null;
	}

	/**
	 * @return the attribute's value, or "" when it is absent.
	 */
	String value(String name) {
		String v = getAttribute(name);
		return v == null ? "" : v;
	}

	int intAttribute(String name) {
		return Integer.parseInt(getAttribute(name));
	}

	/**
	 * @return the element as XML text, without an XML declaration.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuffer sb) {
		sb.append('<').append(tag);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"");
			escape(sb, a.getValue(), true);
			sb.append('"');
		}
		String t = getText();
		if (t == null && children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (t != null)
			escape(sb, t, false);
		for (int i = 0; i < children.size(); i++)
			children.get(i).write(sb);
		sb.append("</").append(tag).append('>');
	}

	private static void escape(StringBuffer sb, String s, boolean attribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\r': sb.append("&#13;"); break;
			case '"': sb.append(attribute ? "&quot;" : "\""); break;
			case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
			case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
			default: sb.append(c);
			}
		}
	}
}
