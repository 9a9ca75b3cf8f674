package sama.sentinel;

import guiutil.JMessageDialog;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JFrame;

import sama.util.SamaClipboard;
import sama.util.SamaComm;

/**
 * SentinelManager - manage the Sentinel display and editor.
 * 
 * @see SentinelDisplay
 * @see SentinelEditor
 * @see SentinelRequest
 * @see SentinelGraphicsTool
 * 
 */
public final class SentinelManager implements Runnable {

    private SentinelDisplay sentinelDisplay;

    private SentinelEditor sentinelEditor;

    private SentinelGraphicsTool sentinelGraphicsTool;

    private JFrame displayJFrame;

    private SamaClipboard clipboard;

    private Thread runner;

    /**
     * Defaults to applet mode, in which cancel() does nothing. Callers must call
     * setAppletMode(false) to get dispose and exit.
     */
    private boolean applet = true;

    /**
     * Monitor for the MTE display, "0" unless setMTEDisp changes it.
     */
    private String dispwindow = "0";

    /**
     * Start the manager task.
     */
    public void start() {
        // Each call creates and starts a new thread. getRunner returns only the latest one.
        runner = new Thread(this);
        runner.start();
    }

    public void run() {
        // Open the display
        sentinelDisplay = new SentinelDisplay(this);
        // displayJFrame must be set before register(), which hands it to the graphics tool.
        displayJFrame = sentinelDisplay.getJFrame();

        // Register the display with the graphics tool
        if (sentinelGraphicsTool != null) {
            sentinelGraphicsTool.register(this);
        }

        // Block this thread until it is interrupted
        try {
            // A thread joining itself never returns normally. An interrupt raises an exception,
            // which is ignored, and run then ends.
            runner.join();
        } catch (Exception e) {
        }
    }

    /**
     * Set the monitor on which to display the MTE.
     * 
     * @param disp
     *            The string representation of the monitor.
     */
    public void setMTEDisp(String disp) {
        dispwindow = disp;
    }

    /**
     * Get the monitor on which to display the MTE.
     * 
     * @return disp The string representation of the monitor.
     */
    public String getMTEDisp() {
        return dispwindow;
    }

    /**
     * Get the SAMA communication object of the display.
     * 
     * @return the object.
     * @see sama.util.SamaComm
     */
    public SamaComm getSamaComm() {
        // Valid only after run() has created sentinelDisplay on the manager thread. Before that
        // this throws NullPointerException.
        return sentinelDisplay.getSamaComm();
    }

    /**
     * Get the thread object in which this manager runs.
     * 
     * @return The thread object in which this manager runs.
     */
    public Thread getRunner() {
        // Null until start() has been called.
        return runner;
    }

    /**
     * Get the frame object in which this manager's main display is presented.
     * 
     * @return The frame object in which this manager's main display is
     *         presented.
     */
    public JFrame getDisplayJFrame() {
        // Null until run() has opened the display.
        return displayJFrame;
    }

    /**
     * Cancels the sentinel manager and its threads. Cancel stand-alone
     * applications as well as the sentinel manager attachment in a 3D globe.
     */
    public void cancel() {
        // In applet mode the window stays open and the thread keeps running.
        if (isApplet()) {
            // cancelling inside an applet session is a no-op
        } else {
            // Dispose and exit
            displayJFrame.dispose();
            if (sentinelGraphicsTool == null) {
                // Generic use as a stand-alone application
                System.exit(0);
            } else {
                // Special graphics tool actions
                sentinelGraphicsTool.cancel(this);
            }
        }
    }

    /**
     * Install the specified applet status.
     * 
     * @param applet
     *            true if this is an applet, otherwise a stand-alone
     *            application.
     */
    public void setAppletMode(boolean applet) {
        this.applet = applet;
    }

    /**
     * Return the applet status.
     * 
     * @return true if operating as an applet.
     */
    public boolean isApplet() {
        return applet;
    }

    /**
     * Install the graphics tool.
     * 
     * @param sgattachment
     *            The attachment for the graphics tool or null if none.
     */
    public void setGraphicsTool(SentinelGraphicsTool sgattachment) {
        sentinelGraphicsTool = sgattachment;
    }

    /**
     * Return whether a graphics tool is enabled.
     * 
     * @return true if the graphics tool is enabled.
     */
    public boolean isGraphicsTool() {
        return sentinelGraphicsTool != null;
    }

    /**
     * Return the clipboard for the manager.
     * 
     * @return The clipboard or null if none.
     */
    public SamaClipboard getClipboard() {
        return clipboard;
    }

    /**
     * Install the specified clipboard.
     * 
     * @param filename
     *            The name of the file for the clipboard
     *            or null if there is no clipboard.
     */
    public void setClipboard(String filename) {
        // Any exception from SamaClipboard, including one for a null name, leaves clipboard null
        // and disables clipboard paste.
        try {
            clipboard = new SamaClipboard(filename);
        } catch (Exception e) {
            clipboard = null;
        }
    }

    /**
     * Return whether a clipboard is enabled.
     * 
     * @return true if a clipboard is enabled.
     */
    public boolean isClipboardEnabled() {
        return clipboard != null;
    }

    /**
     * Return whether the user may paste a new area now.
     * 
     * @return true if the clipboard or the graphics tool is enabled.
     */
    public boolean isPasteEnabled() {
        // Paste needs a source: either a clipboard file or the globe selection.
        return isClipboardEnabled() || isGraphicsTool();
    }

    /**
     * Reload the sentinel list in the display.
     */
    public final void reloadSentinelList() {
        sentinelDisplay.reloadSentinelList();
    }

    /**
     * Open the sentinel editor for the specified request and edit mode.
     * 
     * @param request
     *            The current sentinel request that is to be modified. To create
     *            a new request pass new SentinelRequest().
     * @param mode
     *            The edit mode of the editor.
     * @see SentinelEditor
     */
    public final void editSentinel(SentinelRequest request, int mode) {
        // The editor is created on first use and reused until cancelEditor.
        if (sentinelEditor == null) {
            sentinelEditor = new SentinelEditor(this);
        }
        sentinelEditor.setEditMode(mode);
        sentinelEditor.setEditSentinel(request);
    }

    /**
     * Cancel the editor window.
     * 
     */
    public final void cancelEditor() {
        if (sentinelEditor != null) {
            sentinelEditor.cancel();
            // Cleared so the next editSentinel builds a fresh editor.
            sentinelEditor = null;
        }
    }

    /**
     * Get the current size of the display panel in pixels.
     * 
     * @return The size of the display panel.
     */
    public final Dimension getDisplayPanelSize() {
        return sentinelDisplay.getSize();
    }

    /**
     * Get the current location of the display panel in pixels relative to the
     * main screen (0,0 pixel)
     * 
     * @return The location of the display panel.
     */
    public final Point getDisplayPanelLocation() {
        return sentinelDisplay.getLocation();
    }

    /**
     * Show the selected sentinel area in the 3D globe.
     * 
     * @param points
     *            The list of the corner points that the user marked in the
     *            application window. Only shown when a graphics tool is installed.
     */
    public void displaySelectedPolygon(ArrayList points) {
        // Without a graphics tool this and the other display methods do nothing.
        if (sentinelGraphicsTool != null) {
            sentinelGraphicsTool.displaySelectedPolygon(points); // delegate response
        }
    }

    /**
     * Show the known sentinel area in the 3D globe.
     * 
     * @param polygons
     *            The list of polygons.
     */
    public void displayPolygons(ArrayList[] polygons) {
        if (sentinelGraphicsTool != null) {
            sentinelGraphicsTool.displayPolygons(polygons); // delegate response
        }
    }

    /**
     * Show the selected point in the 3D globe.
     * 
     * @param point
     *            The point that the user marked in the application window, or
     *            null to erase it. Only shown when a graphics tool is installed.
     */
    public void displayVertex(Point2D.Double point) {
        if (sentinelGraphicsTool != null) {
            sentinelGraphicsTool.displayVertex(point); // delegate response
        }
    }

    /**
     * Rotates the 3D globe and zoom to show the particular search area.
     * 
     * @param polygon
     *            The polygon is represented by
     *            a list of Point2D.Double values in degrees, one for each
     *            vertex of the polygon.
     */
    public void displayGo(ArrayList polygon) {
        if (sentinelGraphicsTool != null) {
            sentinelGraphicsTool.displayGo(polygon); // delegate response
        }
    }

    /**
     * Get the selected area represented as a polygon or list of points.
     * 
     * @return The selected area represented as a polygon or list
     *         of points. If no points are selected, then return null.
     */
    public ArrayList getPolygon() {
        ArrayList polygon = null;
        // The graphics tool takes precedence over the clipboard. It returns null for fewer than
        // three points, while the clipboard list keeps any count.
        if (isGraphicsTool()) {
            polygon = sentinelGraphicsTool.getPoints();
        } else if (isClipboardEnabled()) {
            Point2D.Double[] p = clipboard.getPoints();
            if (p != null) {
                polygon = new ArrayList();
                for (int i = 0; i < p.length; i++) {
                    // The clipboard's own Point2D objects are added, not copies.
                    polygon.add(p[i]);
                }
            }
        }
        return polygon;
    }

    /**
     * Inform the user that the area units are wrong in the GUI.
     * 
     * @param units  The invalid loaded units value.
     */
    public void reportAreaUnitsError(String units) {
         // The dialog is shown by constructing it. No reference is kept.
         new JMessageDialog("Error", "The sentinel area units [ " +
                 units + " ] is invalid.");
    }
}
