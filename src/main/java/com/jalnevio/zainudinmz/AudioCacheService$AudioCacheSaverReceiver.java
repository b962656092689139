package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles saver replies. Saved, cancelled and error all end the save and start any pending load,
 * so a switch is never left waiting because a save failed.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
			
			if(fileName == null || !fileName.equals(service.savingFileName)) {
				return;
			}
			
			service.broadcastSaved(fileName);
			
			service.saving = false;
			service.savingFileName = "";
			
			// The pending name is cleared after loadCache, which has already cleared it when it
			// matches; both steps leave the slot empty.
			if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
				service.loadCache(service.pendingFileName);
				service.pendingFileName = "";
			}
		}
		else if("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
			
			if(fileName == null || !fileName.equals(service.savingFileName)) {
				return;
			}
			
			service.broadcastCancelled(fileName);
			
			service.saving = false;
			service.savingFileName = "";
			
			if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
				service.loadCache(service.pendingFileName);
				service.pendingFileName = "";
			}
		}
		else if("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
			
			if(fileName == null || !fileName.equals(service.savingFileName)) {
				return;
			}
			
			service.broadcastError();
			
			service.saving = false;
			service.savingFileName = "";
			
			if(service.pendingFileName != null && service.pendingFileName.length() > 0) {
				service.loadCache(service.pendingFileName);
				service.pendingFileName = "";
			}
		}
	}
}
