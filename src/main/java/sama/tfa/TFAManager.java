package sama.tfa;

import java.awt.geom.Point2D;

import javax.swing.JFrame;

import sama.util.SamaClipboard;

public final class TFAManager implements Runnable {

  private TFADisplay tfaDisplay;
  private TFAGraphicsTool tfaGraphicsTool;
  private JFrame displayJFrame;

  private SamaClipboard clipboard;
 
  private Thread runner;

  // default is true for when TFAStarter invokes this into an applet
  private boolean applet = true;

  public void start() {
	runner = new Thread(this);
 	runner.start();
  }

  public void run() {

	// The display is built on the runner thread, so displayJFrame is only set once run() has
	// started.
	tfaDisplay = new TFADisplay(this);
	displayJFrame = tfaDisplay.getJFrame();

	// TFA screen has been launched as a graphics tool; register GUI components and this thread as service-owned
	if (tfaGraphicsTool != null) {
	  // Registration comes after the frame exists, because register() reads getDisplayJFrame().
	  tfaGraphicsTool.register(this);
	}

	// block this thread
	try {
	  // Joining its own thread never returns unless interrupted, which keeps the runner alive.
	  runner.join();
	}
	catch (Exception e) {}

  }

  public Thread getRunner() {
	return runner;
  }

  public JFrame getDisplayJFrame() {
	return displayJFrame;
  }

  public void cancel() {
	if (!isApplet()) {
	  displayJFrame.dispose();
	  if (tfaGraphicsTool == null)
		System.exit(0); // display is not used as a graphics tool, shut down the entire service
	  else { // display is used as a graphics tool
		tfaDisplay.disconnect();
		tfaGraphicsTool.cancel(this);
	  }
	}
  }

  public void setAppletMode(boolean value) {
	applet = value;
  }
  public boolean isApplet() {
	return applet;
  }

  public void setGraphicsTool(TFAGraphicsTool tfaGraphicsTool) {
	this.tfaGraphicsTool = tfaGraphicsTool;
  }
  public boolean isGraphicsTool() {
	return tfaGraphicsTool != null;
  }

  public SamaClipboard getClipboard() {
	return clipboard;
  }
  public void setClipboard(String stringSpec) {
	try {
	  clipboard = new SamaClipboard(stringSpec);
	}
	catch (Exception e) {
	  clipboard = null;
	}
  }
  public boolean isClipboardEnabled() {
	return clipboard != null;
  }
  public boolean isPasteEnabled() {
	// Paste works if either source exists. mbrPaste() prefers the graphics tool and returns null
	// when neither is set.
	return isClipboardEnabled() || isGraphicsTool();
  }

  public Point2D.Double[] mbrPaste() {
	Point2D.Double[] data = null;
	if (isGraphicsTool()) {
	  data = tfaGraphicsTool.mbrPaste();
	}
	else if (isClipboardEnabled()) {
	  data = clipboard.mbrPaste();
	}
	return data;
  }

  public void displayGo(Point2D.Double upperLeft, Point2D.Double lowerRight) {
	// Without a graphics tool there is nothing to zoom, so the call is ignored.
	if (tfaGraphicsTool != null)
      tfaGraphicsTool.displayGo(upperLeft, lowerRight);
  }

}
