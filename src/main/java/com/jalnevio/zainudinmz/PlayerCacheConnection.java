/*
 * Connects the Audio102871 player to the audio cache service. It keeps the service reference and a
 * connected flag on the player, then switches the service to this player's own cache file name.
 */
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
	public void onServiceConnected(final ComponentName name, final IBinder binder) {
		// The cache file is switched only after the service reference and connected flag are set.
		player.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		player.cacheConnected = true;
		player.cacheService.switchCacheFile("Audio102871_cache.dat");
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// The flag is cleared first, then the player is asked to cancel its cache refresh, since
		// the service it used is gone.
		player.cacheConnected = false;
		player.cancelCacheRefresh();
	}

}
