package xml;

/**
 * One &lt;sentinelRequest sentinelId action status mode priority type&gt; with label,
 * description, area, timeScreener, observationConditions, observationThresholds,
 * sentinelThresholds, reason, statistics and userData. A new one is the default sentinel: every
 * part present, codes from the factory's tables, an empty area in DEGREES, a watch that starts
 * and ends now, no conditions and no thresholds. A string getter gives "" for a missing attribute.
 */
public class XMLsentinelRequest extends XMLElement {

	public XMLsentinelRequest() {
		super("sentinelRequest");
		setAttribute("sentinelId", "");
		setAttribute("action", "SENTINEL_NEW");
		setAttribute("status", "INACTIVE");
		setAttribute("mode", "CONTINUOUS");
		setAttribute("priority", "MEDIUM_ALERT");
		setAttribute("type", "AREA_SENTINEL");
		addChild(new XMLlabel(""));
		addChild(new XMLdescription(""));
		addChild(new XMLpolygon());
		addChild(new XMLtimeScreener());
		addChild(new XMLobservationConditions());
		addChild(new XMLobservationThresholds());
		addChild(new XMLsentinelThresholds());
		addChild(new XMLreason());
		addChild(new XMLstatistics());
		addChild(new XMLuserData());
	}

	public String getAction() {
		return value("action");
	}

	public XMLpolygon getArea() {
		return (XMLpolygon) getChild("area");
	}

	public XMLdescription getDescription() {
		return (XMLdescription) getChild("description");
	}

	public XMLlabel getLabel() {
		return (XMLlabel) getChild("label");
	}

	public String getMode() {
		return value("mode");
	}

	public XMLobservationConditions getObsConditions() {
		return (XMLobservationConditions) getChild("observationConditions");
	}

	public XMLobservationThresholds getObsThresholds() {
		return (XMLobservationThresholds) getChild("observationThresholds");
	}

	public String getPriority() {
		return value("priority");
	}

	public XMLreason getReason() {
		return (XMLreason) getChild("reason");
	}

	public XMLsentinelThresholds getSentinelThresholds() {
		return (XMLsentinelThresholds) getChild("sentinelThresholds");
	}

	public String getSentinelId() {
		return value("sentinelId");
	}

	public XMLstatistics getStatistics() {
		return (XMLstatistics) getChild("statistics");
	}

	public String getStatus() {
		return value("status");
	}

	public XMLtimeScreener getTimeScreener() {
		return (XMLtimeScreener) getChild("timeScreener");
	}

	public String getType() {
		return value("type");
	}

	public XMLuserData getUserData() {
		return (XMLuserData) getChild("userData");
	}
}
