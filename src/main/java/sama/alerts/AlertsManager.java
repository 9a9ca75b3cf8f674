/*
 * Runs on its own thread to build an AlertsDisplay, then forwards graphic-alert calls to an
 * optional AlertsGraphicsTool, doing nothing when no tool is set. setGraphicsTool and
 * setAppletMode belong before start, since run reads the tool and cancel reads the mode. run
 * registers with the tool only after displayJFrame exists, so getDisplayJFrame returns null until
 * then. getAlertColor delegates to the display and throws NullPointerException before run has
 * created it.
 */
package sama.alerts;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JFrame;

public final class AlertsManager implements Runnable {

    private AlertsDisplay alertsDisplay;
    private AlertsGraphicsTool alertsGraphicsTool;

    private JFrame displayJFrame;

    private Thread runner;

    // applet mode 
    private boolean applet = true;

    public void start() {
	runner = new Thread(this);
	runner.start();
    }

    public void run() {

	alertsDisplay = new AlertsDisplay(this);

	displayJFrame = alertsDisplay.getJFrame();

	if (alertsGraphicsTool != null) {
	    alertsGraphicsTool.register(this);
	}

	try {
	    // Joining its own thread blocks until interrupted, keeping the thread alive; an interrupt
	    // ends run quietly.
	    runner.join();
	} catch (Exception exception) {
	}
    }

    public Thread getRunner() {
	return runner;
    }

    public JFrame getDisplayJFrame() {
	return displayJFrame;
    }

    // does nothing in applet mode
    public void cancel() {
        
        // In applet mode nothing happens here.
        if(!isApplet()){
            
            displayJFrame.dispose();

            // Without a graphics tool closing ends the JVM; with one, the connection is closed and
            // the tool unhooks itself, leaving the host running.
            if (alertsGraphicsTool == null) {
                
                System.exit(0);
                
            } else {
                
                alertsDisplay.getSamaMessageManager().getSamaComm().disconnect();
                alertsGraphicsTool.cancel(this);
            }
        }
    }

    public void setAppletMode(boolean appletMode) {
        this.applet = appletMode;
    }

    public boolean isApplet() {
        return this.applet;
    }

    public void setGraphicsTool(AlertsGraphicsTool alertsGraphicsTool) {
        this.alertsGraphicsTool = alertsGraphicsTool;
    }

    public boolean isGraphicsTool() {
        return alertsGraphicsTool != null;
    }

    public void displayGo(ArrayList alerts) {
        if (alertsGraphicsTool != null)
            alertsGraphicsTool.displayGo(alerts);
    }

    public void clearGraphicAlerts() {
        if (alertsGraphicsTool != null)
            alertsGraphicsTool.clearAlerts();
    }

    public void addNormalGraphicAlert(Alert alert){
        if(alertsGraphicsTool != null)
            alertsGraphicsTool.addNormalAlert(alert);
    }

    public void addBlinkingGraphicAlert(Alert alert){
        if(alertsGraphicsTool != null)
            alertsGraphicsTool.addBlinkingAlert(alert);
    }

    public void removeGraphicAlert(Alert alert) {
        if (alertsGraphicsTool != null)
            alertsGraphicsTool.removeAlert(alert);
    }

    public void stopGraphicAlertBlinking(Alert alert) {
        if (alertsGraphicsTool != null)
            alertsGraphicsTool.stopAlertBlinking(alert);
    }

    public Color getAlertColor(String alertPriority) {
        return alertsDisplay.getAlertColor(alertPriority);
    }

}
