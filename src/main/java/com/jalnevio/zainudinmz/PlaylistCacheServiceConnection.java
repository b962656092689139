/*
 * Binds the playlist screen to the cache service: on connect it stores the service, sets
 * cacheConnected and selects this screen's own cache file; on disconnect it clears the flag and
 * cancels any pending cache refresh.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheServiceConnection implements ServiceConnection {

    final Audio102875 player;

    PlaylistCacheServiceConnection(Audio102875 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        player.cacheConnected = true;
        // The file name differs from the one the other player screen uses, so the two screens'
        // cached data stay apart.
        player.audioCacheService.switchCacheFile("Audio102875_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        player.cacheConnected = false;
        Audio102875.cancelCacheRefresh(player);
    }
}
