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

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		audio.cacheServiceBound = true;
		// Switches the service to this activity's own cache file as soon as it binds.
		audio.cacheService.switchCacheFile("Audio102739_cache.dat");
		Audio102739.getPlaybackMode();
	}

	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.cacheServiceBound = false;
		audio.releaseCacheService();
		Audio102739.getPlaybackMode();
	}
}
