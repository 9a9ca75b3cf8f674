package xml;

/**
 * &lt;integrationTime units="SECOND"&gt;60&lt;/integrationTime&gt; of a TFA request.
 */
public class XMLintegrationTime extends XMLElement {

	XMLintegrationTime() {
		super("integrationTime");
	}

	public XMLintegrationTime(String units, String value) {
		this();
		setAttribute("units", units);
		setText(value);
	}
}
