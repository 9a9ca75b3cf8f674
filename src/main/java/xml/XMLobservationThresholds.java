/*
 * Holds the observationThreshold children of a sentinel request, which are read by index from a
 * freshly filtered child list.
 */
package xml;

/**
 * &lt;observationThresholds&gt; holding observationThreshold elements.
 */
public class XMLobservationThresholds extends XMLElement {

	public XMLobservationThresholds() {
		super("observationThresholds");
	}

	/**
	 * Makes t the only threshold.
	 */
	public void setObsThreshold(XMLobservationThreshold t) {
		// Removing first makes the new threshold the only one, so index 0 then reads it.
		removeChildren("observationThreshold");
		addChild(t);
	}

	public int numberOfObsThresholds() {
		return getChildren("observationThreshold").size();
	}

	public XMLobservationThreshold getObsThreshold(int i) {
		return (XMLobservationThreshold) getChildren("observationThreshold").get(i);
	}
}
