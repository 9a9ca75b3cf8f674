package xml;

/**
 * &lt;sentinelThreshold&gt;cond logic value&lt;/sentinelThreshold&gt;, for example "enter gt 5".
 * The value text is space separated, as SentinelRequest reads it.
 */
public class XMLsentinelThreshold extends BaseSingle {

	XMLsentinelThreshold() {
		super("sentinelThreshold", "");
	}

	public XMLsentinelThreshold(String cond, String logic, String value) {
		super("sentinelThreshold", cond + " " + logic + " " + value);
	}
}
