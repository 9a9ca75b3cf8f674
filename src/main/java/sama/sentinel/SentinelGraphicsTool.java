package sama.sentinel;

import earth3d.util.Geodetic;
import earth3d.worldview.CoordClipboard;
import earth3d.worldview.FreeFormAreaShape;
import earth3d.worldview.SGAParams;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * SentinelGraphicsTool - communicate with the 3D earth graphics display.
 * Make shapes and return selected area.
 * 
 * <p>
 * 
 * @see SentinelDisplay
 * @see SentinelEditor
 * @see xml.XMLsentinelRequest
 * 
 */
public final class SentinelGraphicsTool extends
        earth3d.worldview.SceneGraphAttachment {

    // Elevation above sea level in meters
    private final static float VERTEX_ELEVATION = 100.0f;

    /**
     * The selected area is drawn 50 m above the known sentinel areas, which sit at
     * SENTINELS_ELEVATION.
     */
    private final static float SELECTED_SENTINEL_ELEVATION = 100.0f;

    private final static float SENTINELS_ELEVATION = 50.0f;

    // Colors for sentinel square
    private final static Color3f SENTINELS_COLOR = new Color3f(1.f, .5f, .1f); // orange

    private final static int LINE_WIDTH = 2;

    // Colors for new sentinel area
    private final static Color3f SELECTED_SENTINEL_COLOR = new Color3f(0f, 1f,
            .3f); // green

    private final static Color3f SELECTED_VERTEX_COLOR = new Color3f(1f, 1f,
            1f); // white

    private final static int POINT_SIZE = 5;

    /**
     * The three indexes name the child slots of root in the order the constructor adds them.
     * Changing one means changing that order too.
     */
    private final static int SENTINELS_INDEX = 0;

    private final static int SELECTED_SENTINEL_INDEX = 1;

    private final static int SELECTED_VERTEX_INDEX = 2;

    /**
     * Holds exactly three child BranchGroups: known areas, selected area and selected vertices.
     * Each display method swaps out one whole slot.
     */
    private BranchGroup root = new BranchGroup();

    /**
     * Create a SentinelGraphicsTool.
     * 
     * @param sgaParams
     *            The scene graph attachment parameters.
     */
    public SentinelGraphicsTool(SGAParams sgaParams) {
        super(sgaParams);

        // Allow runtime changes to scene graph objects
        root.setCapability(BranchGroup.ALLOW_DETACH);
        // ALLOW_CHILDREN_WRITE lets setChild replace a slot after root has been attached to the
        // live scene graph.
        root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

        // Add sensor area nodes
        BranchGroup branch; // temp

        // Empty placeholder for SENTINELS_INDEX. setChild only replaces an existing child, so all
        // three slots must exist before any display call.
        branch = new BranchGroup();
        // A live child BranchGroup can be replaced or removed only if it has ALLOW_DETACH. Every
        // group placed in a slot sets it.
        branch.setCapability(BranchGroup.ALLOW_DETACH);
        root.addChild(branch);

        branch = new BranchGroup();
        branch.setCapability(BranchGroup.ALLOW_DETACH);
        root.addChild(branch);

        branch = new BranchGroup();
        branch.setCapability(BranchGroup.ALLOW_DETACH);
        root.addChild(branch);

        // Add this attachment to the scene graph
        modifyAttachment(root);

        // Open the Sentinel Manager console window
        SentinelManager sentinelManager = new SentinelManager();
        // Set before start() so that run() sees this tool and registers the display window and
        // thread with it.
        sentinelManager.setGraphicsTool(this);
        // With a graphics tool installed, getPolygon reads the globe selection, so no clipboard
        // file is used.
        sentinelManager.setClipboard(null); // no clipboard
        sentinelManager.setAppletMode(false); // not running as an applet
        sentinelManager.start();
    }

    /**
     * Install the specified console UI in the 3D globe.
     * Register the console UI and its thread so that they will be cancelled
     * when the attachment is cancelled.
     * 
     * @param manager
     *            The SentinelManager that controls and owns the console UI.
     */
    public void register(SentinelManager manager) {
        registerWindow(manager.getDisplayJFrame());
        registerInterrupt(manager.getRunner());
    }

    /**
     * Cancel the console UI and its controlling thread. Unregister the UI and
     * the manager's thread associated with cancelling the graphics tool
     * attachment.
     * 
     * @param manager
     *            The SentinelManager that controls and owns the console UI.
     */
    public void cancel(SentinelManager manager) {
        unload();
        cancelInterrupt(manager.getRunner());
        cancelWindow(manager.getDisplayJFrame());
    }

    /**
     * Rotate the 3D globe and zoom to show the particular search area.
     * 
     * @param polygon
     *            The polygon is represented by
     *            a list of Point2D.Double values in degrees, one for each
     *            vertex of the polygon. See the CoordClipboard class or the interface's
     *            Clipboard class.
     */
    public void displayGo(ArrayList polygon) {
        // A null polygon leaves the view unchanged. An empty list leaves min at (180, 90) and max
        // at (-180, -90).
        if (polygon != null) {
            // Bounding box of all vertices
            Point3d min = new Point3d(180.0, 90.0, 0.0);
            Point3d max = new Point3d(-180.0, -90.0, 0.0);
            for (int i = 0; i < polygon.size(); i++) {
                // Every element must be a Point2D.Double, or the cast throws ClassCastException.
                Point2D.Double p = (Point2D.Double) polygon.get(i);
                min.x = (p.x < min.x) ? p.x : min.x;
                min.y = (p.y < min.y) ? p.y : min.y;
                max.x = (p.x > max.x) ? p.x : max.x;
                max.y = (p.y > max.y) ? p.y : max.y;
            }
            // Only x and y are compared. z stays 0 in both corners.
            Geodetic.zoomToBoundingArea(
                    Geodetic.toRadians(min),
                    Geodetic.toRadians(max));
        }
    }

    /**
     * Get the selected area in the 3D globe.
     * 
     * @return The selected area polygon or list of points
     *         in the globe. If fewer than three points are selected, then return null.
     *
     */
    public ArrayList getPoints() {
        Point3d[] points = CoordClipboard.getPoint3dArray();
        // Fewer than three points cannot enclose an area, so callers get null rather than a short
        // list.
        if (points.length < 3)
            return null; // no area selected
        ArrayList list = new ArrayList();
        for (int i = 0; i < points.length; i++) {
            // The clipboard z value is dropped. Only x and y in degrees are returned.
            list.add(new Point2D.Double(points[i].x, points[i].y));
        }
        return list;
    }

    /**
     * Show the specified point with white color in the 3D globe.
     * 
     * @param point
     *            The Point2D.Double for the globe location, or null to erase it.
     */
    public void displayVertex(Point2D.Double point) {
        // Erasing puts an empty group into the vertex slot rather than removing the slot, so the
        // index stays valid.
        if (point == null) {
            // Erase the point
            BranchGroup branch = new BranchGroup();
            branch.setCapability(BranchGroup.ALLOW_DETACH);
            root.setChild(branch, SELECTED_VERTEX_INDEX);
        } else {
            // Single point
            Point2D.Double[] list = new Point2D.Double[1];
            list[0] = point;
            // A single point goes through the array version so both share one appearance.
            displayVertex(list);
        }
    }

    /**
     * Show the specified points with white color in the 3D globe.
     * 
     * @param points
     *            The Point2D.Double[] for the globe locations, or null to erase them.
     */
    public void displayVertex(Point2D.Double[] points) {
        if (points == null) {
            // Erase the point
            BranchGroup branch = new BranchGroup();
            branch.setCapability(BranchGroup.ALLOW_DETACH);
            root.setChild(branch, SELECTED_VERTEX_INDEX);
            return;
        }
        // Point attributes
        Appearance appearance = new Appearance();
        // Points are 5 pixels wide, with antialiasing off.
        appearance.setPointAttributes(new PointAttributes(POINT_SIZE, false));
        appearance.setColoringAttributes(new ColoringAttributes(
                SELECTED_VERTEX_COLOR, ColoringAttributes.FASTEST)); // drawing color
        Point3d[] c = new Point3d[points.length];
        for (int i = 0; i < c.length; i++) {
            // Node coordinates for the points
            c[i] = new Point3d(points[i].x, points[i].y, VERTEX_ELEVATION);
            // Converts in place: source and target are the same Point3d.
            Geodetic.degreesToSpherical(c[i], c[i]); // convert to 3D
        }
        // Create the set of points
        PointArray point_array = new PointArray(c.length, PointArray.COORDINATES);
        point_array.setCoordinates(0, c);
        // Set the shape
        Shape3D point_geom = new Shape3D(point_array, appearance);
        // Allow dynamic changes
        BranchGroup branch = new BranchGroup();
        branch.setCapability(BranchGroup.ALLOW_DETACH);
        branch.addChild(point_geom);
        // Replacing the whole slot drops any previously shown vertices.
        root.setChild(branch, SELECTED_VERTEX_INDEX);
    }

    /**
     * Display the selected sentinel area.
     * 
     * @param points
     *            The specified area is a polygon and is represented by a list
     *            of Point2D.Double values in degrees, one for each
     *            vertex of the polygon, or null to erase it.
     */
    public void displaySelectedPolygon(ArrayList points) {
        // Branch group change to allow a change in whole display
        BranchGroup branch = new BranchGroup();
        branch.setCapability(BranchGroup.ALLOW_DETACH);
        // Add the polygon
        if (points != null) {
            branch.addChild(makePolygon(points, SELECTED_SENTINEL_COLOR,
                    SELECTED_SENTINEL_ELEVATION));
        }
        // Attach the new polygon
        root.setChild(branch, SELECTED_SENTINEL_INDEX);
    }

    /**
     * Display all sentinel areas known by the manager.
     * 
     * @param polygons
     *            The specified areas are polygons, each represented by a list
     *            of Point2D.Double values in degrees, one for each
     *            vertex of the polygon.
     */
    public void displayPolygons(ArrayList[] polygons) {
        // Make all the polygons
        BranchGroup branch = new BranchGroup();
        branch.setCapability(BranchGroup.ALLOW_DETACH);
        // Null clears all known areas. Each element must be a non-null list with at least one
        // vertex.
        if (polygons != null) {
            for (int i = 0; i < polygons.length; i++) {
                branch.addChild(makePolygon(polygons[i],
                        SENTINELS_COLOR, SENTINELS_ELEVATION));
            }
        }
        // Attach the new polygons
        root.setChild(branch, SENTINELS_INDEX);
    }

    /**
     * Make a polygon for display.
     * 
     * @param points
     *            The polygon in degrees that the user marked
     *            in the application window.
     * @param color
     *            The color.
     * @param elevation
     *            The height above the earth in meters.
     * @return The closed outline shape.
     */
    public Shape3D makePolygon(ArrayList points, Color3f color, float elevation) {
        // One extra slot for the closing vertex. Four vertices give five coordinates. An empty
        // list fails when c[0] is copied.
        Point3d[] c = new Point3d[points.size() + 1];
        for (int i = 0; i < points.size(); i++) {
            Point2D.Double p = (Point2D.Double) points.get(i);
            // Node coordinates for the polygon
            c[i] = new Point3d(p.x, p.y, elevation);
            Geodetic.degreesToSpherical(c[i], c[i]); // convert to 3D
        }
        // Close the polygon by repeating the first vertex
        c[points.size()] = new Point3d(c[0]);
        return new FreeFormAreaShape(c, LINE_WIDTH, color);
    }

}
