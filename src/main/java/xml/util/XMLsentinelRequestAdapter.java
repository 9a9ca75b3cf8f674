/*
 * An abstract two-way bridge between a sentinel request in XML and the object a console edits.
 * XMLsentinelRequestsFactory.xmlToRequest calls each setter with the matching part of a parsed
 * XMLsentinelRequest. Its build method reads each getter to make a new request element. The six
 * String parts (action, status, mode, priority, type, sentinel id) become attributes, and the ten
 * element parts become named children such as label, area and timeScreener.
 */
package xml.util;

import xml.XMLdescription;
import xml.XMLlabel;
import xml.XMLobservationConditions;
import xml.XMLobservationThresholds;
import xml.XMLpolygon;
import xml.XMLreason;
import xml.XMLsentinelThresholds;
import xml.XMLstatistics;
import xml.XMLtimeScreener;
import xml.XMLuserData;

/**
 * What XMLsentinelRequestsFactory fills from, and builds from, a sentinel request: one set/get
 * pair per part of an XMLsentinelRequest.
 */
public abstract class XMLsentinelRequestAdapter {

	/**
	 * In build the value becomes the action attribute; the factory's action table maps codes such
	 * as SENTINEL_MOD to display text.
	 */
	public abstract void setAction(String action);

	public abstract void setArea(XMLpolygon area);

	public abstract void setDescription(XMLdescription description);

	public abstract void setLabel(XMLlabel label);

	public abstract void setMode(String mode);

	public abstract void setObsConditions(XMLobservationConditions c);

	public abstract void setObsThresholds(XMLobservationThresholds t);

	public abstract void setPriority(String priority);

	public abstract void setReason(XMLreason reason);

	public abstract void setSentinelThresholds(XMLsentinelThresholds t);

	public abstract void setSentinelId(String id);

	public abstract void setStatistics(XMLstatistics s);

	public abstract void setStatus(String s);

	public abstract void setTimeScreener(XMLtimeScreener s);

	public abstract void setType(String type);

	public abstract void setUserData(XMLuserData userData);

	/**
	 * Read by build and handed to setAttribute as it is, null included.
	 */
	public abstract String getAction();

	public abstract XMLpolygon getArea();

	public abstract XMLdescription getDescription();

	public abstract XMLlabel getLabel();

	public abstract String getMode();

	public abstract XMLobservationConditions getObsConditions();

	public abstract XMLobservationThresholds getObsThresholds();

	public abstract String getPriority();

	public abstract XMLreason getReason();

	public abstract XMLsentinelThresholds getSentinelThresholds();

	public abstract String getSentinelId();

	public abstract XMLstatistics getStatistics();

	public abstract String getStatus();

	public abstract XMLtimeScreener getTimeScreener();

	public abstract String getType();

	public abstract XMLuserData getUserData();
}
