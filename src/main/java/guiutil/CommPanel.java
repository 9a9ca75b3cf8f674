package guiutil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
* <b>CommPanel</b><br>
* Host and port entry with a Connect and a Disconnect button.
* Listeners get the action commands<br>
* "tryconnect": Connect was pressed, the owner tries and answers with setConnected;<br>
* "connect": the panel is now connected;<br>
* "disconnect": the connection is to be closed.
*/
public class CommPanel extends JPanel {

    private final JComboBox<String> hostCombo = new JComboBox<String>();
    private final JComboBox<String> portCombo = new JComboBox<String>();
    private final JButton connectButton = new JButton("Connect");
    private final JButton disconnectButton = new JButton("Disconnect");
    private boolean connected = false;
    private boolean trying = false;

    /**
    * Constructor
    * @param host String shown first in the host entry
    * @param port int shown first in the port entry
    */
    public CommPanel(String host, int port) {
        initCombo(hostCombo, host);
        initCombo(portCombo, String.valueOf(port));
        add(new JLabel("Host"));
        add(hostCombo);
        add(new JLabel("Port"));
        add(portCombo);
        add(connectButton);
        add(disconnectButton);
        connectButton.setToolTipText("Connect to the server");
        disconnectButton.setToolTipText("Close the connection");
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                trying = true;
                fireAction("tryconnect");
            }
        });
        disconnectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                disconnect();
            }
        });
        updateState();
    }

    private static void initCombo(JComboBox<String> combo, String item) {
        combo.setEditable(true);
        combo.addItem(item);
        combo.setSelectedItem(item);
    }

    /**
    * <b>setHostPortColumns</b><br>
    * @param hostCols int width of the host entry in columns
    * @param portCols int width of the port entry in columns
    */
    public void setHostPortColumns(int hostCols, int portCols) {
        ((JTextField)hostCombo.getEditor().getEditorComponent()).setColumns(hostCols);
        ((JTextField)portCombo.getEditor().getEditorComponent()).setColumns(portCols);
    }

    /**
    * <b>setTextFont</b><br>
    * @param font Font of the host and port entries
    */
    public void setTextFont(Font font) {
        hostCombo.setFont(font);
        portCombo.setFont(font);
    }

    /**
    * <b>setHostnameList</b><br>
    * @param hosts String[] hosts to choose from; null keeps the current choice
    */
    public void setHostnameList(String[] hosts) {
        setList(hostCombo, hosts);
    }

    /**
    * <b>setPortList</b><br>
    * @param ports String[] ports to choose from; null keeps the current choice
    */
    public void setPortList(String[] ports) {
        setList(portCombo, ports);
    }

    private static void setList(JComboBox<String> combo, String[] items) {
        if (items == null) return;
        Object current = combo.getEditor().getItem();
        combo.setModel(new DefaultComboBoxModel<String>(items));
        combo.setSelectedItem(current);
    }

    /**
    * <b>getHostname</b><br>
    * @return String the host as entered
    */
    public String getHostname() {
        return String.valueOf(hostCombo.getEditor().getItem()).trim();
    }

    /**
    * <b>getPort</b><br>
    * @return int the port as entered
    * @throws NumberFormatException when the entry is not a number
    */
    public int getPort() {
        return Integer.parseInt(String.valueOf(portCombo.getEditor().getItem()).trim());
    }

    /**
    * <b>addActionListener</b><br>
    * @param l ActionListener told of "tryconnect", "connect" and "disconnect"
    */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    /**
    * <b>setConnected</b><br>
    * true marks the panel connected and fires "connect". false marks it not
    * connected; after a failed try the user is told, after a disconnect nothing
    * more happens.
    * @param connected boolean
    */
    public void setConnected(boolean connected) {
        boolean failed = trying && !connected;
        trying = false;
        this.connected = connected;
        updateState();
        if (connected) {
            fireAction("connect");
        } else if (failed) {
            new JMessageDialog("Connection Failed",
                "Cannot connect to host " + getHostname() + " port "
                + portCombo.getEditor().getItem(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
    * <b>disconnect</b><br>
    * Fires "disconnect" if connected. May be called from any thread; the
    * listeners are told on the event thread.
    */
    public void disconnect() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    disconnect();
                }
            });
            return;
        }
        if (!connected) return;
        connected = false;
        updateState();
        fireAction("disconnect");
    }

    private void updateState() {
        connectButton.setEnabled(!connected);
        disconnectButton.setEnabled(connected);
        hostCombo.setEnabled(!connected);
        portCombo.setEnabled(!connected);
    }

    private void fireAction(String command) {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        // getListeners keeps the order of registration
        ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].actionPerformed(event);
        }
    }
}
