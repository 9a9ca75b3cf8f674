/*
 * Threshold element; XMLobservationThresholds.setObsThreshold replaces all earlier ones with a new
 * one.
 */
package xml;

/**
 * The single-value element &lt;observationThreshold&gt;.
 */
public class XMLobservationThreshold extends BaseSingle {

	XMLobservationThreshold() {
		this("");
	}

	public XMLobservationThreshold(String value) {
		super("observationThreshold", value);
	}
}
