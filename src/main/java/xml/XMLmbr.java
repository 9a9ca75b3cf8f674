package xml;

/**
 * &lt;mbr&gt;: the bounding rectangle of a TFA request, a units element and the pt named
 * UPPER_LEFT and the pt named LOWER_RIGHT.
 */
public class XMLmbr extends XMLElement {

	public XMLmbr(XMLunits units, XMLpt upperLeft, XMLpt lowerRight) {
		super("mbr");
		addChild(units);
		addChild(upperLeft);
		addChild(lowerRight);
	}
}
