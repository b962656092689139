package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ringtone set and error broadcasts, but both branches are empty, so neither has
 * any effect.
 */
public class Audio102875$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio102875 activity;

	public Audio102875$SetRingtoneReceiver(Audio102875 activity) {
		this.activity = activity;
	}

        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if ("com.jalnevio.zainudinmz.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	}
        	else if ("com.jalnevio.zainudinmz.SetRingtoneService.ERROR".equals(action)) {
        	}
        }
	
}
