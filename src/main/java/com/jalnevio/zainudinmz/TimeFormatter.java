package com.jalnevio.zainudinmz;

/**
 * Formats a play position in milliseconds as minutes and seconds, "m:ss".
 */
final class TimeFormatter {

	/**
	 * Truncates to whole seconds: 61999 gives "1:01", 3600000 gives "60:00".
	 */
	static String format(int millis) {
		int seconds = millis / 1000;
		return (seconds / 60) + ":" + String.format(java.util.Locale.US, "%02d", seconds % 60);
	}
}
