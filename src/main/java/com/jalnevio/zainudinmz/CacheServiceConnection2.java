package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this screen's own cache file.
 */
final class CacheServiceConnection2
    implements ServiceConnection
{
	
	
    final Audio102870 audio;

    CacheServiceConnection2(Audio102870 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheBound = true;
        // Every screen that uses this connection shares this fixed file name.
        audio.cacheService.switchCacheFile("Audio102870_cache.dat");
        audio.getSelectedPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheBound = false;
        // Cached state is cleared on disconnect, since the service reference is no longer usable.
        Audio102870.clearCacheState(audio);
        audio.getSelectedPosition();
    }
}
