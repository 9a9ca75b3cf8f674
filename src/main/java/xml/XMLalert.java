package xml;

/**
 * &lt;alert sentinelId=".." priority="HIGH_ALERT" type="AREA_SENTINEL_ALERT"&gt; with a time, a
 * pt (radians) and amplifyingInformation. A getter gives null for a part the alert lacks.
 */
public class XMLalert extends XMLElement {

	public XMLalert() {
		super("alert");
	}

	public XMLamplifyingInformation getAmpInfo() {
		return (XMLamplifyingInformation) getChild("amplifyingInformation");
	}

	public String getPriority() {
		return getAttribute("priority");
	}

	public XMLpt getPt() {
		return (XMLpt) getChild("pt");
	}

	public String getSentinelId() {
		return getAttribute("sentinelId");
	}

	public XMLtime getTime() {
		return (XMLtime) getChild("time");
	}

	public String getType() {
		return getAttribute("type");
	}
}
