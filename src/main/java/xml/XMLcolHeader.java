/*
 * Gives typed access to the colHeader of an MTI collection through XMLElement's attribute and
 * child lookups. The job and revisit numbers are stored as attribute text, and the interval is
 * filed under the tag timeInterval.
 */
package xml;

/**
 * &lt;colHeader job="3" revisit="1" requestId="..."&gt; of an MTI collection, with a
 * timeInterval and an avgTime.
 */
public class XMLcolHeader extends XMLElement {

	XMLcolHeader() {
		super("colHeader");
	}

	public boolean existsJob() {
		return getAttribute("job") != null;
	}

	/**
	 * intAttribute parses the text, so check existsJob() first; an absent job makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getJob() {
		return intAttribute("job");
	}

	public boolean existsRevisit() {
		return getAttribute("revisit") != null;
	}

	/**
	 * Same precondition as getJob: call existsRevisit() first.
	 */
	public int getRevisit() {
		return intAttribute("revisit");
	}

	public void setRevisit(int revisit) {
		setAttribute("revisit", Integer.toString(revisit));
	}

	public XMLtimeInterval getTimeInterval() {
		return (XMLtimeInterval) getChild("timeInterval");
	}

	/**
	 * setChild renames interval to timeInterval and replaces any earlier one; null removes it.
	 */
	public void setTimeInterval(XMLtimeInterval interval) {
		setChild("timeInterval", interval);
	}

	public XMLtime getAvgTime() {
		return (XMLtime) getChild("avgTime");
	}

	public String getRequestId() {
		return getAttribute("requestId");
	}

	public void setRequestId(String requestId) {
		setAttribute("requestId", requestId);
	}
}
