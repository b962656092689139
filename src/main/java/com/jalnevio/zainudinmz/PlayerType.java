/*
 * Player kinds; PodcastPreferences returns STREAM for every screen.
 */
package com.jalnevio.zainudinmz;

public enum PlayerType {
	STREAM
}
