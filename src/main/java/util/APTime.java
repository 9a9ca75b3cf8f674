package util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A time held as seconds since the epoch J2000 (2000-01-01 12:00:00 UTC;
 * leap seconds are not counted).
 */
public class APTime {
	/** J2000 in milliseconds since 1970-01-01 00:00:00 UTC. */
	private static final long J2000_MILLIS = 946728000000L;

	private double j2000;

	/** Holds t seconds after J2000. */
	public APTime(long t) {
		j2000 = t;
	}

	/** Returns now, in seconds since J2000. */
	public double j2000SystemTime() {
		return (System.currentTimeMillis() - J2000_MILLIS) / 1000.0;
	}

	/** Sets the held time, in seconds since J2000. */
	public void setJ2000(double j2000) {
		this.j2000 = j2000;
	}

	/**
	 * Returns a whole UTC component of the held time: 0 year, 1 month (1-12),
	 * 2 day of month, 3 hour, 4 minute, 5 second (0-59).
	 */
	public float getTimeComponent(int component) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(J2000_MILLIS + (long) Math.floor(j2000 * 1000.0));
		switch (component) {
			case 0: return cal.get(Calendar.YEAR);
			case 1: return cal.get(Calendar.MONTH) + 1;
			case 2: return cal.get(Calendar.DAY_OF_MONTH);
			case 3: return cal.get(Calendar.HOUR_OF_DAY);
			case 4: return cal.get(Calendar.MINUTE);
			case 5: return cal.get(Calendar.SECOND);
			default: throw new IllegalArgumentException("time component " + component);
		}
	}
}
