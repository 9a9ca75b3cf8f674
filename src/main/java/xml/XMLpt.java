package xml;

import java.awt.geom.Point2D;

/**
 * &lt;pt x="lon" y="lat" z="..." name="..."/&gt;: x is the longitude and y the latitude, in the
 * units of the message (radians for alerts, the polygon's units for sentinel areas). A point with
 * z is 3-D, without it 2-D.
 */
public class XMLpt extends XMLElement {

	public XMLpt() {
		this(0.0, 0.0);
	}

	public XMLpt(double x, double y) {
		super("pt");
		setX(x);
		setY(y);
	}

	public XMLpt(Point2D.Double p) {
		this(p.x, p.y);
	}

	public XMLpt(String name, Point2D.Double p) {
		this(p);
		setAttribute("name", name);
	}

	public void setX(double x) {
		setAttribute("x", Double.toString(x));
	}

	public void setY(double y) {
		setAttribute("y", Double.toString(y));
	}

	/**
	 * Makes the point 3-D.
	 */
	public void setZ(double z) {
		setAttribute("z", Double.toString(z));
	}

	/**
	 * 3 keeps z (0 when there was none), any other value drops it.
	 */
	public void setDimension(int dim) {
		if (dim != 3)
			setAttribute("z", null);
		else if (getAttribute("z") == null)
			setZ(0.0);
	}

	public int getDimension() {
		return getAttribute("z") == null ? 2 : 3;
	}

	public double getX() {
		return Double.parseDouble(getAttribute("x"));
	}

	public double getY() {
		return Double.parseDouble(getAttribute("y"));
	}

	public double getLat() {
		return getY();
	}

	public double getLon() {
		return getX();
	}
}
