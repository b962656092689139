package com.jalnevio.zainudinmz;

/**
 * State of one cache entry: its download, or the playback of its track.
 */
public enum CacheState {
	/**
	 * The state of a new CacheItem.
	 */
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	/**
	 * Set again once a cached file has been deleted.
	 */
	READY,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
