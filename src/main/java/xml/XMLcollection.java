package xml;

import java.util.List;

/**
 * An MTI &lt;collection&gt;: a colHeader and the observations, which are all its other child
 * elements, kept as read.
 */
public class XMLcollection extends XMLElement {

	XMLcollection() {
		super("collection");
	}

	public boolean existsColHeader() {
		return getColHeader() != null;
	}

	public XMLcolHeader getColHeader() {
		return (XMLcolHeader) getChild("colHeader");
	}

	public int numberOfObservations() {
		return observations().size();
	}

	public XMLElement getObservation(int i) {
		return observations().get(i);
	}

	/**
	 * Appends one observation.
	 */
	public void setObservations(XMLElement observation) {
		addChild(observation);
	}

	private List<XMLElement> observations() {
		List<XMLElement> list = getChildren(null);
		list.remove(getColHeader());
		return list;
	}
}
