package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerCacheConnection implements ServiceConnection {

	private final Audio102871 player;

	PlayerCacheConnection(final Audio102871 player) {
		super();
		this.player = player;
	}

	@Override
	public void onServiceConnected(final ComponentName className, final IBinder service) {
		// The cache file is switched only after the service reference and ready flag are set.
		player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		player.serviceReady = true;
		// Each player keeps its own cache file, separate from the other player's.
		player.cacheService.switchCacheFile("Audio102871_cache.dat");
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		player.serviceReady = false;
		// A running cache sync reads cacheService, so it is cancelled once the service is gone.
		player.cancelCacheSyncTask();
	}

}
