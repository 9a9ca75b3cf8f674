/*
 * Launches a TFAManager without a graphics tool. Standalone, main takes an optional clipboard spec
 * and uses non-applet mode, so cancel exits. The applet path uses no clipboard and applet mode,
 * where cancel does nothing.
 */
package sama.tfa;

import guiutil.SplashScreen;

import javax.swing.JApplet;

public final class TFAStarter extends JApplet {
  
  // uses command line arg to specify clipboard; null if no args
  public static void main(String[] param) {
	SplashScreen splashScreen = new SplashScreen("Starting TFA Manager...", 2);

	TFAManager tfaManager = new TFAManager();
	tfaManager.setGraphicsTool(null);
	tfaManager.setClipboard(param.length == 0 ? null : param[0]);
	tfaManager.setAppletMode(false);
	tfaManager.start();
  }

  public void init() {
	TFAManager tfaManager = new TFAManager();
	tfaManager.setGraphicsTool(null);
	tfaManager.setClipboard(null);
	tfaManager.setAppletMode(true);
	tfaManager.start();
  }

}
