package xml;

/**
 * &lt;reason&gt; of a sentinel request. Its content is kept as read.
 */
public class XMLreason extends XMLElement {

	XMLreason() {
		super("reason");
	}
}
