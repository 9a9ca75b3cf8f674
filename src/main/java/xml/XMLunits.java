package xml;

/**
 * &lt;units name="pt" unit="DEGREES" type="xy"/&gt;: the unit ("DEGREES", "RADIANS") of the
 * named values.
 */
public class XMLunits extends XMLElement {

	public XMLunits() {
		super("units");
	}

	public XMLunits(String name, String unit) {
		this();
		setAttribute("name", name);
		setUnit(unit);
	}

	/**
	 * @return the unit, "" when none is set.
	 */
	public String getUnit() {
		return value("unit");
	}

	public void setUnit(String unit) {
		setAttribute("unit", unit);
	}

	public void setType(String type) {
		setAttribute("type", type);
	}
}
