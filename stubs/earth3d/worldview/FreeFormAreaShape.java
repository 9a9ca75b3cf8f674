/*
 * Stand-in for the 3D earth viewer's area outline shape (earth3d.worldview.FreeFormAreaShape).
 */
package earth3d.worldview;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * The closed outline through the given globe coordinates, drawn in one colour and line width.
 */
public class FreeFormAreaShape extends Shape3D {

    /**
     * @param vertices the outline in the globe's Cartesian coordinates; the first vertex is
     *            repeated at the end unless the last one already equals it.
     * @param lineWidth the line width in pixels.
     * @param color the line colour.
     */
    public FreeFormAreaShape(Point3d[] vertices, int lineWidth, Color3f color) {
        int n = vertices.length;
        boolean closed = n > 1 && vertices[0].equals(vertices[n - 1]);
        int count = closed ? n : n + 1;

        LineStripArray line = new LineStripArray(count, GeometryArray.COORDINATES,
                new int[] {count});
        line.setCoordinates(0, vertices);
        if (!closed) {
            line.setCoordinate(n, vertices[0]);
        }

        Appearance appearance = new Appearance();
        appearance.setLineAttributes(
                new LineAttributes(lineWidth, LineAttributes.PATTERN_SOLID, false));
        appearance.setColoringAttributes(
                new ColoringAttributes(color, ColoringAttributes.FASTEST));

        setGeometry(line);
        setAppearance(appearance);
    }
}
