/*
 * Connects the Audio102872 player to the audio cache service. On connect it stores the service and
 * sets the connected flag, then switches the service to this player's own cache file. On
 * disconnect it clears the flag and cancels the player's cache refresh.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheConnection implements ServiceConnection {

	private final Audio102872 player;

	AltCacheConnection(final Audio102872 player) {
		super();
		this.player = player;
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder binder) {
		player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		player.cacheConnected = true;
		// This runs after the reference is stored, so the service field is non-null here.
		player.cacheService.switchCacheFile("Audio102872_cache.dat");
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		player.cacheConnected = false;
		player.cancelCacheRefresh();
	}

}
