/*
 * Draws alerts as coloured points in a Java 3D scene and makes chosen ones blink. Each alert
 * becomes a BranchGroup child of one Switch with the Alert as user data, and alertMap records
 * whether each blinks. updateBitSet derives two child masks from the children and the map, and the
 * AlertBlinker thread swaps them every 500 ms, so blinking points vanish every other half-second
 * while the rest stay visible. The constructor starts an AlertsManager that calls register back
 * once its window exists; cancel stops the blinker and undoes that registration. Add, remove,
 * clear and stop-blinking edits run under alertMap's lock, which the blinker also takes when
 * setting a mask.
 */
package sama.alerts;

import earth3d.util.Geodetic;
import earth3d.worldview.SGAParams;
import earth3d.worldview.SceneGraphAttachment;

import java.awt.Color;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.PointArray;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

public final class AlertsGraphicsTool extends SceneGraphAttachment {

    /**
     * startBlinker and stopBlinker poll up to 100 times at this interval, waiting about 10 seconds
     * at most.
     */
    private static final int TIMEOUT = 100; // in ms
    private static final int TIMEOUT_LIMIT = 100;

    /**
     * Used both as the epsilonEquals tolerance on the spherical corners and as the degree padding
     * added to each bound.
     */
    private static final double EPSILON_DEGREES = 0.1;

    // the elevation of the alerts
    private static final float ELEVATION = 100.0f;

    private static final int POINT_SIZE = 10;

    /**
     * Bit BLINK_INDEX + i in both masks controls switch child i.
     */
    private static final int BLINK_INDEX = 0;

    /**
     * Static yet assigned in the constructor, so a later instance replaces the Appearance for
     * shapes built after it.
     */
    private static Appearance appearance;

    private BranchGroup root;

    private Switch switchGroup;
    /**
     * bitSetOn shows every child; bitSetOff hides only the blinking ones. updateBitSet replaces
     * both rather than editing them.
     */
    private BitSet bitSetOn;
    private BitSet bitSetOff;

    private AlertBlinker alertBlinker;
    private AlertsManager alertsManager;

    /**
     * Maps each Alert to its Boolean blink flag and also serves as the lock guarding the switch
     * and masks.
     */
    private Map alertMap = Collections.synchronizedMap(new HashMap());

    public AlertsGraphicsTool(SGAParams params) {

	super(params);

	appearance = new Appearance();
	PointAttributes pointAttributes =
	    new PointAttributes(POINT_SIZE, false);
	appearance.setPointAttributes(pointAttributes);

	root = new BranchGroup();
	// Capabilities must be set before the group goes live so children can be added, removed and
	// detached later.
	root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
	root.setCapability(BranchGroup.ALLOW_DETACH);
	root.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

	// With CHILD_MASK the switch renders exactly the children whose bits are set in its mask.
	switchGroup = new Switch(Switch.CHILD_MASK);
	switchGroup.setCapability(Switch.ALLOW_CHILDREN_READ);
	switchGroup.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
	switchGroup.setCapability(Switch.ALLOW_SWITCH_READ);
	switchGroup.setCapability(Switch.ALLOW_SWITCH_WRITE);
	switchGroup.setCapability(Switch.ALLOW_CHILDREN_WRITE);

	root.addChild(switchGroup);

	modifyAttachment(root);

	// The manager runs on its own thread and calls register on this tool after creating its frame.
	alertsManager = new AlertsManager();
	alertsManager.setGraphicsTool(this);
	// Non-applet mode makes the manager's cancel dispose its frame and call back into cancel here.
	alertsManager.setAppletMode(false);
	alertsManager.start();

	// Built before the blinker starts so the blinker never applies a null mask.
	updateBitSet();
	startBlinker();
    }

    public void register(AlertsManager alertsManager) {
	registerWindow(alertsManager.getDisplayJFrame());
	registerInterrupt(alertsManager.getRunner());
    }

    public void cancel(AlertsManager alertsManager) {
	stopBlinker();
	unload();
	cancelInterrupt(alertsManager.getRunner());
	cancelWindow(alertsManager.getDisplayJFrame());
    }

    public void displayGo(ArrayList alerts) {

	// A null or empty list leaves the view unchanged.
	if (alerts == null || alerts.size() == 0) {
	    return;
	}

	// Seeded with opposite extremes so the first alert sets both corners.
	Point3d minDegrees = new Point3d(180.0, 90.0, ELEVATION);
	Point3d maxDegrees = new Point3d(-180.0, -90.0, ELEVATION);
	Tuple3d pntDegrees;

	Alert alert;

	for (int i = 0; i < alerts.size(); i++) {
	    alert = (Alert) alerts.get(i);
	    // Positions are taken as radians and converted to degrees; the ±180 and ±90 seeds treat x
	    // as longitude and y as latitude.
	    pntDegrees = Geodetic.toDegrees(new Point3d(
		    alert.getX(), alert.getY(), ELEVATION));

	    minDegrees.x = pntDegrees.x < minDegrees.x ? pntDegrees.x : minDegrees.x;
	    minDegrees.y = pntDegrees.y < minDegrees.y ? pntDegrees.y : minDegrees.y;

	    maxDegrees.x = pntDegrees.x > maxDegrees.x ? pntDegrees.x : maxDegrees.x;
	    maxDegrees.y = pntDegrees.y > maxDegrees.y ? pntDegrees.y : maxDegrees.y;
	}

	// widen the bounds when all alerts lie at nearly the same spot
	if(Geodetic.degreesToSpherical(minDegrees).epsilonEquals(
	    Geodetic.degreesToSpherical(maxDegrees),
	    EPSILON_DEGREES)){

	    // For a single alert at x 10.0, y 20.0 this gives bounds 9.9 to 10.1 and 19.9 to 20.1.
	    minDegrees.x = minDegrees.x - EPSILON_DEGREES;
	    minDegrees.y = minDegrees.y - EPSILON_DEGREES;

	    maxDegrees.x = maxDegrees.x + EPSILON_DEGREES;
	    maxDegrees.y = maxDegrees.y + EPSILON_DEGREES;
	}

	Geodetic.zoomToBoundingArea(Geodetic.toRadians(minDegrees),
		Geodetic.toRadians(maxDegrees));
    }

    public void clearAlerts() {

	synchronized (alertMap) {

	    BranchGroup group;
	    Alert alert;

	    // Walks down from the last child so removeChild(i) never shifts an index still to be
	    // visited.
	    int i = switchGroup.numChildren() - 1;

	    for (; i >= 0; i--) {

		group = (BranchGroup) switchGroup.getChild(i);
		alert = (Alert) group.getUserData();

		switchGroup.removeChild(i);
		alertMap.remove(alert);
	    }

	    updateBitSet();
	}
    }

    public void addNormalAlert(Alert alert) {
	addAlert(alert, false);
    }

    public void addBlinkingAlert(Alert alert) {
	addAlert(alert, true);
    }

    private void addAlert(Alert alert, boolean blinkOn) {

	synchronized(alertMap) {

	    switchGroup.addChild(buildAlertGroup(alert));
	    // The new child is appended last, so its index equals the previous child count and gets
	    // the next bit in updateBitSet.
	    alertMap.put(alert, Boolean.valueOf(blinkOn));

	    // this call is required
	    updateBitSet();
	}

    }

    private boolean stopBlinker() {

	// Stays true when no blinker exists; false only if the thread is still alive after all polls.
	boolean stopped = true;

	if (alertBlinker != null) {

	    stopped = false;
	    // Only sets a flag; the thread exits after its current on/off cycle, hence the polling.
	    alertBlinker.stop();

	    for (int i = 0; i < TIMEOUT_LIMIT; i++) {

		if (alertBlinker.isStopped()) {

		    stopped = true;
		    break;
		}

		sleep(TIMEOUT);
	    }

	    // Cleared even when the thread did not stop within the limit.
	    alertBlinker = null;
	}

	return stopped;
    }

    private boolean startBlinker() {

	boolean running = false;

	// The AlertBlinker constructor starts its thread; the loop waits until it is alive.
	alertBlinker = new AlertBlinker();

	for (int i = 0; i < TIMEOUT_LIMIT; i++) {

	    if (alertBlinker.isRunning()) {
		running = true;
		break;
	    }

	    sleep(TIMEOUT);
	}

	return running;
    }

    private void sleep(int millis) {

	try {
	    // Interruptions are swallowed, so a wait is just cut short.
	    Thread.sleep(millis);
	} catch (Exception e) {
	}
    }

    public BranchGroup buildAlertGroup(Alert alert) {

	BranchGroup bg = new BranchGroup();
	// ALLOW_DETACH lets removeChild take this live group out of the switch.
	bg.setCapability(BranchGroup.ALLOW_DETACH);
	bg.addChild(buildAlertShape(alert));
	// The Alert as user data links the child to its alertMap entry.
	bg.setUserData(alert);

	return bg;
    }

    public void stopAlertBlinking(Alert alert) {

	synchronized(alertMap) {

	    // Keeps the entry but marks it non-blinking, so its off-mask bit is set and the point
	    // stays visible.
	    alertMap.put(alert, Boolean.valueOf(false));

	    // this call is required
	    updateBitSet();
	}
    }

    public void removeAlert(Alert alert) {

	synchronized (alertMap) {

	    BranchGroup group;

	    int size = switchGroup.numChildren();

	    for (int i = 0; i < size; i++) {

		group = (BranchGroup) switchGroup.getChild(i);

		// Matched by reference identity, and the loop stops at the first match, so at most one
		// child is removed.
		if (group.getUserData() == alert) {

		    switchGroup.removeChild(i);
		    alertMap.remove(alert);

		    // this call is required
		    updateBitSet();

		    break;
		}
	    }
	}
    }

    public Shape3D buildAlertShape(Alert alert) {

	// x and y go to radiansToSpherical as radians; z is the fixed elevation of 100.
	Point3d point = new Point3d(alert.getX(), alert.getY(), ELEVATION);

	PointArray pointArray = new PointArray(1, PointArray.COORDINATES | PointArray.COLOR_3);

	pointArray.setCoordinate(0, Geodetic.radiansToSpherical(point));

	Color alertColor = alertsManager.getAlertColor(alert.getPriority());

	// Scales 0 to 255 AWT components to 0 to 1 floats; red 255 becomes 1.0.
	pointArray.setColor(0,
		new Color3f(alertColor.getRed() / 255.0f, alertColor.getGreen() / 255.0f,
			alertColor.getBlue() / 255.0f));

	return new Shape3D(pointArray, appearance);
    }

    private void updateBitSet() {

	bitSetOn = new BitSet();
	bitSetOff = new BitSet();

	// bit i must match switch child i, so walk the children in order
	int count = switchGroup.numChildren();

	for (int i = 0; i < count; i++) {

	    Boolean blink = (Boolean) alertMap.get(switchGroup.getChild(i).getUserData());

	    // Children with no map entry count as non-blinking and keep their off-mask bit set.
	    bitSetOn.set(BLINK_INDEX + i);

	    if (blink != null && blink.booleanValue()) {
		bitSetOff.clear(BLINK_INDEX + i);
	    } else {
		bitSetOff.set(BLINK_INDEX + i);
	    }
	}
    }

    /**
     * Applies the off mask, sleeps 500 ms, applies the on mask, sleeps 500 ms, repeating until
     * stop is set.
     */
    private final class AlertBlinker implements Runnable {

	private boolean stop = false;
	private Thread runner;

	public AlertBlinker() {
	    runner = new Thread(this);
	    runner.start();
	}

	public boolean isStopped() {
	    return (!runner.isAlive());
	}

	public boolean isRunning() {
	    return (runner.isAlive());
	}

	public void stop() {
	    stop = true;
	}

	public void run() {

	    while (!stop) {

		synchronized(alertMap){
		    // Reads the mask field under the lock, so it picks up whichever masks updateBitSet
		    // built last.
		    switchGroup.setChildMask(bitSetOff);
		}

		sleep(500);

		synchronized(alertMap){
		    switchGroup.setChildMask(bitSetOn);
		}

		sleep(500);
	    }
	}
    }

}
