/*
 * Binds the cache service into audio's fields and points the service at its cache file as soon as
 * it connects. On disconnect it clears the flag and cancels any running cache refresh.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements android.content.ServiceConnection {

	final Audio102739 audio;
	
	CacheServiceConnection(Audio102739 audio)
	{
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audio.cacheConnected = true;
		audio.cacheService.switchCacheFile("Audio102739_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		audio.cacheConnected = false;
		audio.cancelCacheRefresh();
	}
}
