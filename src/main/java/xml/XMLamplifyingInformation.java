/*
 * Single-value element that XMLalert.getAmpInfo() returns; the no-argument constructor passes an
 * empty value.
 */
package xml;

/**
 * The single-value element &lt;amplifyingInformation&gt;.
 */
public class XMLamplifyingInformation extends BaseSingle {

	XMLamplifyingInformation() {
		this("");
	}

	public XMLamplifyingInformation(String value) {
		super("amplifyingInformation", value);
	}
}
