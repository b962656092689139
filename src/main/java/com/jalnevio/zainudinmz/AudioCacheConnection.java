/*
 * Keeps the cache service binding for one audio screen, storing the service and a connected flag
 * on the activity and cancelling its cache refresh when the link drops.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {

    final Audio102742 activity;

    AudioCacheConnection(Audio102742 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast expects a ServiceBinder whose service is an AudioCacheService; any other binder
        // throws ClassCastException here.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheConnected = true;

        // Points the freshly bound service at this screen's own cache file.
        activity.cacheService.switchCacheFile("Audio102742_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheConnected = false;
        // On disconnect the cache task is cancelled.
        activity.cancelCacheRefresh();
    }
}
