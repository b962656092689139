package com.jalnevio.zainudinmz;

/**
 * One entry of the cache map: where the file is saved, whether it is fully cached, its state and
 * the play position kept for it.
 */
public final class CacheItem {
	/**
	 * Empty until a path is set for the entry.
	 */
	String path = "";
	CacheState status = CacheState.NONE;
	/**
	 * Kept apart from status: an entry can be fully cached whatever its state.
	 */
	boolean cached;
	int position;

	static CacheItem empty() {
		return new CacheItem();
	}

	public CacheState getState() {
		return status;
	}

	public CacheState getStatus() { return getState(); }

	public boolean isCached() {
		return cached;
	}

	/**
	 * All these aliases read the cached flag.
	 */
	public boolean isStored() { return isCached(); }

	public boolean isFlagged() { return isCached(); }

	public boolean isCaching() { return isCached(); }

	public boolean isCompleted() { return isCached(); }
}
