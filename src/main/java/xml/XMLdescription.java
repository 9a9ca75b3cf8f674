/*
 * Single-value description of a sentinel request, empty by default there.
 */
package xml;

/**
 * The single-value element &lt;description&gt;.
 */
public class XMLdescription extends BaseSingle {

	XMLdescription() {
		this("");
	}

	public XMLdescription(String value) {
		super("description", value);
	}
}
