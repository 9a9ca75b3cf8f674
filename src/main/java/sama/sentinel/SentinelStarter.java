package sama.sentinel;

import guiutil.SplashScreen;

import javax.swing.JApplet;

/**
 * SentinelStarter - starts up the SentinelManager.
 * <p>
 * 
 * @see SentinelManager
 * 
 */
public final class SentinelStarter extends JApplet {

    /**
     * Start the Sentinel Manager as a stand-alone application.
     * Handle arguments.
     * 
     * @param args
     *            The args[0] string is the filename for the clipboard;
     *            "-window" as args[1] sets the MTE display to args[2].
     * @see sama.util.SamaClipboard
     */
    static public void main(String[] args) {
        new SplashScreen("Starting Sentinel Manager...", 2);
        
        // Open the Sentinel Manager console
        SentinelManager sentinelManager = new SentinelManager();
        sentinelManager.setGraphicsTool(null);
        // With no arguments there is no clipboard, so paste is disabled.
        sentinelManager.setClipboard(args.length == 0 ? null : args[0]);
        
        // Default monitor for the MTE display
        sentinelManager.setMTEDisp("0");
        
        // "-window" takes effect only with its value, args[2], after it.
        if (args.length > 2 && args[1].compareTo("-window") == 0) {
            sentinelManager.setMTEDisp(args[2]);
        }
        
        // Stand-alone mode, so cancel() disposes the window and exits the JVM.
        sentinelManager.setAppletMode(false); // not running as an applet
        sentinelManager.start();
    }

    public void init() {
        // Open the Sentinel Manager console window
        SentinelManager sentinelManager = new SentinelManager();
        sentinelManager.setGraphicsTool(null);
        sentinelManager.setClipboard(null); // no clipboard
        // Applet mode makes cancel() a no-op. Without a tool or clipboard, paste stays disabled.
        sentinelManager.setAppletMode(true); // running as an applet
        sentinelManager.start();
    }
}
