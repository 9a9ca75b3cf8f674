/*
 * Lets callers take and supply alert parts without touching XMLalert. XMLalertsFactory.getAlert
 * calls the six setters, and build reads the six getters to make new alert elements.
 */
package xml.util;

import xml.XMLamplifyingInformation;
import xml.XMLpt;
import xml.XMLtime;

/**
 * What XMLalertsFactory fills from an alert: one set/get pair per part of an XMLalert.
 */
public abstract class XMLalertAdapter {

	public abstract void setAmpInfo(XMLamplifyingInformation ampInfo);

	public abstract void setPriority(String priority);

	public abstract void setPt(XMLpt point);

	public abstract void setSentinelId(String id);

	public abstract void setTime(XMLtime time);

	public abstract void setType(String type);

	/**
	 * A null from a getter leaves that part out of the built alert, because the new alert starts
	 * empty.
	 */
	public abstract XMLamplifyingInformation getAmpInfo();

	public abstract String getPriority();

	public abstract XMLpt getPt();

	public abstract String getSentinelId();

	public abstract XMLtime getTime();

	public abstract String getType();
}
