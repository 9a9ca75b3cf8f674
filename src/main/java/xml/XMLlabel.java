package xml;

/**
 * The single-value element &lt;label&gt;.
 */
public class XMLlabel extends BaseSingle {

	XMLlabel() {
		this("");
	}

	public XMLlabel(String value) {
		super("label", value);
	}
}
