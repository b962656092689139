package com.jalnevio.zainudinmz;

/**
 * Told by the cache map whenever an entry's state changes.
 */
public interface CacheListener
{
    /**
     * status is the entry's new state.
     */
    public abstract void onStatusChanged(String fromUri, CacheState status);
}
