/*
 * Each method takes the source URI as the key of an entry and reads or sets that entry's state,
 * cached flag, play position or file path. The others give the cache folder or install the single
 * change listener.
 */
package com.jalnevio.zainudinmz;

/**
 * What the audio cache knows about each remote file, keyed by the URI it was downloaded from.
 */
public interface InfoLoader
{
    public abstract CacheState getItemStatus(String fromUri);

    public abstract void setItemStatus(String fromUri, CacheState status);

    public abstract boolean hasItem(String fromUri);

    public abstract boolean isCached(String fromUri);

    /**
     * CacheCheckCallback clears this flag through the service once the file is gone.
     */
    public abstract void setItemFlag(String fromUri, boolean cached);

    public abstract String getItemName(String fromUri);

    /**
     * AudioService asks for this only after isCached, and still checks that the file exists before
     * playing it.
     */
    public abstract String getItemPath(String fromUri);

    public abstract String createItemPath(String fromUri);

    public abstract String getCacheDirectory();

    public abstract void setListener(CacheListener listener);

    public abstract void setItemPosition(String fromUri, int position);

    public abstract void setItemPositionAndStatus(String fromUri, int position, CacheState status);

    public abstract CacheItem getItem(String fromUri);

    public abstract void setItemPath(String fromUri, String path);
}
