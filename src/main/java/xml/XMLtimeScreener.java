package xml;

/**
 * A sentinel's &lt;timeScreener&gt;: the startTime and endTime of its watch. A new one starts and
 * ends now.
 */
public class XMLtimeScreener extends XMLtimeInterval {

	XMLtimeScreener() {
		super("timeScreener");
		setStartTime(new XMLtime());
		setEndTime(new XMLtime());
	}
}
