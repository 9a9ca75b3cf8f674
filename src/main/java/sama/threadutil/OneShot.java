/*
 * A watchdog thread, started by the constructor, sleeps timeoutMs and sets triggered unless reArm
 * ran during the sleep, which restarts the wait; a zero timeout exits without ever triggering.
 */
package sama.threadutil;

public class OneShot extends java.lang.Thread {
	private long timeoutMs;
	private volatile boolean triggered = false;
	private volatile boolean armed;

	public OneShot(long timeoutMs) {
		this.timeoutMs = timeoutMs;
		if (timeoutMs == 0) {
			armed = false;
		} else {
			armed = true;
		}
		this.start();
	}

	public void run() {
		while (armed) {
			armed = false;
			try {
				Thread.sleep(timeoutMs);
				if (!armed) {
					triggered = true;
				}
			} catch (InterruptedException ignored) {
			}
		}
	}
	public boolean hasTriggered() { return triggered;}
	public void reArm() { armed = true;}
}
