package xml;

import java.util.ArrayList;

/**
 * A sentinel's &lt;area&gt;: a units element and the vertices as pt elements, in order. A new
 * polygon has no vertices and DEGREES units.
 */
public class XMLpolygon extends XMLElement {

	XMLpolygon() {
		super("area");
		setUnits(new XMLunits("pt", "DEGREES"));
	}

	public XMLunits getUnits() {
		return (XMLunits) getChild("units");
	}

	public void setUnits(XMLunits u) {
		setChild("units", u);
	}

	/**
	 * @return a new list of the vertices (XMLpt).
	 */
	public ArrayList<XMLElement> getPoints() {
		return new ArrayList<XMLElement>(getChildren("pt"));
	}

	/**
	 * Replaces the vertices with the XMLpt elements of points.
	 */
	public void setPoints(ArrayList<?> points) {
		removePoints();
		for (int i = 0; i < points.size(); i++)
			addPoint((XMLpt) points.get(i));
	}

	public void removePoints() {
		removeChildren("pt");
	}

	public void addPoint(XMLpt p) {
		addChild(p);
	}
}
