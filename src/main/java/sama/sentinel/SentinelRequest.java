package sama.sentinel;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import xml.XMLdescription;
import xml.XMLlabel;
import xml.XMLobservationCondition;
import xml.XMLobservationConditions;
import xml.XMLobservationThreshold;
import xml.XMLobservationThresholds;
import xml.XMLpolygon;
import xml.XMLpt;
import xml.XMLreason;
import xml.XMLsentinelRequest;
import xml.XMLsentinelThreshold;
import xml.XMLsentinelThresholds;
import xml.XMLstatistics;
import xml.XMLtime;
import xml.XMLtimeScreener;
import xml.XMLunits;
import xml.XMLuserData;
import xml.util.XMLsentinelRequestAdapter;

/**
 * SentinelRequest wraps an XMLsentinelRequest object for processing
 * by the SentinelManager subsystem.
 * 
 * <p>
 * 
 * @see xml.XMLsentinelRequest
 * @see xml.XMLpolygon
 * @see xml.XMLunits
 * 
 */

public class SentinelRequest extends XMLsentinelRequestAdapter {

    private String action;
    private XMLpolygon area;
    private XMLdescription description;
    private XMLlabel label;
    private String mode;
    private XMLobservationConditions obsCond;
    private XMLobservationThresholds obsThresh;
    private String priority;
    private XMLreason reason;
    private XMLsentinelThresholds sentThresh;
    private String sentinelId;
    private XMLstatistics statistics;
    private String status;
    private XMLtimeScreener timeScreener;
    private String type;
    private XMLuserData userData;

    // Indexes into the array returned by getSentinelThresholdValue()
	public static final int COND = 0;
    public static final int LOGIC = 1;
    public static final int VALUE = 2;

    //Define the tables that are used.
    private static final String[] threshTable = {
    		"enter", "exit", "started", "dropped", "inside"};
    private static final String[] logicTable = {
    		"lt", "gt", "lte", "gte"};

    /**
     * Create a SentinelRequest from an empty XMLsentinelRequest.
     */
    public SentinelRequest() {
        // Defaults come from an empty XMLsentinelRequest. Its string fields must be non-null,
        // because the String setters copy with new String(...).
        XMLsentinelRequest r = new XMLsentinelRequest();
        setAction(r.getAction());
        setArea(r.getArea());
        setDescription(r.getDescription());
        setLabel(r.getLabel());
        setMode(r.getMode());
        setObsConditions(r.getObsConditions());
        setObsThresholds(r.getObsThresholds());
        setPriority(r.getPriority());
        setReason(r.getReason());
        setSentinelThresholds(r.getSentinelThresholds());
        setSentinelId(r.getSentinelId());
        setStatistics(r.getStatistics());
        setStatus(r.getStatus());
        setTimeScreener(r.getTimeScreener());
        setType(r.getType());
        setUserData(r.getUserData());
    }

    /**
     * Create a SentinelRequest from another SentinelRequest object.
     * 
     * @see #SentinelRequest()
     * @param r
     *            The other request.
     */
    public SentinelRequest(SentinelRequest r) {
        // Strings are copied, but XML members such as area, description and thresholds are shared.
        // Changing one through either request changes both.
        setAction(r.getAction());
        setArea(r.getArea());
        setDescription(r.getDescription());
        setLabel(r.getLabel());
        setMode(r.getMode());
        setObsConditions(r.getObsConditions());
        setObsThresholds(r.getObsThresholds());
        setPriority(r.getPriority());
        setReason(r.getReason());
        setSentinelThresholds(r.getSentinelThresholds());
        setSentinelId(r.getSentinelId());
        setStatistics(r.getStatistics());
        setStatus(r.getStatus());
        setTimeScreener(r.getTimeScreener());
        setType(r.getType());
        setUserData(r.getUserData());
    }

    /**
     * Set the action
     * 
     * @param action
     *            The String representation of the new action.
     */
    public void setAction(String action) {
        // new String(action) throws NullPointerException for null, as do setMode, setPriority,
        // setSentinelId, setStatus and setType.
        this.action = new String(action);
    }

    /**
     * Set the sentinel area.
     * 
     * @param area
     *            The XMLpolygon specifying the area.
     */
    public void setArea(XMLpolygon area) {
        this.area = area;
    }

    /**
     * Set the units for the area.
     * 
     * @param u
     *            The XMLunits specifying the units for the area.
     */
    public void setAreaUnits(XMLunits u) {
        // area must already be set. This changes units on the shared XMLpolygon.
        area.setUnits(u);
    }

    /**
     * Set the units for the area.
     * 
     * @param units
     *            The String specifying the units for the area.
     */
    public void setAreaUnits(String units) {
        XMLunits u = new XMLunits();
        u.setUnit(units);
        setAreaUnits(u);
    }

    /**
     * Set the new points for the area.
     * 
     * @param points
     *            The ArrayList for the area points.
     */
    public void setAreaPoints(ArrayList points) {
        getArea().setPoints(points);
    }

    /**
     * Sets the area only if the units are DEGREES or RADIANS.
     * 
     * @param points
     *            The ArrayList of Point2D.Double in degrees for the area points.
     * @return false if the area units are not DEGREES or RADIANS.
     */
    public boolean setAreaPointsBasic(ArrayList points) {
        // Unsupported units return false before anything is touched, leaving the existing points
        // in place.
        if (!isValidPointUnits())
            return false;
        // New points keep the dimension of the existing ones. With no points, or a dimension other
        // than 2 or 3, they are 3D.
        int dim = 3;
        ArrayList oldPoints = getAreaPoints();
        if (oldPoints.size() != 0) {
            dim = ((XMLpt) oldPoints.get(0)).getDimension();
            if (dim != 2 && dim != 3)
                dim = 3;
        }
        // Old points are removed only after their dimension has been read.
        area.removePoints();
        String units = getAreaPointsUnits();
        for (int c = 0; c < points.size(); ++c) {
            Point2D.Double p = (Point2D.Double) points.get(c);
            // Copy so the caller's point is not converted to radians.
            p = new Point2D.Double(p.x, p.y);
            // Input is always degrees. With RADIANS units it is stored converted: 90 becomes about
            // 1.5708.
            if (units.equals("RADIANS")) {
                p.x = Math.toRadians(p.x);
                p.y = Math.toRadians(p.y);
            }
            XMLpt newPoint = new XMLpt(p);
            if (dim == 3) {
                // 3D points get z = 0. The dimension comes from XMLpt itself.
                newPoint.setZ(0.0);
            }
            area.addPoint(newPoint);
        }
        return true;
    }

    /**
     * Set the description.
     * 
     * @param description
     *            The XMLdescription describing the request.
     */
    public void setDescription(XMLdescription description) {
        this.description = description;
    }

    /**
     * Sets the description string for the sentinel request.
     * 
     * @param newDescription
     *            is a String object describing the request.
     */
    public void setDescriptionValue(String newDescription) {
        description = new XMLdescription(newDescription);
    }

    /**
     * Set the label.
     * 
     * @param label
     *            The XMLlabel for the request.
     */
    public void setLabel(XMLlabel label) {
        this.label = label;
    }

    /**
     * Sets the label string for the sentinel request.
     * 
     * @param label
     *            a String object describing the label.
     */
    public void setLabelValue(String label) {
        this.label = new XMLlabel(label);
    }

    /**
     * Set the mode
     * 
     * @param mode
     *            The String representation of the new mode.
     */
    public void setMode(String mode) {
        this.mode = new String(mode);
    }

    /**
     * Sets the observation conditions of the sentinel.
     * 
     * @param c
     *            The XMLobservationConditions for the sentinel.
     */
    public void setObsConditions(XMLobservationConditions c) {
        obsCond = c;
    }

    /**
     * Sets the condition of the sentinel observation with a given type string.
     * 
     * @param type
     *            represents the Observation Condition type for the sentinel.
     */
    public void setObsConditions(String type) {
        // Replaces the whole conditions object, dropping earlier conditions.
        obsCond = new XMLobservationConditions();
        obsCond.setType(type);
    }

    /**
     * Adds a detailed condition to the request.
     * 
     * @param keyWord
     *            The keyword for the sentinel.
     * @param operator
     *            represents the comparison operator.
     * @param value
     *            is the last part of the condition expression,
     *            it represents a value to compare with.
     */
    public void addObsConditionValue(String keyWord, String operator, String value) {
        // obsCond must be non-null, set by the constructor or a setter.
        obsCond.addObsCondition(new XMLobservationCondition(keyWord, operator,
                value));
    }

    /**
     * Set the observation thresholds
     * 
     * @param t
     *            The XMLobservationThresholds specifying the values.
     */
    public void setObsThresholds(XMLobservationThresholds t) {
        obsThresh = t;
    }

    /**
     * Create a new observation threshold and set it as the sentinel's only observation threshold.
     * 
     * @param observationUnits
     *            The String representation of the threshold value.
     */
    public void setObsThresholds(String observationUnits) {
        // Replaces any earlier thresholds with this single one.
        obsThresh = new XMLobservationThresholds();
        XMLobservationThreshold t = new XMLobservationThreshold(observationUnits);
        obsThresh.setObsThreshold(t);
    }

    /**
     * Set the sentinel request priority
     * 
     * @param priority
     *            The String representation of the new priority.
     */
    public void setPriority(String priority) {
        this.priority = new String(priority);
    }

    /**
     * Set the reason.
     * 
     * @param reason
     *            The XMLreason for the sentinel.
     */
    public void setReason(XMLreason reason) {
        this.reason = reason;
    }

    public void setSentinelThresholds(XMLsentinelThresholds t) {
        sentThresh = t;
    }

    public void setSentinelThresholdValues(String cond, String logic, String value) {
        // Replaces any earlier sentinel thresholds with exactly one.
        XMLsentinelThresholds t = new XMLsentinelThresholds();
        XMLsentinelThreshold st = new XMLsentinelThreshold(cond, logic, value);
        t.addSentinelThreshold(st);
        setSentinelThresholds(t);
    }

    /**
     * Sets the sentinel ID corresponding to this sentinel.
     * 
     * @param id
     *            a String object representing the sentinel id.
     */
    public void setSentinelId(String id) {
        this.sentinelId = new String(id);
    }

    /**
     * Sets the statistics of this sentinel.
     * 
     * @param s
     *            is a XMLstatistics object.
     */
    public void setStatistics(XMLstatistics s) {
        statistics = s;
    }

    /**
     * Set the status.
     * 
     * @param s
     *            The String representation of the status.
     */
    public void setStatus(String s) {
        status = new String(s);
    }

    /**
     * Set the time screener for the sentinel.
     * 
     * @param s
     *            is a XMLtimeScreener that defines the start and end times of sentinel.
     */
    public void setTimeScreener(XMLtimeScreener s) {
        timeScreener = s;
    }

    /**
     * Set the start time zone for the time screener.
     * 
     * @param offset
     *            specifies the desired start time zone.
     */
    public void setTimeScreenerStartZone(int offset) {
        // The start XMLtime is changed and then set back. timeScreener and its start time must be
        // non-null.
        XMLtime oldStartTime = timeScreener.getStartTime();
        oldStartTime.setZone(offset);
        timeScreener.setStartTime(oldStartTime);
    }

    /**
     * Set the start date for the time screener.
     * 
     * @param date
     *            specifies the desired start date.
     */
    public void setTimeScreenerStartDate(Date date) {
        XMLtime oldStartTime = timeScreener.getStartTime();
        oldStartTime.setDate(date);
        timeScreener.setStartTime(oldStartTime);
    }

    /**
     * Set the end time zone for the time screener.
     * 
     * @param offset
     *            is a integer representation of the end time zone.
     */
    public void setTimeScreenerEndZone(int offset) {
        XMLtime oldEndTime = timeScreener.getEndTime();
        oldEndTime.setZone(offset);
        timeScreener.setEndTime(oldEndTime);
    }

    /**
     * Set the end date for the time screener.
     * 
     * @param date
     *            is a Date object which indicates the time of end.
     */
    public void setTimeScreenerEndDate(Date date) {
        XMLtime oldEndTime = timeScreener.getEndTime();
        oldEndTime.setDate(date);
        timeScreener.setEndTime(oldEndTime);
    }

    /**
     * Set the type
     * 
     * @param type
     *            The String representation of the new type.
     */
    public void setType(String type) {
        this.type = new String(type);
    }

    /**
     * Set the user data.
     * 
     * @param userData
     *            The XMLuserData for the sentinel.
     */
    public void setUserData(XMLuserData userData) {
        this.userData = userData;
    }

    /**
     * @return The String representation of the action.
     */
    public String getAction() {
        return action;
    }

    /**
     * @return The XMLpolygon specifying the sentinel area.
     */
    public XMLpolygon getArea() {
        return area;
    }

    /**
     * @return The String representation of the units for the area.
     */
    public String getAreaPointsUnits() {
        return getArea().getUnits().getUnit();
    }

    private boolean isValidPointUnits() {
        String units = getAreaPointsUnits();
        // Exact, case-sensitive match. "degrees" is rejected.
        return units.equals("DEGREES") || units.equals("RADIANS");
    }

    /**
     * @return An ArrayList of the area points.
     */
    public ArrayList getAreaPoints() {
        return getArea().getPoints();
    }

    /**
     * Gets a simpler area.
     * 
     * @param rtnPoints
     *            The ArrayList of Point2D.Double in degrees that will get the sentinel
     *            area.
     * @return false if the area units are not DEGREES or RADIANS.
     */
    public boolean getAreaPointsBasic(ArrayList rtnPoints) {
        if (!isValidPointUnits())
            return false;
        // Cleared only after the units check passes. On false the caller's list is left as it was.
        rtnPoints.clear();
        ArrayList areaPoints = getAreaPoints();
        String units = getAreaPointsUnits();
        for (int c = 0; c < areaPoints.size(); ++c) {
            XMLpt p = (XMLpt) areaPoints.get(c);
            // z is ignored, so 3D points come back as 2D.
            Point2D.Double newPoint = new Point2D.Double(p.getX(), p.getY());
            if (units.equals("RADIANS")) {
                // Stored radians are returned as degrees: 1.5708 becomes about 90.
                newPoint.x = Math.toDegrees(newPoint.x);
                newPoint.y = Math.toDegrees(newPoint.y);
            }
            rtnPoints.add(newPoint);
        }
        return true;
    }

    /**
     * @return The XMLdescription describing the request.
     */
    public XMLdescription getDescription() {
        return description;
    }

    /**
     * @return a String object containing the description set for this
     *         sentinel request.
     */
    public String getDescriptionValue() {
        // description must be non-null. It is read through its BaseSingle value.
        return description.getValue();
    }

    /**
     * @return The XMLlabel label.
     */
    public XMLlabel getLabel() {
        return label;
    }

    /**
     * @return a String object containing the label set for this sentinel
     *         request.
     */
    public String getLabelValue() {
        return label.getValue();
    }

    /**
     * @return The String representation of the mode.
     */
    public String getMode() {
        return mode;
    }

    /**
     * @return The XMLobservationConditions for the sentinel.
     */
    public XMLobservationConditions getObsConditions() {
        return obsCond;
    }

    /**
     * @return a String object with the value of the first Observation
     *         Condition, or an empty string if there is none.
     */
    public String getObsConditionValue() {
        String value;
        // With no conditions the result is "", not null.
        if (obsCond.numberOfObsConditions() < 1) {
            value = "";
        } else {
            value = obsCond.getObsCondition(0).getValue();
        }
        return value;
    }

    /**
     * @return The XMLobservationThresholds specifying the threshold values.
     */
    public XMLobservationThresholds getObsThresholds() {
        return obsThresh;
    }

    /**
     * @return the first observation threshold value if it is an integer,
     *         otherwise an empty string.
     */
    public String getObsThresholdValue() {
        String value;
        if (obsThresh.numberOfObsThresholds() < 1) {
            value = "";
        } else {
            value = obsThresh.getObsThreshold(0).getValue();
            // Only values that parse as int are returned. "12" is kept, while "2.5" or a number
            // beyond the int range gives "".
            try {
            	Integer.parseInt(value);
            } catch (Exception e) {
            	value = "";
            }
        }
        return value;
    }

    /**
     * @return The String representation of the priority.
     */
    public String getPriority() {
        return priority;
    }

    /**
     * @return The XMLreason for the sentinel.
     */
    public XMLreason getReason() {
        return reason;
    }

    public XMLsentinelThresholds getSentinelThresholds() {
        return sentThresh;
    }

    // Check whether the Table contains the value or not.
    private boolean findText(String[] t, String text) {
        boolean isExist = false;
        // Linear, exact match. An empty table always gives false.
        for (int i = 0; i < t.length; i++) {
            if (t[i].equals(text)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Return a threshold information.
     * 
     * @return String array[0] = "cond"[enter, exit, started, dropped, inside]
     *            ,[1] = "logic"[lt, gt, lte, gte]
     *            ,[2] = "value"(number)
     */
    public String[] getSentinelThresholdValue() {
        // The placeholder words stay in any slot that the threshold text does not fill. With no
        // threshold the array is {"cond", "logic", "value"}.
        String[] value = {"cond", "logic", "value"};
        String temp;

        if (sentThresh.numberOfSentinelThresholds() > 0) {
            // Only the first sentinel threshold is read. sentThresh must be non-null.
            temp = sentThresh.getSentinelThreshold(0).getValue();
            // Tokens are split on spaces only, so tabs stay inside a token.
            StringTokenizer token = new StringTokenizer(temp, " ");

            while (token.hasMoreTokens()) {
                String aword = token.nextToken();

                // A later condition word overrides an earlier one. Words after the operator's
                // value are never read.
                if (findText(threshTable, aword)) {
                    value[COND] = new String(aword);
                } else if (findText(logicTable, aword)) {
                    value[LOGIC] = new String(aword);
                    // The token after the operator is the value, taken without checking that it is
                    // a number. "enter gt 5" gives {"enter", "gt", "5"}, and "exit gt" gives value
                    // "0".
                    temp = token.hasMoreTokens() ? token.nextToken() : null;
					if (temp == null) {
						temp = "0";
					}
					value[VALUE] = new String(temp);
					break;
				}
			}
		}
		return value;
	}

	/**
	 * @return a String object which represents the sentinel id.
	 */
	public String getSentinelId() {
		return sentinelId;
	}

	/**
	 * @return the statistics associated with the sentinel.
	 */
	public XMLstatistics getStatistics() {
		return statistics;
	}

	/**
	 * @return The String representation of the status.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return The XMLtimeScreener holding the start and end times of the
	 *         sentinel.
	 */
	public XMLtimeScreener getTimeScreener() {
		return timeScreener;
	}

	public Date getStartTimeDate() {
		// Requires timeScreener and its start time to be non-null. The same holds for the end time
		// below.
		return timeScreener.getStartTime().getDate();
	}

	public Date getEndTimeDate() {
		return timeScreener.getEndTime().getDate();
	}

	/**
	 * @return The String representation of the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return The XMLuserData for the sentinel.
	 */
	public XMLuserData getUserData() {
		return userData;
	}

}
