/*
 * Keeps the second audio screen's cache service binding: connecting stores the service, sets the
 * connected flag and switches the service to this screen's own cache file; disconnecting clears
 * the flag and cancels the pending cache refresh.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheConnection implements ServiceConnection {

    final Audio102869 activity;

    SecondaryCacheConnection(Audio102869 activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheConnected = true;
        activity.cacheService.switchCacheFile("Audio102869_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.cacheConnected = false;
        activity.cancelCacheRefresh();
    }
}
