package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

    final Audio102874 player;

    CacheServiceConnection4(Audio102874 audio102874) {
        player = audio102874;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is assumed to be a ServiceBinder wrapping an AudioCacheService; any other
        // binder throws ClassCastException.
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        // Each player screen uses its own cache file name, so this screen's cache entries stay
        // apart from the other player's.
        player.audioCacheService.switchCacheFile("Audio102874_cache.dat");
        player.getCurrentListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // The bound flag is cleared before the disconnect handler runs, so that handler sees the
        // service as gone.
        player.serviceBound = false;
        Audio102874.handleCacheDisconnect(player);
        player.getCurrentListPosition();
    }
}
