package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheServiceConnection implements ServiceConnection {

    final Audio102875 player;

    PlaylistCacheServiceConnection(Audio102875 audio102875) {
        player = audio102875;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.serviceBound = true;
        // The cache file is named per player screen, keeping its entries apart from the other
        // player's.
        player.audioCacheService.switchCacheFile("Audio102875_cache.dat");
        player.getCurrentListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        player.serviceBound = false;
        Audio102875.handleCacheDisconnect(player);
        player.getCurrentListPosition();
    }
}
