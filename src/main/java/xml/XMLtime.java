package xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A time, written as UTC text: &lt;time zone="0"&gt;2024-05-01T12:00:00.000Z&lt;/time&gt; (the
 * tag also names its role: startTime, endTime, avgTime). getDate() is the held Date itself, so
 * changing that Date changes what toXML() writes. A new XMLtime holds the current time.
 */
public class XMLtime extends XMLElement {

	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private Date date = new Date();

	public XMLtime() {
		super("time");
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Keeps the zone the time was entered in (a DateTimePanel zone); the time itself is absolute.
	 */
	public void setZone(int offset) {
		setAttribute("zone", Integer.toString(offset));
	}

	public String getText() {
		return date == null ? null : format().format(date);
	}

	/**
	 * @throws IllegalArgumentException
	 *             when the text is not a time in this format.
	 */
	public void setText(String text) {
		try {
			date = text == null ? null : format().parse(text.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid time: " + text);
		}
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat(FORMAT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}
}
