package xml;

/**
 * &lt;userData&gt; of a sentinel request. Its content is kept as read.
 */
public class XMLuserData extends XMLElement {

	XMLuserData() {
		super("userData");
	}
}
