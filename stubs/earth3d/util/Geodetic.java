/*
 * Stand-in for the 3D earth viewer's geodetic utilities (earth3d.util.Geodetic), which are part
 * of the globe host outside this project. Only the members the graphics tools call.
 */
package earth3d.util;

import javax.vecmath.Point3d;

/**
 * Geodetic conversions on a spherical earth. Geodetic points are (x = longitude, y = latitude,
 * z = elevation in metres), the angles in degrees or radians. The globe's Cartesian ("spherical")
 * coordinates are in metres from the earth's centre on a sphere of radius {@link #EARTH_RADIUS}:
 * x toward (0 E, 0 N), y toward (90 E, 0 N), z toward the north pole.
 */
public class Geodetic {

    /** Mean earth radius in metres. */
    public static final double EARTH_RADIUS = 6371000.0;

    /** The last area asked for by zoomToBoundingArea, two corners in degrees, or null. */
    private static Point3d[] lastZoomArea;

    /**
     * Returns a copy of p with longitude and latitude converted from radians to degrees.
     */
    public static Point3d toDegrees(Point3d p) {
        return new Point3d(Math.toDegrees(p.x), Math.toDegrees(p.y), p.z);
    }

    /**
     * Returns a copy of p with longitude and latitude converted from degrees to radians.
     */
    public static Point3d toRadians(Point3d p) {
        return new Point3d(Math.toRadians(p.x), Math.toRadians(p.y), p.z);
    }

    /**
     * Returns the globe's Cartesian coordinates of a point given in degrees.
     */
    public static Point3d degreesToSpherical(Point3d p) {
        return radiansToSpherical(toRadians(p));
    }

    /**
     * Puts the Cartesian coordinates of in (degrees) into out; in and out may be the same point.
     */
    public static void degreesToSpherical(Point3d in, Point3d out) {
        out.set(degreesToSpherical(in));
    }

    /**
     * Returns the globe's Cartesian coordinates of a point given in radians.
     */
    public static Point3d radiansToSpherical(Point3d p) {
        double r = EARTH_RADIUS + p.z;
        return new Point3d(r * Math.cos(p.y) * Math.cos(p.x),
                r * Math.cos(p.y) * Math.sin(p.x), r * Math.sin(p.y));
    }

    /**
     * The view command: turn and zoom the globe to the area between two corners given in radians.
     * The stand-in has no view; it reports the area in degrees and keeps it for the host.
     */
    public static void zoomToBoundingArea(Point3d corner1, Point3d corner2) {
        Point3d a = toDegrees(corner1), b = toDegrees(corner2);
        synchronized (Geodetic.class) {
            lastZoomArea = new Point3d[] {a, b};
        }
        System.out.println("Globe: zoom to area (" + a.x + ", " + a.y + ") - (" + b.x + ", "
                + b.y + ") degrees lon/lat");
    }

    /**
     * Host side: the last area asked for by zoomToBoundingArea, as two corners (x = longitude,
     * y = latitude) in degrees in the order given, or null if none was asked for.
     */
    public static synchronized Point3d[] getLastZoomArea() {
        return lastZoomArea == null ? null
                : new Point3d[] {new Point3d(lastZoomArea[0]), new Point3d(lastZoomArea[1])};
    }
}
