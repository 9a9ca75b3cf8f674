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
 * The outline through the given globe coordinates, drawn in one colour and line width.
 */
public class FreeFormAreaShape extends Shape3D {

    /**
     * @param vertices the outline in the globe's Cartesian coordinates.
     * @param lineWidth the line width in pixels.
     * @param color the line colour.
     */
    public FreeFormAreaShape(Point3d[] vertices, int lineWidth, Color3f color) {
        LineStripArray line = new LineStripArray(vertices.length, GeometryArray.COORDINATES,
                new int[] {vertices.length});
        line.setCoordinates(0, vertices);

        Appearance appearance = new Appearance();
        appearance.setLineAttributes(
                new LineAttributes(lineWidth, LineAttributes.PATTERN_SOLID, false));
        appearance.setColoringAttributes(
                new ColoringAttributes(color, ColoringAttributes.FASTEST));

        setGeometry(line);
        setAppearance(appearance);
    }
}
