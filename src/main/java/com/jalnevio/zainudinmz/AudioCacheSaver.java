package com.jalnevio.zainudinmz;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the cache map it is given to the named file among the app's private files, then
 * broadcasts SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.jalnevio.zainudinmz.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("com.jalnevio.zainudinmz.extra.AUDIO_CACHE");
		String result = "SAVED";
		
		// MODE_PRIVATE replaces whatever the file held, so each save writes the whole map afresh.
		try(DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)))) {
			map.writeTo(out);
		}
		catch(IOException e) {
			// Any failure to open or write the file is reported the same way; the broadcast still
			// goes out.
			result = "ERROR";
		}
		
		// The result ends the action name: the receivers listen for ...broadcast.SAVED or
		// ...broadcast.ERROR.
		Intent reply = new Intent("com.jalnevio.zainudinmz.AudioCacheSaver.broadcast." + result);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("com.jalnevio.zainudinmz.extra.FILENAME", fileName);
		
		sendBroadcast(reply);
	}
}
