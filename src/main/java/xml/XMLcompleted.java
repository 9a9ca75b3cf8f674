/*
 * Holds the success text of a serverResponse; getMessage() returns the element's single value.
 */
package xml;

/**
 * &lt;completed&gt;message&lt;/completed&gt; inside a serverResponse.
 */
public class XMLcompleted extends BaseSingle {

	XMLcompleted() {
		this("");
	}

	public XMLcompleted(String message) {
		super("completed", message);
	}

	public String getMessage() {
		return getValue();
	}
}
