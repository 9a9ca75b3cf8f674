/*
 * Hosts a TFAManager as a scene graph attachment and converts between bounding boxes and map
 * coordinates. The constructor starts the manager, whose thread calls register back with this
 * tool. mbrPaste reduces the coordinate clipboard to a min/max corner pair, and displayGo zooms
 * the view to two corners.
 */
package sama.tfa;

import earth3d.util.Geodetic;
import earth3d.worldview.CoordClipboard;
import earth3d.worldview.SGAParams;
import earth3d.worldview.SceneGraphAttachment;

import java.awt.geom.Point2D;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

public final class TFAGraphicsTool extends SceneGraphAttachment {

  /**
   * EPSILON_DEGREES is both the near-equality tolerance and the amount a degenerate box is widened
   * by.
   */
  private static final double EPSILON_DEGREES = .1, ELEVATION = 100.0;

  private TFAManager tfaManager;

  /**
   * setGraphicsTool must precede start so the manager's thread registers with this tool; paste
   * then uses this tool rather than the clipboard.
   */
  public TFAGraphicsTool(SGAParams params) {
	super(params);
	modifyAttachment();

	tfaManager = new TFAManager();
	tfaManager.setGraphicsTool(this);
	tfaManager.setClipboard(null);
	tfaManager.setAppletMode(false);
	tfaManager.start();
  }

  public void register(TFAManager tfaManager) {
    registerWindow(tfaManager.getDisplayJFrame());
    registerInterrupt(tfaManager.getRunner());
  }

  /**
   * Undoes register and unloads the attachment.
   */
  public void cancel(TFAManager tfaManager) {
    unload();
    cancelInterrupt(tfaManager.getRunner());
    cancelWindow(tfaManager.getDisplayJFrame());
  }

  public Point2D.Double[] mbrPaste() {

	// paste vertices from CoordClipboard
	Point2D.Double[] footprint;
	Point3d[] vertices = CoordClipboard.getPoint3dArray();
	// Fewer than two points yields an empty array; a single point gives no box.
	if (vertices.length < 2) {
	  footprint = new Point2D.Double[0];
	}
	else { // MBR fitting code
	  // encompass all points
	  Point3d minCorner = new Point3d(180., 90., ELEVATION);
	  Point3d maxCorner = new Point3d(-180., -90., ELEVATION);
	  Point3d vertex;
	  for (int i=0; i < vertices.length; i++) {
		vertex = vertices[i];

		if (vertex.x < minCorner.x) {
		  minCorner.x = vertex.x;
		}
		if (vertex.y < minCorner.y) {
		  minCorner.y = vertex.y;
		}

		if (vertex.x > maxCorner.x) {
		  maxCorner.x = vertex.x;
		}
		if (vertex.y > maxCorner.y) {
		  maxCorner.y = vertex.y;
		}
	  }

	  footprint = new Point2D.Double[2]; // upper left, lower right corners
	  footprint[0] = new Point2D.Double(minCorner.x, minCorner.y);
	  footprint[1] = new Point2D.Double(maxCorner.x, maxCorner.y);
	}

	return footprint;
  }



  public void displayGo(Point2D.Double upperLeft, Point2D.Double lowerRight) {

	// MBR fitting code
	// encompass all points
	Point3d minCorner = new Point3d(180., 90., ELEVATION);
	Point3d maxCorner = new Point3d(-180., -90., ELEVATION);
	Point3d vertex;

	Point3d[] vertices = new Point3d[2];
	// Corners are reordered, so either input order gives the same box.
	vertices[0] = new Point3d(upperLeft.x, upperLeft.y, 0);
	vertices[1] = new Point3d(lowerRight.x, lowerRight.y, 0);
	for (int i=0; i < vertices.length; i++) {
	  vertex = vertices[i];

	  if (vertex.x < minCorner.x) {
		minCorner.x = vertex.x;
	  }
	  if (vertex.y < minCorner.y) {
		minCorner.y = vertex.y;
	  }

	  if (vertex.x > maxCorner.x) {
		maxCorner.x = vertex.x;
	  }
	  if (vertex.y > maxCorner.y) {
		maxCorner.y = vertex.y;
	  }
	}

	// Corners that are nearly equal are widened; (5,5) and (5,5) become (4.9,4.9) to (5.1,5.1).
	if (Geodetic.degreesToSpherical(minCorner).epsilonEquals(Geodetic.degreesToSpherical(maxCorner), EPSILON_DEGREES)) {
	  // widen a degenerate box around a single point
	  minCorner.x -= EPSILON_DEGREES;
	  minCorner.y -= EPSILON_DEGREES;
	  maxCorner.x += EPSILON_DEGREES;
	  maxCorner.y += EPSILON_DEGREES;
	}
	Geodetic.zoomToBoundingArea(Geodetic.toRadians(minCorner), Geodetic.toRadians(maxCorner));

  }

}
