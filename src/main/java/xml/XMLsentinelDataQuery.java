package xml;

import java.util.Date;

/**
 * The consoles' query &lt;sentinelDataQuery filterType="Alerts" filterClass="ALERTS"&gt; with an
 * optional startTime and endTime.
 */
public class XMLsentinelDataQuery extends XMLElement {

	XMLsentinelDataQuery() {
		super("sentinelDataQuery");
	}

	public XMLsentinelDataQuery(String filterType, String filterClass, Date start, Date end) {
		this();
		setAttribute("filterType", filterType);
		setAttribute("filterClass", filterClass);
		if (start != null)
			setChild("startTime", time(start));
		if (end != null)
			setChild("endTime", time(end));
	}

	public String getFilterType() {
		return getAttribute("filterType");
	}

	public String getFilterClass() {
		return getAttribute("filterClass");
	}

	/**
	 * @return the start of the time slice, or null.
	 */
	public XMLtime getStartTime() {
		return (XMLtime) getChild("startTime");
	}

	/**
	 * @return the end of the time slice, or null.
	 */
	public XMLtime getEndTime() {
		return (XMLtime) getChild("endTime");
	}

	private static XMLtime time(Date date) {
		XMLtime t = new XMLtime();
		t.setDate(date);
		return t;
	}
}
