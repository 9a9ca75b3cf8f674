package xml;

/**
 * &lt;observationCondition&gt;keyWord operator value&lt;/observationCondition&gt;, for example
 * "updated eq true".
 */
public class XMLobservationCondition extends BaseSingle {

	XMLobservationCondition() {
		super("observationCondition", "");
	}

	public XMLobservationCondition(String keyWord, String operator, String value) {
		super("observationCondition", keyWord + " " + operator + " " + value);
	}
}
