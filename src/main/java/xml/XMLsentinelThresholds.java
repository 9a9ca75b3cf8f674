/*
 * Accumulates sentinelThreshold children; unlike observationThresholds, adding one appends it and
 * keeps the earlier ones.
 */
package xml;

/**
 * &lt;sentinelThresholds&gt; holding sentinelThreshold elements.
 */
public class XMLsentinelThresholds extends XMLElement {

	public XMLsentinelThresholds() {
		super("sentinelThresholds");
	}

	public void addSentinelThreshold(XMLsentinelThreshold t) {
		addChild(t);
	}

	public int numberOfSentinelThresholds() {
		return getChildren("sentinelThreshold").size();
	}

	/**
	 * The index counts only sentinelThreshold children, from a list rebuilt on each call.
	 */
	public XMLsentinelThreshold getSentinelThreshold(int i) {
		return (XMLsentinelThreshold) getChildren("sentinelThreshold").get(i);
	}
}
