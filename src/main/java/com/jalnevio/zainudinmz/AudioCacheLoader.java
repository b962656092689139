package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache map from the named file among the app's private files and broadcasts it with
 * LOADED, or broadcasts ERROR when the file cannot be read. A file not saved yet gives an empty map.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
		AudioCacheMap map;
		String result = "LOADED";
		
		// FileNotFoundException must be caught before IOException, its superclass.
		// IllegalArgumentException comes from a state name in the file that no CacheState has.
		try(DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)))) {
			map = AudioCacheMap.readFrom(in);
		}
		catch(FileNotFoundException e) {
			map = new AudioCacheMap();
		}
		catch(IOException | IllegalArgumentException e) {
			// A null map goes out with ERROR, so receivers must check the action before using the
			// extra.
			map = null;
			result = "ERROR";
		}
		
		Intent reply = new Intent("com.jalnevio.zainudinmz.AudioCacheLoader.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.jalnevio.zainudinmz.extra.FILENAME", fileName);
		reply.putExtra("com.jalnevio.zainudinmz.extra.AUDIO_CACHE", map);
		
		sendBroadcast(reply);
	}
}
