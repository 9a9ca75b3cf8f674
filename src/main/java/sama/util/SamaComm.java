/*
 * Manages one client socket for a connection type given at construction. The type picks a display
 * title and property owner and forms the property keys whose host and port lists seed a CommPanel.
 * The panel's "tryconnect" and "disconnect" actions open or close the socket through
 * SocketInterface with the stored timeout. receiveMessage and publishMessage use whatever socket
 * the last successful connect opened, and storeProperties writes the panel's host and port back
 * under the same keys.
 */
package sama.util;

import comm.util.SocketInterface;

import guiutil.CommPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

import util.CommonProperty;
import util.PackageProperty;

/**
*  SamaComm manages the communication path between the Sentinel
*  user interface and the sentinel query server.
*
*  This package uses CommPanel for communications.
*/

public final class SamaComm {
	/**
	 * Recognized connection types; each picks a title and property owner, and any type string also
	 * serves as the prefix of the property keys.
	 */
	public final static String SENTINELS = "sentinels";
    public final static String ALERTS = "alerts";
    public final static String TFA = "tfa";

    private final static int DEFAULT_TIMEOUT = 30000;
    
    /**
     * Fallback host and port, kept when the property lists are empty or cannot be loaded.
     */
    private String host = "dataserver.example";
    private int port = 10006;
    private String[] hostList;
    private String[] portList;

    /**
     * Built from the type in initParams, for example "alerts.host.list" and "alerts.port.list".
     */
    private String hostListProp;
    private String portListProp;
    private String propsOwner = "Unknown";
    private String title = "Unknown";
    private int timeout = DEFAULT_TIMEOUT;
    
    private PackageProperty props;
    private CommPanel commPanel;
    /**
     * Null until a successful connect, and null again after disconnect closes it.
     */
    private Socket sock;

    /**
    * Constructor
    */
    public SamaComm(String type) {
        this(type, DEFAULT_TIMEOUT);
    }

    public SamaComm(String type, int timeout) {
        this.timeout = timeout;
        // initParams must run first, because the panel is built from the host, port, lists and
        // title it sets.
        initParams(type);
        initCommPanel();
    }

    /**
     * The field is read only in connect, so a new value affects later connections only.
     */
    public void setTimeOut(int timeout) {
        this.timeout = timeout;
    }

    /**
    * <b>initParams</b><br>
    * Load properties for socket connections: host and port.
    */
    private void initParams(String type) {
        // title and property owner depend on the connection type
        if (type.equals(SENTINELS)) { 
            title = "Sentinel";
            propsOwner = "SentinelDisplay";
        } else if (type.equals(ALERTS)) { 
            title = "Alerts";
            propsOwner = "AlertsDisplay";
        } else if (type.equals(TFA)) { 
            title = "Traffic Flow Analysis";
            propsOwner = "TFADisplay";
        }
        hostListProp = type + ".host.list";
        portListProp = type + ".port.list";

        try {
            props = (new CommonProperty()).getPackageProperty();
            hostList = props.stringArrayProperty(hostListProp);
            portList = props.stringArrayProperty(portListProp);

            // use defaults if database empty
            host = (hostList.length == 0) ? host : hostList[0];
            // A non-numeric first port entry throws here; the catch shows a dialog, host keeps the
            // listed value and port keeps its default.
            port = (portList.length == 0) ? port : Integer.parseInt(portList[0]);

        } catch (Exception e) {
            // commPanel is still null at this point, so the dialog has no parent component.
            JOptionPane.showMessageDialog(
                commPanel,
                e.toString(),
                "Common Property",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
    * <b>storeProperties</b><br>
    * Stores the current host and port of the comm panel
    * in the package properties.
    */
    public void storeProperties() {
        try {
            // Reads the panel's fields, so a host or port the user changed is saved under the keys
            // initParams reads.
            props = (new CommonProperty()).getPackageProperty();
            host = commPanel.getHostname();
            port = commPanel.getPort();
            props.insertStringProperty(hostListProp, host);
            props.insertStringProperty(portListProp, String.valueOf(port));
            props.storeProperties(propsOwner + " Comm Panel");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                commPanel,
                e.toString(),
                propsOwner + " trying to store property",
                JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
    * <b>initCommPanel</b><br>
    */
    private void initCommPanel() {
        commPanel = new CommPanel(host, port);
        commPanel.setHostPortColumns(16, 5);
        commPanel.setTextFont(new Font("helvetica", Font.BOLD, 12));
        commPanel.setBorder(new TitledBorder(title + " Communication"));
        commPanel.setHostnameList(hostList);
        commPanel.setPortList(portList);
        commPanel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals("tryconnect")) {
                    // connect reports success, so the panel shows connected only when the socket
                    // opened.
                    commPanel.setConnected(connect());
                } else if (e.getActionCommand().equals("disconnect")) {
                    // disconnect returns true when closing worked, which is negated to mark the
                    // panel as not connected; a failed close leaves it shown as connected.
                    commPanel.setConnected(!disconnect());
                }
            }
        });
    }

    /**
    * <b>getCommPanel</b><br>
    * @return CommPanel
    */
    public CommPanel getCommPanel() {
        return commPanel;
    }





	/**
	* <b>getLocalHostName</b><br>
	* @return String
	*/
	public String getLocalHostName() {
		try {
			 
			return InetAddress.getLocalHost().getHostName();
		 			
			} catch (Exception e) {
				return "";
			}
	}

	/**
	* <b>getLocalHostAddress</b><br>
	* @return String
	*/
	public String getLocalHostAddress() {
		try {
			
			return InetAddress.getLocalHost().getHostAddress();
			
		} catch (Exception e) {
		  return "";
		}
	}
    /**
    * <b>connect</b><br>
    * @return boolean
    */
    private boolean connect() {
        boolean success =  true;

        try {
            // Uses the host and port currently in the panel, not the fields loaded from
            // properties.
            sock = SocketInterface.connect(commPanel.getHostname(), commPanel.getPort(), timeout);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
    * <b>disconnect</b><br>
    * @return boolean
    */
    public boolean disconnect() {
        boolean success =  true;
        try {
            // With no open socket there is nothing to close, and the call still reports success.
            if (sock != null) {
                sock.close();
                sock = null;
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }
    
    /**
    * <b>receiveMessage</b><br>
    * Blocks until a message can be processed.
    */
    public byte[] receiveMessage() throws Exception {
        byte[] msgBytes = null;

        try {
            // Reads from the socket the last successful connect left in sock; exceptions reach the
            // caller unchanged.
            return SocketInterface.read(sock);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
    * <b>publishMessage</b><br>
    * @param msgBytes byte[]
    */
    public void publishMessage(byte[] msgBytes) throws Exception {
        try {
            SocketInterface.write(sock, msgBytes);
        } catch (Exception e) {
            throw e;
        }
    }
}
