/*
 * Example host standing in for the 3D earth viewer's part: it loads one graphics tool the way
 * the globe does. Renders nothing.
 */
package earth3d.worldview;

import javax.vecmath.Point3d;

/**
 * Usage: GlobeHost toolClass [lon lat ...]
 * <p>
 * Puts the vertices (decimal degrees) into the CoordClipboard as if picked on the globe, then
 * creates the tool with an SGAParams.
 */
public class GlobeHost {

    public static void main(String[] args) throws Exception {
        if (args.length == 0 || args.length % 2 == 0) {
            System.err.println("usage: GlobeHost toolClass [lon lat ...]");
            System.exit(1);
        }
        Point3d[] vertices = new Point3d[(args.length - 1) / 2];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Point3d(Double.parseDouble(args[1 + 2 * i]),
                    Double.parseDouble(args[2 + 2 * i]), 0.0);
        }
        CoordClipboard.setPoint3dArray(vertices);
        Class.forName(args[0]).getConstructor(SGAParams.class).newInstance(new SGAParams());
    }
}
