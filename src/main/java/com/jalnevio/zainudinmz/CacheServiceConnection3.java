/*
 * Connects the Audio102873 screen to the audio cache service and points that service at a fixed
 * cache file. Disconnect clears the connected flag and cancels the cache refresh.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    private final Audio102873 owner;

    CacheServiceConnection3(Audio102873 owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a ServiceBinder throws ClassCastException on this cast.
        owner.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheConnected = true;
        // The file name is a constant, so every connection from this screen selects the same cache
        // file.
        owner.cacheService.switchCacheFile("Audio102873_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The connected flag is cleared first, then the running cache refresh is cancelled.
        owner.cacheConnected = false;
        owner.cancelCacheRefresh();
    }
}
