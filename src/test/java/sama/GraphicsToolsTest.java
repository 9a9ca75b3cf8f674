/*
 * Loads each graphics tool (TFA, Alerts, Sentinel) with a new SGAParams and finds its console
 * frame by a button's text. It clicks buttons on the event thread and checks both the globe's
 * scene graph and the last zoom area that Geodetic recorded. Points reach the tools through
 * CoordClipboard; in one test, alerts come from a DataServer reading lines typed into System.in.
 * Each tool adds one BranchGroup at index numChildren() of the shared globe root, and Quit must
 * remove it again. Blinking is checked by sampling a Switch's child mask over time.
 */
package sama;

import static org.junit.Assert.*;
import static sama.SwingTree.all;
import static sama.SwingTree.button;
import static sama.SwingTree.waitFor;

import earth3d.util.Geodetic;
import earth3d.worldview.CoordClipboard;
import earth3d.worldview.FreeFormAreaShape;
import earth3d.worldview.SGAParams;
import earth3d.worldview.SceneGraphAttachment;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.PointArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import org.junit.Test;

import sama.alerts.Alert;
import sama.alerts.AlertsGraphicsTool;
import sama.sentinel.SentinelGraphicsTool;
import sama.tfa.TFAGraphicsTool;

/**
 * The graphics tools loaded by the globe stand-in the way its host does.
 */
public class GraphicsToolsTest {

    /**
     * Shared by all tests, which index a tool's group by the child count read just before loading
     * it.
     */
    private static final BranchGroup GLOBE = SceneGraphAttachment.getGlobeRoot();

    @Test
    public void tfaPasteTakesBoundingRectangleAndGoZoomsToIt() throws Exception {
        // Three points; their bounding rectangle is longitude -5..3 and latitude 30..41.
        pick(-5, 35, 3, 41, 0, 30);
        TFAGraphicsTool tool = new TFAGraphicsTool(new SGAParams());
        JFrame frame = frame("Paste");
        click(frame, "Paste");
        click(frame, "Go");
        assertZoom(-5, 30, 3, 41);

        // a single point is widened by 0.1 degree on each side
        tool.displayGo(new Point2D.Double(10, 20), new Point2D.Double(10, 20));
        // 10 ± 0.1 and 20 ± 0.1.
        assertZoom(9.9, 19.9, 10.1, 20.1);
        quit(frame);
    }

    @Test
    public void alertsBlinkUntilInfoAndGoZoomsToThem() throws Exception {
        int before = GLOBE.numChildren();
        AlertsGraphicsTool tool = new AlertsGraphicsTool(new SGAParams());
        JFrame frame = frame("Info");
        Thread.sleep(500); // the display is set just after its frame shows
        // The tool's group sits at index before, and its first child is the blink Switch.
        Switch blink = (Switch) ((BranchGroup) GLOBE.getChild(before)).getChild(0);

        Alert high = alert(10, 20, "HIGH_ALERT"), low = alert(12, 21, "LOW_ALERT");
        tool.addBlinkingAlert(high);
        tool.addBlinkingAlert(low);
        // Both alerts blink in step: the mask swaps between none and both.
        assertEquals(masks(new BitSet(), bits(0, 1)), masksSeen(blink));
        // The high alert is slot 0 and drawn red.
        assertPoint(shape(blink, 0), 10, 20, new Color3f(1, 0, 0));

        tool.stopAlertBlinking(high);
        // The stopped alert stays lit while the other one keeps blinking.
        assertEquals(masks(bits(0), bits(0, 1)), masksSeen(blink));

        ArrayList alerts = new ArrayList();
        alerts.add(high);
        alerts.add(low);
        tool.displayGo(alerts);
        // The box spans the two alert points with no margin added.
        assertZoom(10, 20, 12, 21);

        tool.removeAlert(high);
        assertEquals(1, blink.numChildren());
        // Each child carries its Alert as user data.
        assertSame(low, blink.getChild(0).getUserData());
        tool.clearAlerts();
        assertEquals(0, blink.numChildren());
        quit(frame);
        // Quit took the tool's group back off the globe.
        assertEquals(before, GLOBE.numChildren());
    }

    /**
     * The Alerts tool through the console against the data-server stand-in, the alerts raised on its input:
     * Show draws the selected loaded alerts, not the subscribed one, which blinks until its info.
     */
    @Test
    public void alertsConsoleShowsSelectedAlertsAndSubscribedAlertUntilInfoIsClosed() throws Exception {
        // Binding port 0 and closing the socket yields a port number for the server to bind.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // Sama.props points the Alerts console at that host and port; props.dir tells the consoles
        // where to look, and its old value is kept for restoring.
        File dir = Files.createTempDirectory("globe").toFile();
        Files.write(new File(dir, "Sama.props").toPath(),
                ("alerts.host.list=localhost\nalerts.port.list=" + port).getBytes());
        String oldDir = System.setProperty("props.dir", dir.getPath());
        PipedOutputStream keys = new PipedOutputStream();
        // Lines written to keys become the server's typed input.
        System.setIn(new PipedInputStream(keys));
        // The server runs in the background; its exceptions are ignored so the test fails only on
        // its own checks.
        new Thread(() -> { try { dataserver.DataServer.main(new String[] {"-port", "" + port}); }
            catch (Exception e) { } }).start();
        try {
            waitFor(() -> connects(port));
            int before = GLOBE.numChildren();
            new AlertsGraphicsTool(new SGAParams());
            JFrame frame = frame("Info");
            Switch blink = (Switch) ((BranchGroup) GLOBE.getChild(before)).getChild(0);
            click(frame, "Connect");
            click(frame, "Subscribe");
            // An enabled Cancel shows that the subscription is in place.
            waitFor(() -> button(frame, "Cancel").isEnabled());
            // One HIGH and one LOW alert; later checks place them at (1,2) and (3,4).
            keys.write("5 HIGH AREA now 1 2 truck\n6 LOW TRACK now 3 4 car\n".getBytes());
            keys.flush();
            // Newly received alerts blink.
            waitFor(() -> blink.numChildren() == 2);
            JTabbedPane tabs = all(frame, JTabbedPane.class).get(0);
            // Tab 3 holds the lists: index 0 is high and index 2 is low.
            List<JList> lists = all(tabs.getComponentAt(3), JList.class);
            JList high = lists.get(0), low = lists.get(2);
            SwingUtilities.invokeAndWait(button(tabs.getComponentAt(1), "Apply")::doClick);
            // After Apply nothing blinks, and the low alert sits in its list.
            waitFor(() -> blink.numChildren() == 0 && low.getModel().getSize() == 1);
            keys.write("12 HIGH AREA now 10 20 convoy at the gate\n".getBytes());
            keys.flush();
            waitFor(() -> blink.numChildren() == 1);
            // Only the third alert, at (10,20), blinks.
            assertEquals(masks(new BitSet(), bits(0)), masksSeen(blink));

            // Both high entries and the low one are selected.
            SwingUtilities.invokeAndWait(() -> { high.setSelectionInterval(0, 1); low.setSelectedIndex(0); });
            click(frame, "Show");
            // Show adds two points, (1,2) in red and (3,4) in green, but not the subscribed alert,
            // which stays in slot 0.
            assertEquals(3, blink.numChildren());
            assertPoint(shape(blink, 1), 1, 2, new Color3f(1, 0, 0));
            assertPoint(shape(blink, 2), 3, 4, new Color3f(0, 1, 0));
            // The shown points stay lit while slot 0 keeps blinking.
            assertEquals(masks(bits(1, 2), bits(0, 1, 2)), masksSeen(blink));
            // A second Show removes the shown points.
            click(frame, "Show");
            assertEquals(1, blink.numChildren());

            SwingUtilities.invokeAndWait(() -> { high.setSelectedIndex(1); low.clearSelection(); });
            click(frame, "Go");
            // One alert is a single point, so the box is widened by 0.1 degree.
            assertZoom(9.9, 19.9, 10.1, 20.1);
            click(frame, "Info");
            // Opening Info stops the blinking and leaves slot 0 lit.
            assertEquals(masks(bits(0), bits(0)), masksSeen(blink));
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && "Alert Info".equals(((Dialog) w).getTitle())) {
                    SwingUtilities.invokeAndWait(button(w, "OK")::doClick);
                }
            }
            // An empty task flushes the events that OK queued.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(0, blink.numChildren()); // closing the info removes the point
            quit(frame);
        } finally {
            keys.close();
            // Restores the earlier value so that later tests read their own properties.
            if (oldDir == null) System.clearProperty("props.dir"); else System.setProperty("props.dir", oldDir);
        }
    }

    @Test
    public void sentinelShowsPickedAreaAndVertexAndGoZooms() throws Exception {
        int before = GLOBE.numChildren();
        // Three numbers make one point, (10,20); the odd 12 is dropped.
        pick(10, 20, 12);
        SentinelGraphicsTool tool = new SentinelGraphicsTool(new SGAParams());
        JFrame frame = frame("New");
        assertNull(tool.getPoints()); // fewer than three vertices
        // Three vertices, enough for an area.
        pick(10, 20, 12, 25, 11, 22);
        ArrayList area = tool.getPoints();
        BranchGroup root = (BranchGroup) GLOBE.getChild(before);

        tool.displaySelectedPolygon(area);
        LineStripArray line =
                (LineStripArray) ((FreeFormAreaShape) shape(root, 1)).getGeometry();
        // Three vertices plus a closing copy of the first one.
        assertEquals(4, line.getVertexCount());
        Point3d first = new Point3d(), last = new Point3d();
        line.getCoordinate(0, first);
        line.getCoordinate(3, last);
        // Vertices are drawn at height 100, within a tolerance of 1.
        assertTrue(first.epsilonEquals(Geodetic.degreesToSpherical(new Point3d(10, 20, 100)), 1));
        assertTrue(first.epsilonEquals(last, 0));

        tool.displayVertex((Point2D.Double) area.get(1));
        Point3d vertex = new Point3d();
        ((PointArray) shape(root, 2).getGeometry()).getCoordinate(0, vertex);
        assertTrue(vertex.epsilonEquals(Geodetic.degreesToSpherical(new Point3d(12, 25, 100)), 1));

        tool.displayPolygons(new ArrayList[] {area, area});
        // Both polygons go under child 0 of the tool's group.
        assertEquals(2, ((BranchGroup) root.getChild(0)).numChildren());
        tool.displayGo(area);
        // Longitude 10..12 and latitude 20..25 bound the three vertices.
        assertZoom(10, 20, 12, 25);
        quit(frame);
        assertEquals(before, GLOBE.numChildren());
    }

    private static void pick(double... lonLat) {
        // Integer division pairs the values and drops any odd last one.
        Point3d[] p = new Point3d[lonLat.length / 2];
        for (int i = 0; i < p.length; i++) {
            p[i] = new Point3d(lonLat[2 * i], lonLat[2 * i + 1], 0);
        }
        CoordClipboard.setPoint3dArray(p);
    }

    private static Alert alert(double lon, double lat, String priority) {
        Alert alert = new Alert();
        // Alerts hold radians, while the assertions work in degrees.
        alert.setPt(Math.toRadians(lon), Math.toRadians(lat));
        alert.setPriority(priority);
        return alert;
    }

    private static Shape3D shape(javax.media.j3d.Group parent, int slot) {
        // Each slot is a BranchGroup wrapping one Shape3D.
        return (Shape3D) ((BranchGroup) parent.getChild(slot)).getChild(0);
    }

    private static void assertPoint(Shape3D shape, double lon, double lat, Color3f color) {
        PointArray point = (PointArray) shape.getGeometry();
        Point3d p = new Point3d();
        point.getCoordinate(0, p);
        assertTrue(p.epsilonEquals(Geodetic.degreesToSpherical(new Point3d(lon, lat, 100)), 1));
        Color3f c = new Color3f();
        point.getColor(0, c);
        assertEquals(color, c);
    }

    private static BitSet bits(int... on) {
        BitSet b = new BitSet();
        for (int i : on) {
            b.set(i);
        }
        return b;
    }

    /**
     * A set, so pairs compare regardless of order, and two equal masks collapse to one.
     */
    private static Set masks(BitSet a, BitSet b) {
        Set s = new HashSet();
        s.add(a);
        s.add(b);
        return s;
    }

    /** The child masks the blinker shows over more than one blink cycle. */
    private static Set masksSeen(Switch blink) throws InterruptedException {
        // The wait lets a change settle; 30 samples at 50 ms span about 1.5 s.
        Thread.sleep(600);
        Set seen = new HashSet();
        for (int i = 0; i < 30; i++) {
            seen.add(blink.getChildMask());
            Thread.sleep(50);
        }
        return seen;
    }

    private static void assertZoom(double lon1, double lat1, double lon2, double lat2) {
        Point3d[] area = Geodetic.getLastZoomArea();
        // The tolerance absorbs rounding, as in 10 - 0.1 versus 9.9.
        assertEquals(lon1, area[0].x, 1e-9);
        assertEquals(lat1, area[0].y, 1e-9);
        assertEquals(lon2, area[1].x, 1e-9);
        assertEquals(lat2, area[1].y, 1e-9);
    }

    private static JFrame frame(String buttonText) throws InterruptedException {
        // Polls for up to 10 s, because tools show their frames asynchronously.
        for (int t = 0; t < 100; t++) {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && all(f, AbstractButton.class).stream().anyMatch(b -> buttonText.equals(b.getText()))) {
                    return (JFrame) f;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no console with " + buttonText);
    }

    private static boolean connects(int port) {
        // A connection succeeds only once the server is listening.
        try { new Socket("localhost", port).close(); return true; } catch (Exception e) { return false; }
    }

    private static void click(JFrame frame, String text) throws Exception {
        SwingUtilities.invokeAndWait(button(frame, text)::doClick);
    }

    /** Quit unloads the tool and closes its window; the host goes on. */
    private static void quit(JFrame frame) throws Exception {
        click(frame, "Quit");
        // Flushes the events queued by Quit before checking that the frame was disposed.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(frame.isDisplayable());
    }
}
