/*
 * Whether Playlist steps through its tracks in list order or in its shuffled sequence.
 */
package com.jalnevio.zainudinmz;

public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
