/*
 * Holds one alert's sentinel id, priority, type, time, point and amplifying information, plus a
 * display name, filled from an XMLalert or another Alert through the same six setters. The setters
 * store references, not copies, so alerts built from one source share its point, time and ampInfo
 * objects. Derived getters such as getX, getLat and getTimeDate reach into the held point and time
 * objects and throw NullPointerException when those are null. getTimeString renders the time with
 * the shared static GMT formatter.
 */
package sama.alerts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import xml.BaseSingle;
import xml.XMLalert;
import xml.XMLamplifyingInformation;
import xml.XMLpt;
import xml.XMLtime;
import xml.util.XMLalertAdapter;

public class Alert extends XMLalertAdapter {

	public static final String ALERTS = "ALERTS";
	public static final String RECEIVE_ALERTS = "RECEIVE_ALERTS";
	public static final String CANCEL_ALERTS = "CANCEL_ALERTS";

	/**
	 * Priority values; AlertInfo maps each to a display label and AlertsManager passes them to the
	 * display for a colour.
	 */
	public static final String HIGH_ALERT = "HIGH_ALERT";
	public static final String MEDIUM_ALERT = "MEDIUM_ALERT";
	public static final String LOW_ALERT = "LOW_ALERT";

	/**
	 * Type values; the strings differ from the constant names, so compare against the constants,
	 * not the names.
	 */
	public static final String AREA_ALERT = "AREA_SENTINEL_ALERT";
	public static final String TRACK_ALERT = "TRACK_SENTINEL_ALERT";

	/**
	 * Public and mutable, and shared by every Alert and by AlertInfo, so changing its pattern or
	 * zone changes all their output.
	 */
	public static DateFormat dateFormat;

	static {
		// Day, abbreviated month, four-digit year and 24-hour time; the zone has offset 0 so the
		// text does not depend on the host's default zone.
		dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		dateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
	}

	private String name;
	private String id;
	private String priority;
	private String type;
	private XMLtime time;
	private XMLpt point;
	private XMLamplifyingInformation ampInfo;

	/**
	 * Takes whatever defaults a freshly constructed XMLalert holds.
	 */
	public Alert() {
		XMLalert xmlAlert = new XMLalert();
		this.setAmpInfo(xmlAlert.getAmpInfo());
		this.setPriority(xmlAlert.getPriority());
		this.setPt(xmlAlert.getPt());
		this.setSentinelId(xmlAlert.getSentinelId());
		this.setTime(xmlAlert.getTime());
		this.setType(xmlAlert.getType());
	}

	public Alert(XMLalert xmlAlert) {
		this.setAmpInfo(xmlAlert.getAmpInfo());
		this.setPriority(xmlAlert.getPriority());
		this.setPt(xmlAlert.getPt());
		this.setSentinelId(xmlAlert.getSentinelId());
		this.setTime(xmlAlert.getTime());
		this.setType(xmlAlert.getType());
	}

	/**
	 * Shallow copy: the point, time and ampInfo objects are shared with the source, and name is
	 * not copied.
	 */
	public Alert(Alert alert) {
		this.setAmpInfo(alert.getAmpInfo());
		this.setPriority(alert.getPriority());
		this.setPt(alert.getPt());
		this.setSentinelId(alert.getSentinelId());
		this.setTime(alert.getTime());
		this.setType(alert.getType());
	}

	/**
	 * Overwrites the six XML-backed fields in place and leaves name unchanged.
	 */
	public void set(XMLalert xmlAlert) {
		this.setAmpInfo(xmlAlert.getAmpInfo());
		this.setPriority(xmlAlert.getPriority());
		this.setPt(xmlAlert.getPt());
		this.setSentinelId(xmlAlert.getSentinelId());
		this.setTime(xmlAlert.getTime());
		this.setType(xmlAlert.getType());
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	//////////////////////////////////////////////////////////////
	// sets
	//////////////////////////////////////////////////////////////

	public void setAmpInfo(XMLamplifyingInformation ampInfo) {
		this.ampInfo = ampInfo;
	}

	/**
	 * Replaces any held object with a new one wrapping the string.
	 */
	public void setAmpInfo(String val) {
		ampInfo = new XMLamplifyingInformation(val);
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setPt(XMLpt point) {
		this.point = point;
	}

	public void setPt(double x, double y) {
		this.point = new XMLpt(x, y);
	}

	/**
	 * Built field by field so that a z value and dimension 3 can be set.
	 */
	public void setPt(double x, double y, double z) {
		this.point = new XMLpt();
		this.point.setX(x);
		this.point.setY(y);
		this.point.setZ(z);
		this.point.setDimension(3);
	}

	public void setSentinelId(String id) {
		this.id = id;
	}

	public void setTime(XMLtime time) {
		this.time = time;
	}

	/**
	 * Replaces the held XMLtime instead of mutating it, so other alerts sharing the old object
	 * keep their time.
	 */
	public void setTime(Date date) {
		this.time = new XMLtime();
		this.time.setDate(date);
	}

	public void setType(String type) {
		this.type = type;
	}

	//////////////////////////////////////////////////////////////
	// gets 
	//////////////////////////////////////////////////////////////

	public XMLamplifyingInformation getAmpInfo() {
		return this.ampInfo;
	}

	public String getAmpInfoValue() {
		// Throws ClassCastException if the held object is not a BaseSingle, and
		// NullPointerException if it is null.
		return ((BaseSingle) this.ampInfo).getValue();
	}

	public String getPriority() {
		return this.priority;
	}

	public XMLpt getPt() {
		return this.point;
	}

	public double getX() {
		return this.point.getX();
	}

	public double getY() {
		return this.point.getY();
	}

	/**
	 * AlertInfo treats this value as radians, passing it through Math.toDegrees.
	 */
	public double getLat() {
		return this.point.getLat();
	}

	public double getLon() {
		return this.point.getLon();
	}

	public String getSentinelId() {
		return this.id;
	}

	public XMLtime getTime() {
		return this.time;
	}

	public Date getTimeDate() {
		return this.time.getDate();
	}

	public String getTimeString() {
		return dateFormat.format(getTimeDate());
	}

	public String getType() {
		return this.type;
	}

}
