package com.jalnevio.zainudinmz;

/**
 * The kind of a track, named in lower case by the R.array.*_track_types entries: "asset" is a file
 * under assets/<playlist folder>/, "file" a remote audio file (cacheable), "stream" a live stream
 * and "list" the address of an m3u list whose entries the manager expands into tracks.
 */
public enum TrackType {
	ASSET, FILE, STREAM, LIST;

	static TrackType parse(String name) {
		// Locale.US keeps "list" mapping to LIST under a Turkish default locale; unknown names
		// throw IllegalArgumentException.
		return valueOf(name.trim().toUpperCase(java.util.Locale.US));
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}

	public boolean isLocal() {
		return this == ASSET;
	}

	/**
	 * Only ASSET is complete and downloaded.
	 */
	public boolean isComplete() { return isLocal(); }

	public boolean isDownloaded() { return isLocal(); }

	public boolean isCacheable() {
		return this == FILE;
	}

	/**
	 * Only FILE, as for isCacheable().
	 */
	public boolean isMobileAllowed() { return isCacheable(); }
}
