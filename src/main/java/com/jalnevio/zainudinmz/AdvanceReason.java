package com.jalnevio.zainudinmz;

/**
 * Why the playlist moves on: MANUAL for Next pressed, TRACK_END for a track that finished playing
 * (which repeats the same track under RepeatMode.ONE_TRACK).
 */
public enum AdvanceReason {
	/**
	 * Next uses MANUAL to move the local selection when no service plays this playlist.
	 */
	MANUAL, TRACK_END
}
