/*
 * The playback states a Playlist records; a new Playlist starts as Stopped.
 */
package com.jalnevio.zainudinmz;

public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
