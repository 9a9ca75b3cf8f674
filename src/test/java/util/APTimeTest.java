package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The seconds component is the whole second 0-59 of the held time (Submit spins on it). */
public class APTimeTest {

	@Test
	public void secondsAreWholeAndWrapAtTheMinute() {
		APTime time = new APTime(0L);
		assertEquals(0f, time.getTimeComponent(5), 0);
		time.setJ2000(59.9);
		assertEquals(59f, time.getTimeComponent(5), 0);
		time.setJ2000(60.2);
		assertEquals(0f, time.getTimeComponent(5), 0);
	}
}
