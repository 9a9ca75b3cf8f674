package xml;

/**
 * &lt;statistics&gt; of a sentinel request. Its content is kept as read.
 */
public class XMLstatistics extends XMLElement {

	XMLstatistics() {
		super("statistics");
	}
}
