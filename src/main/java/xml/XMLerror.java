/*
 * Holds the failure text of a serverResponse, read through getMessage() as its single value.
 */
package xml;

/**
 * &lt;error&gt;message&lt;/error&gt; inside a serverResponse.
 */
public class XMLerror extends BaseSingle {

	XMLerror() {
		this("");
	}

	public XMLerror(String message) {
		super("error", message);
	}

	public String getMessage() {
		return getValue();
	}
}
