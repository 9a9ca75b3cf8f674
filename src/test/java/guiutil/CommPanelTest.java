/*
 * Drives CommPanel on the Swing event thread with a listener that records each action command. The
 * listener answers "tryconnect" with setConnected(connectOk) and "disconnect" with
 * setConnected(false). The test clicks Connect while connectOk is false, then calls disconnect
 * from the test thread. It checks that exactly one dialog was shown and that no event beyond the
 * connect attempt fired.
 */
package guiutil;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A failed connect, answered the way SamaComm answers. */
public class CommPanelTest {

    /**
     * Filled on the event thread; the test thread reads it only after invokeAndWait has returned.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * The reply the listener gives to a connect attempt.
     */
    private boolean connectOk;

    private CommPanel newPanel() {
        final CommPanel panel = new CommPanel("localhost", 1);
        panel.setHostnameList(null);
        panel.setPortList(new String[] {"4000", "4001"});
        panel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                events.add(e.getActionCommand());
                // The panel learns the outcome only through this call, made inside the event it
                // fired.
                if (e.getActionCommand().equals("tryconnect")) panel.setConnected(connectOk);
                else if (e.getActionCommand().equals("disconnect")) panel.setConnected(false);
            }
        });
        return panel;
    }

    /**
     * Searches only the panel's direct children; an AssertionError carries the missing text.
     */
    private static JButton button(Container panel, String text) {
        for (int i = 0; i < panel.getComponentCount(); i++) {
            if (panel.getComponent(i) instanceof JButton
                && ((JButton)panel.getComponent(i)).getText().equals(text)) return (JButton)panel.getComponent(i);
        }
        throw new AssertionError(text);
    }

    /** Disposes the shown dialogs after the queued ones are shown; returns how many there were. */
    private static int closeDialogs() throws Exception {
        final int[] n = {0};
        // Runs after everything already queued, so dialogs queued by the click or by disconnect
        // are counted.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        n[0]++;
                        w.dispose();
                    }
                }
            }
        });
        return n[0];
    }

    @Test
    public void failedConnectTellsTheUserAndFiresNothingMore() throws Exception {
        connectOk = false;
        final CommPanel[] panel = new CommPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel[0] = newPanel();
                button(panel[0], "Connect").doClick();
            }
        });
        // After a failed connect this must not fire "disconnect", or the event list would hold two
        // entries.
        panel[0].disconnect(); // from another thread, as the message reader does
        assertEquals(1, closeDialogs());
        assertEquals("[tryconnect]", events.toString());
    }
}
