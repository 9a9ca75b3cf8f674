package xml;

/**
 * &lt;url name="MOVIE_LOOP"&gt;path&lt;/url&gt; of a TFA request (names MOVIE_LOOP, NETWORK,
 * TFA_XML).
 */
public class XMLurl extends XMLElement {

	XMLurl() {
		super("url");
	}

	public XMLurl(String url) {
		this();
		setText(url);
	}

	public void setName(String name) {
		setAttribute("name", name);
	}
}
