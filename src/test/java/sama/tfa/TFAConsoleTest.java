/*
 * Drives the TFA console against a DataServer on a free port and checks the parts it relies on.
 * The main test points props.dir at a temp dir that holds a Sama.props naming the server's port
 * and a clipboard file of points. It then clicks buttons on the event thread and reads dialogs by
 * title. The other tests call SamaClipboard.mbrPaste, TFADisplay.parseResponse and the private
 * getmoviename, the last through reflection. publishing scans every thread's stack to tell whether
 * a submitted request is still waiting for an answer.
 */
package sama.tfa;

import static org.junit.Assert.*;
import static sama.SwingTree.all;
import static sama.SwingTree.button;

import dataserver.DataServer;

import guiutil.DateTimePanel;
import guiutil.MBRPanelExt;

import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import sama.util.SamaClipboard;

/**
 * The Traffic Flow Analysis console against the data-server stand-in, and the rules it
 * rests on.
 */
public class TFAConsoleTest {

    @Test
    public void submitShowsTheEstimateThenTheServersAnswer() throws Exception {
        // Port 0 binds a free port; serve runs on its own thread until close in the finally block.
        DataServer server = new DataServer(0);
        new Thread(server::serve).start();
        File dir = Files.createTempDirectory("tfa").toFile();
        Files.write(new File(dir, "Sama.props").toPath(), ("tfa.port.list=" + server.getPort()).getBytes());
        File clip = new File(dir, "clip");
        // Read as x y pairs (10.5,45.2) (11.25,44.8) (10.9,45.6): x spans 10.5 to 11.25 and y
        // spans 44.8 to 45.6, which is the box expected after Paste.
        Files.write(clip.toPath(), "points=10.5 45.2 11.25 44.8 10.9 45.6".getBytes());
        // setProperty returns the previous value, which the finally block puts back or clears.
        String oldDir = System.setProperty("props.dir", dir.getPath());
        TFAManager manager = new TFAManager();
        try {
            manager.setClipboard(clip.getPath());
            manager.start();
            // start shows the frame asynchronously; this waits up to about 10 s for it.
            for (int t = 0; t < 100 && manager.getDisplayJFrame() == null; t++) Thread.sleep(100);
            JFrame frame = manager.getDisplayJFrame();
            click(frame, "Connect");
            assertTrue(button(frame, "Submit").isEnabled());
            // Each option toggle holds its text field as the client property "JTextField";
            // clicking toggles whether the field is enabled.
            JTextField minSpeed = (JTextField) button(frame, "Min Speed (m/s)").getClientProperty("JTextField");
            assertFalse("its toggle starts off", minSpeed.isEnabled());
            click(frame, "Min Speed (m/s)");
            assertTrue(minSpeed.isEnabled());
            click(frame, "Min Speed (m/s)");
            click(frame, "Paste");
            List<JTextField> box = all(all(frame, MBRPanelExt.class).get(0), JTextField.class);
            // The box fields read min y, min x, max y, max x: 44.8 10.5 45.6 11.25.
            assertEquals("44.8 10.5 45.6 11.25", box.get(0).getText() + " " + box.get(1).getText()
                + " " + box.get(2).getText() + " " + box.get(3).getText());

            click(frame, "Submit");
            // dialog closes each message box, which lets the request go on to the server's answer.
            assertTrue(dialog("TFA Information").startsWith("Your request will make 5760 images"));
            String answer = dialog("TFA Server Response");
            assertTrue(answer, answer.startsWith("TFA request tfa_" + System.getProperty("user.name")
                + " completed: 5760 images"));
            assertTrue(answer, answer.contains("latitude 44.8 to 45.6, longitude 10.5 to 11.25 DEGREES"));
            // tfaDisplay is private, so reflection reaches the display that received the answer.
            Field display = TFAManager.class.getDeclaredField("tfaDisplay");
            display.setAccessible(true);
            // With host localhost, the movie path resolves against the working directory.
            assertEquals("file://net/localhost" + new File("movieFile.avi").getAbsolutePath(),
                movieName((TFADisplay) display.get(manager), answer));

            // an invalid date is reported and nothing waits for an answer that cannot come
            JTextField start = all(all(frame, DateTimePanel.class).get(0), JTextField.class).get(0);
            // 31 February does not exist, so the request is refused before anything is sent.
            SwingUtilities.invokeAndWait(() -> start.setText("31/02/2026 00:00:00"));
            click(frame, "Submit");
            assertTrue(dialog("Exception").endsWith("Invalid start time"));
            // Gives a request thread up to 5 s to finish before asserting that none remains.
            for (int t = 0; t < 50 && publishing(); t++) Thread.sleep(100);
            assertFalse("a failed request still waits for an answer", publishing());

            // the server's error is shown as its answer
            SwingUtilities.invokeAndWait(() -> start.setText("01/01/2099 00:00:00"));
            click(frame, "Submit");
            dialog("TFA Information");
            assertTrue(dialog("TFA Server Response").matches("The start time 2099-01-01T00:00:00.000Z is not before the end time .*"));
            click(frame, "Disconnect");
            assertFalse(button(frame, "Submit").isEnabled());
        } finally {
            if (oldDir == null) System.clearProperty("props.dir"); else System.setProperty("props.dir", oldDir);
            // Disposing the frame and interrupting the runner keep the console's threads from
            // outliving the test.
            if (manager.getDisplayJFrame() != null) manager.getDisplayJFrame().dispose();
            if (manager.getRunner() != null) manager.getRunner().interrupt();
            server.close();
        }
    }

    @Test
    public void pasteGivesTheBoundingRectangleOfTheClipboardPoints() throws Exception {
        File clip = File.createTempFile("clip", null);
        clip.deleteOnExit();
        Files.write(clip.toPath(), "points=3 -2 -7.5 4 1 9".getBytes());
        // mbrPaste returns [min corner, max corner] over the pairs: x from 3, -7.5, 1 and y from
        // -2, 4, 9 give (-7.5,-2) and (3,9).
        Point2D.Double[] mbr = new SamaClipboard(clip.getPath()).mbrPaste();
        assertEquals(new Point2D.Double(-7.5, -2), mbr[0]);
        assertEquals(new Point2D.Double(3, 9), mbr[1]);
        // one point is handed back as it is (the console warns), a missing file gives null
        Files.write(clip.toPath(), "points=5 6".getBytes());
        assertEquals(1, new SamaClipboard(clip.getPath()).mbrPaste().length);
        assertNull(new SamaClipboard(clip.getPath() + ".none").mbrPaste());
    }

    @Test
    public void answerIsTheErrorOrTheCompletedMessage() throws Exception {
        // A TFADisplay opens a JFrame, which the finally block disposes.
        TFADisplay display = new TFADisplay(new TFAManager());
        try {
            assertEquals("bad box", display.parseResponse(
                "<serverResponse><error>bad box</error></serverResponse>".getBytes()));
            assertEquals("done", display.parseResponse(
                "<serverResponse><completed>done</completed></serverResponse>".getBytes()));
            assertEquals("Response NOT an 'error' or 'completed'",
                display.parseResponse("<serverResponse/>".getBytes()));
            assertEquals("Response Tag [tfaRequest] is invalid", display.parseResponse("<tfaRequest/>".getBytes()));
            // The same text covers bad XML and a null answer.
            assertEquals("Response doc did NOT parse successfully", display.parseResponse("<a>".getBytes()));
            // the console went away: no answer comes
            assertEquals("Response doc did NOT parse successfully", display.parseResponse(null));
        } finally {
            display.getJFrame().dispose();
        }
    }

    @Test
    public void movieNameIsTheHostAndPathAfterMovie() throws Exception {
        TFADisplay display = new TFADisplay(new TFAManager());
        try {
            // The host comes from the brackets and the path from the next non-empty line; a path
            // with no extension gets .avi.
            assertEquals("file://net/srv/data/run1.avi", movieName(display, "Done.\nMovie run1 on [srv]\n\n/data/run1"));
            // A relative path gets a leading slash, and an existing extension is kept.
            assertEquals("file://net/srv/movies/net.xml", movieName(display, "Movie: [srv]\nmovies/net.xml\nmore"));
            // Here /home is dropped and the result is an http name.
            assertEquals("http://srv/ATJava/m.avi", movieName(display, "Movie [srv]\n/home/ATJava/m.avi"));
            // Without the word Movie, no name is found.
            assertNull(movieName(display, "No film here [srv]\n/data/run1"));
        } finally {
            display.getJFrame().dispose();
        }
    }

    private static String movieName(TFADisplay display, String message) throws Exception {
        Method m = TFADisplay.class.getDeclaredMethod("getmoviename", String.class);
        m.setAccessible(true);
        return (String) m.invoke(display, message);
    }

    /**
     * True while any live thread has a frame of TFADisplay's PublishRequest on its stack.
     */
    private static boolean publishing() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().endsWith("TFADisplay$PublishRequest")) return true;
        return false;
    }

    /** @return the message of the showing dialog with this title, which is then closed. */
    private static String dialog(String title) throws Exception {
        // Polls about 10 s for a showing JDialog with this exact title, disposes it on the event
        // thread and returns its pane's message.
        for (int t = 0; t < 100; t++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    JOptionPane pane = all(w, JOptionPane.class).get(0);
                    SwingUtilities.invokeAndWait(w::dispose);
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    private static void click(JFrame frame, String text) throws Exception {
        // invokeAndWait returns after doClick's listeners have run on the event thread.
        SwingUtilities.invokeAndWait(button(frame, text)::doClick);
    }
}
