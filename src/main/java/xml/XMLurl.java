package xml;

/**
 * &lt;url name="MOVIE_LOOP"&gt;path&lt;/url&gt; of a TFA request (names MOVIE_LOOP, NETWORK,
 * TFA_XML).
 */
public class XMLurl extends XMLElement {

	public XMLurl(String url) {
		super("url");
		setText(url);
	}

	public void setName(String name) {
		setAttribute("name", name);
	}
}
