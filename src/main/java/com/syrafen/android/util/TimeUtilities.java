package com.syrafen.android.util;

/**
 * Times and bar positions for the feed player.
 */
public class TimeUtilities {

	/**
	 * For example, 65000 gives "1:05" and 3725000 gives "1:02:05".
	 */
	public static String milliSecondsToTimer(long ms) {
		long hours = ms / 3600000;
		long minutes = ms % 3600000 / 60000;
		long seconds = ms % 60000 / 1000;
		String text = (hours > 0 ? hours + ":" + pad(minutes) : String.valueOf(minutes));
		return text + ":" + pad(seconds);
	}

	private static String pad(long c) {
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Percent of total played, 0 while the total is unknown.
	 */
	public static int getProgressPercentage(long current, long total) {
		return total > 0 ? (int) (current * 100 / total) : 0;
	}

	/**
	 * The position in ms for a bar at progress percent.
	 */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
