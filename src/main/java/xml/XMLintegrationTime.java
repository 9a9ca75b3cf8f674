package xml;

/**
 * &lt;integrationTime units="SECOND"&gt;60&lt;/integrationTime&gt; of a TFA request.
 */
public class XMLintegrationTime extends XMLElement {

	public XMLintegrationTime(String units, String value) {
		super("integrationTime");
		setAttribute("units", units);
		setText(value);
	}
}
