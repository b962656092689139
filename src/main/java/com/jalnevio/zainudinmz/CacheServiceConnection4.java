/*
 * Binds the player to the cache service: on connect it stores the service, sets cacheConnected and
 * selects this screen's cache file; on disconnect it clears the flag and cancels the pending cache
 * refresh.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

    final Audio102874 player;

    CacheServiceConnection4(Audio102874 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheConnected = true;
        // Each player screen passes its own file name, so the two screens keep separate cache
        // data.
        player.audioCacheService.switchCacheFile("Audio102874_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.cacheConnected = false;
        Audio102874.cancelCacheRefresh(player);
    }
}
