/*
 * Binds Audio102870 to the cache service: on connect it stores the service, marks it bound and
 * switches to this screen's cache file; on disconnect it clears the bound flag.
 */
package com.jalnevio.zainudinmz;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
    implements ServiceConnection
{
	
	
    final Audio102870 audio;

    CacheServiceConnection2(Audio102870 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audio.cacheBound = true;
        // Called right after binding, so this screen's later cache calls use
        // Audio102870_cache.dat.
        audio.cacheService.switchCacheFile("Audio102870_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheBound = false;
        // The cache refresh is cancelled on disconnect, as the service reference is no longer usable.
        Audio102870.cancelCacheRefresh(audio);
    }
}
