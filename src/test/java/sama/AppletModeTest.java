package sama;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import org.junit.Test;

import sama.alerts.AlertsStarter;
import sama.sentinel.SentinelStarter;
import sama.tfa.TFAStarter;

/**
 * Job 19: the consoles started as applets, through each starter's init(). Quit and closing the
 * window must leave the JVM (this test's) running.
 */
public class AppletModeTest {

    @Test
    public void quitAndCloseLeaveTheJvmRunning() throws Exception {
        JApplet[] starters = { new AlertsStarter(), new SentinelStarter(), new TFAStarter() };
        String[] titles = { "Alerts", "Sentinel Display", "Traffic Flow Analysis" };
        for (int i = 0; i < starters.length; i++) {
            starters[i].init();
            Frame frame = showing(titles[i]);
            SwingUtilities.invokeAndWait(() -> quitButton(frame).doClick());
            assertTrue(titles[i] + " stays open after Quit", frame.isShowing());
            SwingUtilities.invokeAndWait(
                    () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        }
    }

    private static Frame showing(String title) throws InterruptedException {
        for (int t = 0; t < 100; t++) {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && title.equals(f.getTitle())) {
                    return f;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    private static AbstractButton quitButton(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && "Quit".equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            AbstractButton b = k instanceof Container ? quitButton((Container) k) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
