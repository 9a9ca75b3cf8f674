/*
 * Starts an AlertsManager with no graphics tool, from main when standalone and from init as an
 * applet; only the applet mode differs, so cancel exits the JVM standalone and does nothing in the
 * applet.
 */
package sama.alerts;

import guiutil.SplashScreen;

import javax.swing.JApplet;

public final class AlertsStarter extends JApplet {

    public static void main(String[] args) {

	new SplashScreen("Starting Alerts Manager...", 2);

	AlertsManager am = new AlertsManager();
	am.setGraphicsTool(null);
	am.setAppletMode(false);
	am.start();
    }

    @Override
    public void init() {

	AlertsManager am = new AlertsManager();
	am.setGraphicsTool(null);
	am.setAppletMode(true);
	am.start();

    }
}
