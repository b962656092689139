package com.jalnevio.zainudinmz;

public enum RepeatMode {
	/**
	 * ONE_TRACK repeats only on an automatic advance; a manual next still moves on.
	 */
	OFF, ONE_TRACK, ALL_TRACKS
}
