/*
 * Collects the observationCondition children of a sentinel request. Counts and indexed reads
 * filter the children by that tag, so children with other tags are skipped.
 */
package xml;

/**
 * &lt;observationConditions type="..."&gt; holding observationCondition elements.
 */
public class XMLobservationConditions extends XMLElement {

	public XMLobservationConditions() {
		super("observationConditions");
	}

	public void setType(String type) {
		setAttribute("type", type);
	}

	public void addObsCondition(XMLobservationCondition c) {
		addChild(c);
	}

	public int numberOfObsConditions() {
		return getChildren("observationCondition").size();
	}

	/**
	 * The index counts only observationCondition children in document order; one out of range
	 * throws IndexOutOfBoundsException.
	 */
	public XMLobservationCondition getObsCondition(int i) {
		return (XMLobservationCondition) getChildren("observationCondition").get(i);
	}
}
