/*
 * Shows the message in an undecorated window that is built and centred on the event thread, so the
 * constructor returns at once, and a one-shot Swing timer disposes the window after the given
 * seconds.
 */
package guiutil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
* <b>SplashScreen</b><br>
* A small start-up window with a message that closes itself after the given
* number of seconds.
*/
public class SplashScreen {

    /**
    * Constructor
    * @param message String
    * @param seconds int time shown
    */
    public SplashScreen(final String message, final int seconds) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JWindow window = new JWindow();
                JLabel label = new JLabel(message, JLabel.CENTER);
                label.setFont(new Font("helvetica", Font.BOLD, 16));
                label.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createRaisedBevelBorder(),
                    BorderFactory.createEmptyBorder(25, 40, 25, 40)));
                window.getContentPane().add(label);
                // Sizes the window to the label and its 25/40 pixel border first, because centring
                // uses that size.
                window.pack();
                // A null component centres the window on the screen.
                window.setLocationRelativeTo(null);
                window.setVisible(true);
                // The delay is in milliseconds, so 3 seconds gives 3000.
                Timer timer = new Timer(seconds * 1000, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        window.dispose();
                    }
                });
                // Fires once only; a repeating timer would keep disposing the window every period.
                timer.setRepeats(false);
                timer.start();
            }
        });
    }
}
