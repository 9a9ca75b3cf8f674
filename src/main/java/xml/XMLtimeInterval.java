/*
 * Holds a startTime and endTime pair; subclasses such as timeScreener pass their own tag through
 * the package-private constructor.
 */
package xml;

/**
 * &lt;timeInterval&gt; with a startTime and an endTime element.
 */
public class XMLtimeInterval extends XMLElement {

	public XMLtimeInterval() {
		super("timeInterval");
	}

	XMLtimeInterval(String tag) {
		super(tag);
	}

	public XMLtime getStartTime() {
		return (XMLtime) getChild("startTime");
	}

	/**
	 * setChild renames t to startTime, so any XMLtime can be passed; null removes it.
	 */
	public void setStartTime(XMLtime t) {
		setChild("startTime", t);
	}

	public XMLtime getEndTime() {
		return (XMLtime) getChild("endTime");
	}

	public void setEndTime(XMLtime t) {
		setChild("endTime", t);
	}
}
