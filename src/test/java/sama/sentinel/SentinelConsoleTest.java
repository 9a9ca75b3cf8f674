/*
 * Runs the Sentinel console in this JVM against a DataServer on a free port. Each test starts a
 * fresh server and rewrites Sama.props in a temporary props dir so the console finds it. Every
 * interaction goes through on, which runs on the event thread and rethrows what failed there, so
 * assertions made inside clicks fail the test. store sends a sentinel straight to the server over
 * a socket to seed data. messages collects and closes every showing dialog, so tests can assert on
 * the reports in order.
 */
package sama.sentinel;

import static org.junit.Assert.*;
import static sama.SwingTree.all;
import static sama.SwingTree.button;
import static sama.SwingTree.frame;

import comm.util.SocketInterface;

import dataserver.DataServer;

import guiutil.DateTimePanel;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import xml.util.XMLsentinelRequestsFactory;

/**
 * The Sentinel console, started as SentinelStarter starts it, against the data-server
 * stand-in running in this JVM; then the checks and failure reports its work rests on.
 */
public class SentinelConsoleTest {

    /**
     * Tool tips used to find the two vertex text fields in the editor.
     */
    private static final String LAT = "Edit area polygon latitude", LON = "Edit area polygon longitude";
    /**
     * props.dir is a JVM-wide property, so its earlier value is kept and restored after the class.
     */
    private static String oldPropsDir;
    private static File dir;
    private DataServer server;
    private JFrame display;

    /**
     * Like Runnable but allowed to throw, so code passed to on can throw checked exceptions.
     */
    interface Action { void run() throws Exception; }

    @BeforeClass
    public static void usePropsDir() throws Exception {
        oldPropsDir = System.getProperty("props.dir");
        dir = Files.createTempDirectory("sentinels").toFile();
        System.setProperty("props.dir", dir.getPath());
    }

    @AfterClass
    public static void restorePropsDir() {
        if (oldPropsDir == null) System.clearProperty("props.dir");
        else System.setProperty("props.dir", oldPropsDir);
    }

    @Before
    public void startServer() throws Exception {
        // serve blocks, so it runs on its own thread. The props file is rewritten for each test
        // because each server gets a new port.
        server = new DataServer(0);
        new Thread(server::serve).start();
        Files.write(new File(dir, "Sama.props").toPath(), ("sentinels.host.list=localhost\n"
            + "sentinels.port.list=" + server.getPort() + "\n").getBytes());
    }

    @After
    public void stop() throws Exception {
        // Disposes the display, the editor and any dialogs before the server closes.
        on(() -> { for (Window w : Window.getWindows()) w.dispose(); });
        server.close();
    }

    /** Runs on the event thread, as a user's clicks do. */
    private static void on(Action a) throws Exception {
        Throwable[] t = new Throwable[1];
        // Failures are caught on the event thread and rethrown on the test thread, so an
        // AssertionError surfaces as itself.
        SwingUtilities.invokeAndWait(() -> { try { a.run(); } catch (Throwable e) { t[0] = e; } });
        if (t[0] instanceof Error) throw (Error) t[0];
        if (t[0] != null) throw (Exception) t[0];
    }

    /** Starts the console with these arguments and connects it to the stand-in. */
    private void startConsole(String... args) throws Exception {
        SentinelStarter.main(args);
        // Polls up to 200 times, 50 ms apart (10 s in all), for the display frame to show.
        for (int i = 0; i < 200 && (display = frame("Sentinel Display")) == null; i++) Thread.sleep(50);
        assertNotNull("console shown", display);
        click(display, "Connect");
    }

    private JFrame editor() {
        JFrame f = frame("Sentinel Editor");
        assertNotNull("editor shown", f);
        return f;
    }

    /** @return the first component of this type (with this tool tip, unless null) in tree order. */
    private static <T> T find(Container c, Class<T> type, String tip) {
        for (T k : all(c, type))
            if (tip == null || tip.equals(((JComponent) k).getToolTipText())) return k;
        throw new AssertionError("no " + type.getSimpleName() + " " + tip);
    }

    private static void click(Container c, String text) throws Exception {
        on(() -> {
            AbstractButton b = button(c, text);
            // Fails the test when the button is disabled, rather than clicking it anyway.
            assertTrue(text + " enabled", b.isEnabled());
            b.doClick();
        });
    }

    private static void type(Container c, String tip, String text) throws Exception {
        on(() -> find(c, JTextField.class, tip).setText(text));
    }

    /** Selects the rows and clicks the list, as the mouse does. */
    private static void select(Container c, int... rows) throws Exception {
        on(() -> {
            JList list = find(c, JList.class, null);
            list.setSelectedIndices(rows);
            // A MOUSE_CLICKED event follows the selection for code that responds to clicks rather
            // than to selection changes. With no rows given the selection is empty.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
    }

    private static List<String> rows(Container c) throws Exception {
        List<String> rows = new ArrayList<String>();
        on(() -> {
            JList list = find(c, JList.class, null);
            // Rows are read as Strings and trimmed.
            for (int i = 0; i < list.getModel().getSize(); i++) rows.add(((String) list.getModel().getElementAt(i)).trim());
        });
        return rows;
    }

    /** Types a vertex (latitude, longitude) and presses the area button. */
    private static void vertex(Container ed, String lat, String lon, String button) throws Exception {
        type(ed, LAT, lat);
        type(ed, LON, lon);
        click(ed, button);
    }

    /** @return the messages of the dialogs shown so far, and closes them. */
    private static List<String> messages() throws Exception {
        List<String> m = new ArrayList<String>();
        on(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    m.add(String.valueOf(find((JDialog) w, JOptionPane.class, null).getMessage()));
                    // Each dialog is disposed as it is read, so a message is returned only once.
                    w.dispose();
                }
        });
        return m;
    }

    /** Stores a new sentinel on the stand-in, the way a console sends one. */
    private void store(String label, double... lonLat) throws Exception {
        SentinelRequest sr = new SentinelRequest();
        sr.setLabelValue(label);
        sr.setDescriptionValue(label + " area");
        ArrayList<Point2D.Double> area = new ArrayList<Point2D.Double>();
        // The numbers are taken as longitude, latitude pairs: (11.5, 50.25) is shown later as
        // 50:15:00.0N 011:30:00.0E.
        for (int i = 0; i < lonLat.length; i += 2) area.add(new Point2D.Double(lonLat[i], lonLat[i + 1]));
        sr.setAreaPointsBasic(area);
        Socket s = SocketInterface.connect("localhost", server.getPort(), 5000);
        SocketInterface.write(s, new XMLsentinelRequestsFactory().build(sr).toXML().getBytes());
        // The server's reply must contain "completed", or the seeding fails the test.
        assertTrue(new String(SocketInterface.read(s)).contains("completed"));
        s.close();
    }

    @Test
    public void connectAndReloadListTheSentinels() throws Exception {
        startConsole();
        // Connecting to an empty server shows exactly one dialog, with this message.
        assertEquals("an empty server is told", Arrays.asList("XMLsentinelDataQuery returned NO sentinels."), messages());
        assertEquals(0, rows(display).size());
        store("Alpha", 10, 50, 11, 50, 11, 51);
        store("LongLabel9", 1, 2, 3, 4, 5, 6);
        click(display, "Reload");
        // A label too long for its column is shortened, so "LongLabel9" shows as "Long...". Each
        // row then shows the status, the request and the description.
        assertEquals(Arrays.asList("Alpha   INACTIVE New     Alpha area",
            "Long... INACTIVE New     LongLabel9 area"), rows(display));
        select(display, 0);
        click(display, "Reload");
        // A reload clears the selection, so Edit turns disabled again.
        assertFalse("the reload dropped the selection", button(display, "Edit").isEnabled());
        select(display);
        // A click with no row selected must leave Edit disabled too.
        assertFalse("a click that leaves no row selected", button(display, "Edit").isEnabled());
    }

    @Test
    public void newSentinelIsStoredAndListed() throws Exception {
        startConsole();
        messages();
        click(display, "New");
        JFrame ed = editor();
        type(ed, "Edit sentinel label", "Gamma");
        type(ed, "Edit sentinel description", "typed area");
        type(ed, "Alert signaling criterion value", "3");
        // Vertices are listed as latitude then longitude in decimal degrees, with south and west
        // made negative: 50:30:00S is -50.5 and 011:15:00W is -11.25.
        vertex(ed, "50:00:00N", "010:00:00E", "Insert Last");  // deg:min:sec, the first format
        vertex(ed, "50:30:00S", "011:15:00W", "Insert Last");
        on(() -> find(ed, JComboBox.class, "Select format for area polygon vertices").setSelectedIndex(1));
        vertex(ed, "51.5", "-11", "Insert Last");               // decimal degrees
        assertEquals(Arrays.asList("50.00000000  010.00000000", "-50.50000000  -011.25000000",
            "51.50000000  -011.00000000"), rows(ed));
        click(ed, "Submit");
        assertEquals(Arrays.asList("The Sentinel was submitted successfully"), messages());
        assertEquals(Arrays.asList("Gamma   INACTIVE New     typed area"), rows(display));
    }

    @Test
    public void editChangesVerticesResetAndCancel() throws Exception {
        store("Alpha", 10, 50, 11.5, 50.25, 11, 51);
        startConsole();
        select(display, 0);
        click(display, "Edit");
        JFrame ed = editor();
        // The stored area is shown in deg:min:sec, the first format, so the second vertex (11.5,
        // 50.25) reads 50:15:00.0N 011:30:00.0E.
        assertEquals("50:15:00.0N  011:30:00.0E", rows(ed).get(1));
        select(ed, 1);
        // Replaces the selected second vertex with 50.5, 11.5.
        vertex(ed, "50:30:00N", "011:30:00E", "Replace");
        on(() -> find(ed, JComboBox.class, "Select format for area polygon vertices").setSelectedIndex(1));
        vertex(ed, "49", "9", "Insert Top");
        select(ed, 1);
        vertex(ed, "49.5", "10.5", "Insert Above");
        select(ed, 0);
        vertex(ed, "48", "8", "Insert Below");
        vertex(ed, "47", "7", "Insert Last");
        select(ed, 0);
        click(ed, "Remove");
        // Trace: [A, B, C] becomes [49, A, B, C] after Insert Top, then [49, 49.5, A, B, C] after
        // Insert Above row 1. Insert Below row 0 gives [49, 48, 49.5, A, B, C] and Insert Last
        // appends 47. Removing row 0 leaves the six rows asserted.
        assertEquals(Arrays.asList("48.00000000  008.00000000", "49.50000000  010.50000000",
            "50.00000000  010.00000000", "50.50000000  011.50000000", "51.00000000  011.00000000",
            "47.00000000  007.00000000"), rows(ed));
        click(ed, "Remove All");
        assertEquals(0, rows(ed).size());
        // Reset brings back the area loaded from the server, undoing Remove All.
        click(ed, "Reset");
        assertEquals(Arrays.asList("50.00000000  010.00000000", "50.25000000  011.50000000",
            "51.00000000  011.00000000"), rows(ed));
        type(ed, "Edit sentinel label", "Bravo");
        // Removing the third vertex and appending 52, 12 leaves [A, B, 52/12] to submit.
        select(ed, 2);
        click(ed, "Remove");
        vertex(ed, "52", "12", "Insert Last");
        click(ed, "Submit");
        assertEquals(Arrays.asList("The Sentinel was submitted successfully"), messages());
        // The row shows the new label and a Modify request, with the description unchanged.
        assertEquals(Arrays.asList("Bravo   INACTIVE Modify  Alpha area"), rows(display));
        click(ed, "Cancel");
        assertNull(frame("Sentinel Editor"));
        select(display, 0);
        click(display, "Edit");
        // Reopening the editor reloads the sentinel from the server, whose third vertex is now 52,
        // 12.
        assertEquals("the server keeps the new area", "52.00000000  012.00000000", rows(editor()).get(2));
    }

    @Test
    public void activateAndDeactivateTheSelectedRows() throws Exception {
        store("Alpha", 10, 50, 11, 50, 11, 51);
        store("Beta", 1, 2, 3, 4, 5, 6);
        startConsole();
        // Both selected rows are activated at once; the request column shows shortened names such
        // as "Acti...".
        select(display, 0, 1);
        click(display, "Activate");
        assertEquals(Arrays.asList("Alpha   ACTIVE   Acti... Alpha area", "Beta    ACTIVE   Acti... Beta area"),
            rows(display));
        select(display, 1);
        click(display, "Deactivate");
        assertEquals(Arrays.asList("Alpha   ACTIVE   Acti... Alpha area", "Beta    INACTIVE Deac... Beta area"),
            rows(display));
        // Activating and deactivating shows no dialog.
        assertEquals(0, messages().size());
    }

    @Test
    public void pasteTheAreaFromTheClipboardFile() throws Exception {
        File clip = new File(dir, "clip.txt");
        // The file's "points" key holds longitude, latitude pairs, so "8 48" becomes 48:00:00.0N
        // 008:00:00.0E. Its path is passed to the console as the first argument.
        Files.write(clip.toPath(), "points=8 48 9 49.5 10 49\n".getBytes());
        startConsole(clip.getPath());
        messages();
        click(display, "New");
        JFrame ed = editor();
        type(ed, "Edit sentinel label", "Pasted");
        click(ed, "Paste");
        assertEquals(Arrays.asList("48:00:00.0N  008:00:00.0E", "49:30:00.0N  009:00:00.0E",
            "49:00:00.0N  010:00:00.0E"), rows(ed));
        click(ed, "Submit");
        assertEquals(Arrays.asList("The Sentinel was submitted successfully"), messages());
        // No description was typed, so the row ends after the request.
        assertEquals(Arrays.asList("Pasted  INACTIVE New"), rows(display));
    }

    @Test
    public void pasteWarnsOfTooFewPointsOrNoFile() throws Exception {
        File clip = new File(dir, "two.txt");
        Files.write(clip.toPath(), "points=8 48 9 49.5\n".getBytes());
        startConsole(clip.getPath(), "-window", "3");
        messages();
        click(display, "New");
        JFrame ed = editor();
        click(ed, "Paste");
        // Deleting the file between the two pastes makes the second one report a missing file.
        clip.delete();
        click(ed, "Paste");
        assertEquals(Arrays.asList("The clipboard [" + clip + "] contains 2 points, which is not enough for a polygon",
            "The clipboard [" + clip + "] does not exist or does not contain the 'points' key"), messages());
        // Neither paste added any vertex.
        assertEquals(0, rows(ed).size());
    }

    @Test
    public void rejectedSubmitReportsEachMistakeSendsNothingAndResetRestores() throws Exception {
        store("Alpha", 10, 50, 11, 50, 11, 51);
        startConsole();
        select(display, 0);
        click(display, "Edit");
        JFrame ed = editor();
        select(ed, 2);
        click(ed, "Remove");
        type(ed, "Alert signaling criterion value", "x5");
        on(() -> {
            List<DateTimePanel> times = all(ed, DateTimePanel.class);
            JTextField end = find(times.get(1), JTextField.class, null);
            // The start field gets the end field's text with "/20" replaced by "/21", which puts
            // the start after the end.
            find(times.get(0), JTextField.class, null).setText(end.getText().replace("/20", "/21"));
        });
        click(ed, "Submit");
        // Each mistake is reported in its own dialog, in this order; the two vertices left make a
        // polygon of 2 sides.
        assertEquals(Arrays.asList("Start date is not before end date.", "[x5] is not valid threshold.",
            "The sentinel area is invalid. It has 2 sides."), messages());
        click(display, "Reload");
        // The server's row is unchanged after the rejected submit.
        assertEquals("nothing sent", Arrays.asList("Alpha   INACTIVE New     Alpha area"), rows(display));
        click(ed, "Reset");
        assertEquals(3, rows(ed).size());
        // Reset also restores the stored threshold, "0", along with the three vertices.
        assertEquals("0", find(ed, JTextField.class, "Alert signaling criterion value").getText());
    }

    @Test
    public void activateWhileDisconnectedReportsTheIds() throws Exception {
        store("Alpha", 10, 50, 11, 50, 11, 51);
        startConsole();
        click(display, "Disconnect");
        select(display, 0);
        click(display, "Activate");
        List<String> m = messages();
        // The message names the ids of the sentinels that failed to activate.
        assertEquals("The following sentinels were not activated: 1, ", m.get(0));
        // After the failed activation the list holds no rows.
        assertEquals("no rows left without their sentinels", 0, rows(display).size());
    }
}
