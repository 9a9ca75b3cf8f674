package xml;

/**
 * The TFA console's request &lt;tfaRequest id=".." ...&gt;: its options are attributes (cumulative,
 * arrow, directional, minTargets, minLength, minSpeed, maxSpeed, id, minCount, maxCount, minClip,
 * stepSize, height, width, framesPerSecond, clientHost, viewMovie), with integrationTime, url,
 * startTime, endTime and mbr elements. The server answers with a serverResponse.
 */
public class XMLtfaRequest extends XMLElement {

	public XMLtfaRequest() {
		super("tfaRequest");
	}

	public void setCumulative(boolean b) {
		setAttribute("cumulative", String.valueOf(b));
	}

	public void setArrow(boolean b) {
		setAttribute("arrow", String.valueOf(b));
	}

	public void setDirectional(boolean b) {
		setAttribute("directional", String.valueOf(b));
	}

	public void setMinTargets(int n) {
		setAttribute("minTargets", String.valueOf(n));
	}

	public void setMinLength(float f) {
		setAttribute("minLength", String.valueOf(f));
	}

	public void setMinSpeed(float f) {
		setAttribute("minSpeed", String.valueOf(f));
	}

	public void setMaxSpeed(float f) {
		setAttribute("maxSpeed", String.valueOf(f));
	}

	public void setId(String id) {
		setAttribute("id", id);
	}

	public void setMinCount(int n) {
		setAttribute("minCount", String.valueOf(n));
	}

	public void setMaxCount(int n) {
		setAttribute("maxCount", String.valueOf(n));
	}

	public void setMinClip(int n) {
		setAttribute("minClip", String.valueOf(n));
	}

	public void setIntegrationTime(XMLintegrationTime t) {
		setChild("integrationTime", t);
	}

	public void setStepSize(int n) {
		setAttribute("stepSize", String.valueOf(n));
	}

	public void setHeight(int n) {
		setAttribute("height", String.valueOf(n));
	}

	public void setWidth(int n) {
		setAttribute("width", String.valueOf(n));
	}

	public void setFramesPerSecond(int n) {
		setAttribute("framesPerSecond", String.valueOf(n));
	}

	public void setClientHost(String host) {
		setAttribute("clientHost", host);
	}

	public void setViewMovie(boolean b) {
		setAttribute("viewMovie", String.valueOf(b));
	}

	public void addUrl(XMLurl url) {
		addChild(url);
	}

	public void setStartTime(XMLtime t) {
		setChild("startTime", t);
	}

	public void setEndTime(XMLtime t) {
		setChild("endTime", t);
	}

	public void setMbr(XMLmbr mbr) {
		setChild("mbr", mbr);
	}
}
