/*
 * Stand-in for the 3D earth viewer's coordinate clipboard (earth3d.worldview.CoordClipboard),
 * which holds the vertices the user picked on the globe.
 */
package earth3d.worldview;

import javax.vecmath.Point3d;

/**
 * The vertices picked on the globe, in degrees (x = longitude, y = latitude, z = elevation in
 * metres).
 */
public class CoordClipboard {

    private static Point3d[] points = new Point3d[0];

    /**
     * Returns a copy of the picked vertices, never null.
     */
    public static synchronized Point3d[] getPoint3dArray() {
        Point3d[] copy = new Point3d[points.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = new Point3d(points[i]);
        }
        return copy;
    }

    /**
     * Host side: the user picked these vertices (degrees).
     */
    public static synchronized void setPoint3dArray(Point3d[] vertices) {
        points = new Point3d[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            points[i] = new Point3d(vertices[i]);
        }
    }
}
