package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates item states from downloader broadcasts, ignoring URIs the map does not hold. Uses
 * service.cache directly, so it must only run while the map is non-null, between onCreate and
 * onDestroy.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if("com.jalnevio.zainudinmz.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
			
			if(fromUri == null || fromUri.length() == 0 || !service.cache.hasItem(fromUri)) {
				return;
			}
			
			String toPath = intent.getStringExtra("com.jalnevio.zainudinmz.extra.TO_PATH");
			
			service.cache.setItemStatus(fromUri, CacheState.DOWNLOADING);
			
			service.broadcastDownloading(fromUri, toPath);
		}
		
		// A plain if, not else-if; because the actions differ only one branch can run.
		if("com.jalnevio.zainudinmz.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
			
			if(fromUri == null || fromUri.length() == 0 || !service.cache.hasItem(fromUri)) {
				return;
			}
			
			String toPath = intent.getStringExtra("com.jalnevio.zainudinmz.extra.TO_PATH");
		
			// The cached flag is set before the status, so a listener reacting to DOWNLOADED
			// already sees the item as cached.
			service.cache.setItemFlag(fromUri, true);
			service.cache.setItemStatus(fromUri, CacheState.DOWNLOADED);
			
			final boolean autoPlay = intent.getBooleanExtra("com.jalnevio.zainudinmz.extra.AUTOPLAY", false);
			
			service.broadcastDownloaded(fromUri, toPath, autoPlay);
		}
		else if("com.jalnevio.zainudinmz.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
			
			if(fromUri == null || fromUri.length() == 0 || !service.cache.hasItem(fromUri)) {
				return;
			}
			
			service.cache.setItemStatus(fromUri, CacheState.CANCELLED);
		}
		else if("com.jalnevio.zainudinmz.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FROM_URI");
			
			if(fromUri == null || fromUri.length() == 0 || !service.cache.hasItem(fromUri)) {
				return;
			}
			
			service.cache.setItemStatus(fromUri, CacheState.ERROR);
			String errorMessage = intent.getStringExtra("com.jalnevio.zainudinmz.extra.ERROR_MESSAGE");
			
			if(errorMessage == null || errorMessage.length() == 0) {
				service.broadcastError();
			}
			else {
				service.broadcastErrorMessage(fromUri, errorMessage);
			}
		}
	}
}
