package com.jalnevio.zainudinmz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for ringtone set and error broadcasts, but neither has any effect.
 */
public class Audio102875$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio102875 activity;

	/**
	 * Registered in onStart and unregistered in onStop together with the other two receivers.
	 */
	public Audio102875$SetRingtoneReceiver(Audio102875 activity) {
		this.activity = activity;
	}

        @Override
        public void onReceive(Context context, Intent intent) {
        	// Both the RINGTONE_SET and ERROR actions are received, but neither is acted on.
        }
	
}
