package sama.util;

import java.awt.geom.Point2D;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Reads points from a clipboard file stored in Properties format.
 *
 */
public final class SamaClipboard {
    private final static String POINTS = "points";

    private Properties properties;
    private String clipboardFilename;
    
    /**
     * A SamaClipboard object is used to MANUALLY enter
     * spatial data.
     *
     * Use getPoints() to read the points from the clipboard file and
     * mbrPaste() to get their bounding rectangle.
     */
    public SamaClipboard(String filename) throws Exception {
        try {
            initClipboard(filename);
        } catch (Exception e) {
            throw e;
        }
    }

    private void load() throws Exception {
        try {
            FileInputStream fis = new FileInputStream(clipboardFilename);
            // Clearing first keeps keys removed from the file since the last read from lingering.
            properties.clear();
            try {
                properties.load(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * <b>initClipboard</b><br>
     * Set the name of the clipboard file; it must not be null.
     */
    public void initClipboard(String filename) throws Exception {
        // The Properties object is replaced before the null check, so a rejected name still
        // discards the old contents.
        properties = new Properties();
        if (filename == null) {
            throw new NullPointerException("The clipboard filename is null");
        }
        clipboardFilename = filename;
    }

    /**
     * <b>getClipboardFilename</b><br>
     * Get the name of the clipboard file
     * @return String
     */
    public String getClipboardFilename() {
        return clipboardFilename;
    }

    /**
     * <b>getPoints</b><br>
     * Return the Point2D.Double (x,y) that is stored in the
     * clipboard file defined in <b>initClipboard</b>.
     * @return Point2D.Double[]
     */
    public Point2D.Double[] getPoints() {
        Point2D.Double[] points;
        try {
            load();
        } catch (Exception e) {
            // An unreadable file gives null, and so does a file with no "points" key.
            return null;
        }
        points = null;
        String pointString = properties.getProperty(POINTS);
        if (pointString != null) {
            StringTokenizer st = new StringTokenizer(pointString);
            // Tokens are read as x y pairs, so a trailing odd token is ignored: "1 2 3" gives one
            // point.
            int numPoints = st.countTokens()/2;
            points  = new Point2D.Double[numPoints];
            try {
                for (int i = 0; i < numPoints; i++) {
                    double x = Double.parseDouble(st.nextToken());
                    double y = Double.parseDouble(st.nextToken());
                    points[i] = new Point2D.Double(x,y);
                }
            } catch (Exception e) {
                // One unparsable token discards every point already read and yields an empty
                // array.
                points = new Point2D.Double[0];
            }
        }
        return points;
    }

    /**
     * <b>mbrPaste</b><br>
     * For existing points in the clipboard return an MBR.
     * This is intended for use when a user wants to manually enter
     * a specific point or points .
     * Put these points in the clipboard file first.
     * @return Point2D.Double[]
     */
    public Point2D.Double[] mbrPaste() {
        Point2D.Double[] points = getPoints();

        // Null, empty and single-point results are returned unchanged rather than as a box.
        if (points == null || points.length < 2) {
            return points;
        }

        // The corners start at the opposite extremes, so the first point replaces both. Example:
        // (10,5) and (-3,8) give ll (-3,5) and ur (10,8).
        Point2D.Double ll = new Point2D.Double(180., 90.);    // x=lon, y=lat
        Point2D.Double ur = new Point2D.Double(-180., -90.);  // x=lon, y=lat

        for (int i = 0; i < points.length; i++) {
            Point2D.Double p = points[i];
            ll.x = (p.x < ll.x) ? p.x : ll.x; // select min
            ll.y = (p.y < ll.y) ? p.y : ll.y; // select min
            ur.x = (p.x > ur.x) ? p.x : ur.x; // select max
            ur.y = (p.y > ur.y) ? p.y : ur.y; // select max
        }
        Point2D.Double[] b = new Point2D.Double[2];
        b[0] = new Point2D.Double(ll.x, ll.y);
        b[1] = new Point2D.Double(ur.x, ur.y);
        return b;
    }
}
