package com.syrafen.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilitiesTest {

	@Test
	public void timesAndBarPositionsOfThePlayer() {
		assertEquals("1:05", TimeUtilities.milliSecondsToTimer(65000));
		assertEquals("1:02:05", TimeUtilities.milliSecondsToTimer(3725000));
		assertEquals(25, TimeUtilities.getProgressPercentage(30000, 120000));
		// a player that has no duration yet
		assertEquals(0, TimeUtilities.getProgressPercentage(0, 0));
		assertEquals(30000, TimeUtilities.progressToTimer(25, 120000));
		// 6 hours: progress * duration passes the int range
		assertEquals(21600000, TimeUtilities.progressToTimer(100, 21600000));
	}
}
