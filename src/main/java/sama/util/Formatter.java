package sama.util;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
*  Formatter controls the layout
*  of terse coordinate text used in the list views.
*/

public final class Formatter {
	private final static int LAT = 0;
	private final static int LON = 1;



    private final static String ONE_SPACE = " ";
    private final static String TWO_SPACE = ONE_SPACE + ONE_SPACE;
	/**
	* <b>convertDMS</b><br>
	*
	* @return String
	*/
	public static String convertDMS(Point2D.Double p2d) {
		// Point2D keeps longitude in x and latitude in y, so y is passed as the latitude.
		return convertDMS(p2d.y, p2d.x);
	}

	/**
	* <b>convertDMS</b><br>
	*
	* @param latDegree double
	* @param lonDegree double
	* @return String
	*/
	public static String convertDMS(double latDegree, double lonDegree) {
        String latString = formatDegreesToDMS(latDegree, LAT);
        String lonString = formatDegreesToDMS(lonDegree, LON);
        // Result has one leading space and two spaces between latitude and longitude.
        return new StringBuffer()
                       .append(ONE_SPACE)
                       .append(latString)
                       .append(TWO_SPACE)
                       .append(lonString)
                       .toString();
    }

	/**
	* <b>convertDDG</b><br>
	*
	* @return String
	*/
	public static String convertDDG(Point2D.Double p2d) {
		// The default-locale format may use a comma as the decimal separator.
		DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getInstance();
		// Latitude
		decimalFormat.applyPattern("00.00000000");
		// Pads to two integer digits and eight decimals, e.g. 5.25 becomes "05.25000000".
		String latStr = decimalFormat.format(p2d.y);
		// Longitude
		decimalFormat.applyPattern("000.00000000");
		String lonStr = decimalFormat.format(p2d.x);
		return new StringBuffer()
                       .append(ONE_SPACE)
                       .append(latStr)
                       .append(TWO_SPACE)
                       .append(lonStr)
                       .toString();
	}

	/**
	* <b>dmsToDdg</b><br>
	*
	* @return double
	* @exception Exception
	*/
	public static double dmsToDdg(String degree, String minute, String second) throws Exception {
		double ddgCoord = 0.0;

		try {
			// Example: "10", "30", "36" gives 10 + 0.5 + 0.01 = 10.51. A parse failure is
			// rethrown.
			ddgCoord =
				Double.parseDouble(degree) +
				Double.parseDouble(minute) / 60.0 +
				Double.parseDouble(second) / 3600.0;
		} catch (Exception e) {
			throw e;
		}

		return ddgCoord;
	}
	private static String formatDegreesToDMS(double degree, int LAT_LON) {
		// The int cast truncates toward zero, so a negative input gives negative degrees and
		// minutes. Their signs are dropped below and the hemisphere letter carries the sign.
		// Example: -33.5 gives 33:30:00.0S.
		int deg = (int)degree;
		double rest = degree - deg;
		rest *= 60.0;
		int min = (int)rest;
		rest -= min;
		rest *= 60.0;
		String coordString = null;
		if (LAT_LON == LAT) {
			// Zero is not greater than zero, so it is labelled S, and W for longitude.
			if (degree > 0.0) {
				coordString = "N";
			} else {
				coordString = "S";
			}
		} else if (LAT_LON == LON) {
			if (degree > 0.0) {
				coordString = "E";
			} else {
				coordString = "W";
			}
		} else {// invalid arg to method, neither LAT nor LON
			return null;
		}
		// round seconds up into the next minute when they reach 60
		float sec = (float)Math.abs(rest);
		min = Math.abs(min);
		// Seconds this close to 60 would print as 60.0, so they are carried into the minutes,
		// and 60 minutes into the degrees.
		if (sec >= 59.95) {
			sec = 0.0F;
			min++;
		}
		deg = Math.abs(deg);
		if (min == 60) {
			min = 0;
			deg++;
		}
		// call local utility method which will format as string
		return format(deg, min, sec, coordString);
	}
	private static String format(int deg, int min, float sec, String coordString) {
		String latlonString = null;
		String degStr = null;
		String minStr = null;
		String secStr = null;
		DecimalFormat pf = (DecimalFormat)java.text.NumberFormat.getInstance();
		
		pf.setMaximumFractionDigits(1);
		pf.setDecimalSeparatorAlwaysShown(false);
		pf.applyPattern("00.0");
        secStr = pf.format(sec);
		if (coordString.compareTo("N") == 0 ||
			coordString.compareTo("S") == 0) {
			// Latitude degrees are padded to two digits and longitude degrees to three.
			pf.applyPattern("00");
			degStr = pf.format(deg);
		} else {
			pf.applyPattern("000");
			degStr = pf.format(deg);
		}
		pf.applyPattern("00");
		minStr = pf.format(min);
		latlonString =
			new String(
				new StringBuffer()
					.append(degStr)
					.append(":")
					.append(minStr)
					.append(":")
					.append(secStr)
					.append(coordString)
					.toString());
		return latlonString;
	}
}
