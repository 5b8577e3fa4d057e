/*
 * Turns timestamps into expiry checks and relative "time ago" labels, all worked in milliseconds.
 */
package com.torrobex.sdk.utility;

public class DateTimeFormater {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static long afterNDay(long time, int days) {
		return time + days * DAY;
	}

	// time is in seconds, as the back end sends it
	public static boolean isDataExpired(int days, long time) {
		// Scales seconds to milliseconds before adding the days.
		return System.currentTimeMillis() > afterNDay(time * 1000, days);
	}

	public static String format(long serverDiffTime, long time) {
		// serverDiffTime shifts the local clock to server time; 90 minutes elapsed gives "1 小時前"
		// because division truncates.
		long past = System.currentTimeMillis() + serverDiffTime - time;
		if (past < MINUTE) {
			return "剛剛";
		} else if (past < HOUR) {
			return (past / MINUTE) + " 分鐘前";
		} else if (past < DAY) {
			return (past / HOUR) + " 小時前";
		}
		return (past / DAY) + " 天前";
	}
}
