package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ringtone set and error broadcasts, but neither has any effect.
 */
public class Audio102874$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio102874 activity;

	public Audio102874$SetRingtoneReceiver(Audio102874 activity) {
		this.activity = activity;
	}

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Both the RINGTONE_SET and ERROR actions are received, but neither is acted on.
        }
	
}
