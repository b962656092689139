package com.jalnevio.zainudinmz;

/**
 * A live stream's status as its server's status page gives it. empty() is the one instance that
 * stands for "no status"; the screens compare it by identity.
 */
final class TrackMetadata {

	/**
	 * Zero counts and an empty title; an instance built with these same values is still not
	 * empty() under ==.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners, streamStatus, peakListeners, maxListeners, uniqueListeners, bitrate;
	private final String songTitle;

	TrackMetadata(int currentListeners, int streamStatus, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle)
	{
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * Always the EMPTY instance; never null.
	 */
	static TrackMetadata empty()
	{
		return EMPTY;
	}

	String getSongTitle()
	{
		return songTitle;
	}

	int getCurrentListeners()
	{
		return currentListeners;
	}

	int getUniqueListeners()
	{
		return uniqueListeners;
	}

	/**
	 * Returns uniqueListeners, not maxListeners.
	 */
	int getListenerLimit() { return getUniqueListeners(); }

	int getPeakListeners()
	{
		return peakListeners;
	}

	int getMaxListeners()
	{
		return maxListeners;
	}

	int getBitrate()
	{
		return bitrate;
	}

	/** Non-zero while the server has a source on air. */
	int getStreamStatus()
	{
		return streamStatus;
	}

	/**
	 * Same value as getStreamStatus().
	 */
	int getStatus() { return getStreamStatus(); }
}
