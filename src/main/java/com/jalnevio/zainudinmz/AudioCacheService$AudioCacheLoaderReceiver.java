package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles loader replies. Replies for any file other than the one being loaded are dropped, so a
 * late reply for an old request cannot replace the map.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
			
			if(fileName == null || !fileName.equals(service.loadingFileName)) {
				return;
			}
			
			service.currentFileName = fileName;
			
			// The whole map is replaced with the loaded one, so the listener has to be set again
			// on the new instance below.
			service.cache = (AudioCacheMap)intent.getParcelableExtra("com.jalnevio.zainudinmz.extra.AUDIO_CACHE");
			
			if(fileName.equals(service.pendingFileName)) {
				service.pendingFileName = "";
			}
			
			LoaderCacheListener lListener = new LoaderCacheListener(this);

			service.cache.setListener(lListener);
			
			service.broadcastLoaded(fileName);
			
			// Loading state is cleared last, so the name check above still matched while the new
			// map was put in place.
			service.loading = false;
			service.loadingFileName = "";
		}
		else if("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
			
			if(fileName == null || !fileName.equals(service.loadingFileName)) {
				return;
			}
			
			service.broadcastCancelled(fileName);
			
			service.loading = false;
			service.loadingFileName = "";
		}
		else if("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
			
			if(fileName == null || !fileName.equals(service.loadingFileName)) {
				return;
			}
			
			service.broadcastError();
			
			service.loading = false;
			service.loadingFileName = "";
		}
	}
}
