/*
 * Starts each console as an applet by calling its starter's init() on the test thread. It waits
 * for the frame with the console's title, then clicks Quit on the event thread and requires that
 * the frame is still showing. Finally it dispatches WINDOW_CLOSING to the frame.
 */
package sama;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static sama.SwingTree.button;
import static sama.SwingTree.frame;

import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.Test;

import sama.alerts.AlertsStarter;
import sama.sentinel.SentinelStarter;
import sama.tfa.TFAStarter;

/**
 * The consoles started as applets, through each starter's init(). Quit and closing the
 * window must leave the JVM (this test's) running.
 */
public class AppletModeTest {

    @Test
    public void quitAndCloseLeaveTheJvmRunning() throws Exception {
        JApplet[] starters = { new AlertsStarter(), new SentinelStarter(), new TFAStarter() };
        String[] titles = { "Alerts", "Sentinel Display", "Traffic Flow Analysis" };
        for (int i = 0; i < starters.length; i++) {
            starters[i].init();
            Frame frame = null;
            // Polls for up to 100 × 100 ms, since init() may show the frame later.
            for (int t = 0; t < 100 && (frame = frame(titles[i])) == null; t++) Thread.sleep(100);
            assertNotNull("no window " + titles[i], frame);
            Frame shown = frame;
            // The lambda needs an effectively final variable, hence the copy into shown.
            SwingUtilities.invokeAndWait(() -> button(shown, "Quit").doClick());
            assertTrue(titles[i] + " stays open after Quit", shown.isShowing());
            // dispatchEvent runs on the event thread, so the closing handlers finish before the
            // next starter.
            SwingUtilities.invokeAndWait(
                    () -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
        }
    }
}
