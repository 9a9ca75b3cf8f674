package guiutil;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
* <b>JMessageDialog</b><br>
* Shows a message to the user. It may be constructed on any thread: the
* dialog is built and shown later on the event thread and does not block the
* caller; it is disposed when closed.
*/
public class JMessageDialog {

    /**
    * Constructor: an information message
    * @param title String
    * @param message String
    */
    public JMessageDialog(String title, String message) {
        this(title, message, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
    * Constructor
    * @param title String
    * @param message String
    * @param type int JOptionPane message type (JOptionPane.ERROR_MESSAGE is 0)
    */
    public JMessageDialog(final String title, final String message, final int type) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final JDialog dialog = new JOptionPane(message, type).createDialog(title);
                dialog.setModal(false);
                dialog.addComponentListener(new ComponentAdapter() {
                    public void componentHidden(ComponentEvent e) {
                        dialog.dispose();
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
